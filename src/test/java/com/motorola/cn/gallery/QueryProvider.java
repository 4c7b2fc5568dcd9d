/*
 * Base for providers that tests register to serve fixed query rows. Creation reports success,
 * getType and insert give null, and delete and update change nothing and report zero rows.
 */
package com.motorola.cn.gallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A test's read-only provider: it answers query alone, and takes no writes. */
public abstract class QueryProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Returning true reports a successful start, so the resolver passes queries on to the
        // subclass.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
