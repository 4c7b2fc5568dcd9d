/*
 * Runs each write of a ContentProvider inside a SQLite transaction on the helper's writable
 * database, and notifies listeners only after the commit. insert, update and delete check a
 * per-thread flag that applyBatch sets. While the flag is set, the base applyBatch routes each
 * operation back into those methods, which call the *InTransaction method directly, so one outer
 * transaction covers the whole batch. onCreate must run before any write, because every write
 * reads mOpenHelper. mDatabase is reassigned at the start of each write.
 */
package com.motorola.cn.gallery.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A ContentProvider on one SQLite database whose every insert, update, delete, bulk insert and
 * batch runs in a transaction. Subclasses do the work in the *InTransaction methods, through
 * mDatabase; once a transaction that changed something is committed, notifyUriChanged() and
 * requestRefresh() tell the listeners.
 */
public abstract class TransactionProvider extends ContentProvider {
    /**
     * Set at the start of every write, so subclasses can use it inside their *InTransaction
     * methods.
     */
    protected SQLiteDatabase mDatabase;
    private SQLiteOpenHelper mOpenHelper;
    /**
     * Per thread, so a batch running on one thread does not make writes from other threads skip
     * their own transaction.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<>();

    @Override
    public boolean onCreate() {
        mOpenHelper = createDatabaseHelper(getContext());
        return true;
    }

    protected abstract SQLiteOpenHelper createDatabaseHelper(Context context);

    public SQLiteOpenHelper getDatabaseHelper() {
        return mOpenHelper;
    }

    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection,
                                               String[] selectionArgs);

    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    /** Tells the listeners of the provider's URIs that something changed. */
    protected abstract void notifyUriChanged();

    /** Asks for whatever the provider derives from its tables to be brought up to date. */
    protected abstract void requestRefresh();

    private boolean applyingBatch() {
        return Boolean.TRUE.equals(mApplyingBatch.get());
    }

    private void onChanged() {
        notifyUriChanged();
        requestRefresh();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The batch's transaction is already open; no notification here, because applyBatch sends
        // one when the batch ends.
        if (applyingBatch()) {
            return insertInTransaction(uri, values);
        }
        Uri result;
        mDatabase = mOpenHelper.getWritableDatabase();
        mDatabase.beginTransaction();
        try {
            result = insertInTransaction(uri, values);
            // Marked successful only if the subclass call returned; if it throws, endTransaction
            // rolls the insert back and the exception propagates without a notification.
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        // A null Uri means nothing was inserted, so listeners are not told.
        if (result != null) {
            onChanged();
        }
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int inserted = 0;
        mDatabase = mOpenHelper.getWritableDatabase();
        mDatabase.beginTransaction();
        try {
            for (ContentValues row : values) {
                // Only non-null results count: for 5 rows where 2 return null, the method returns
                // 3 and notifies once.
                if (insertInTransaction(uri, row) != null) {
                    inserted++;
                }
                // Lets other threads use the database between rows; this may commit the rows done
                // so far and start a new transaction.
                mDatabase.yieldIfContendedSafely();
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        if (inserted > 0) {
            onChanged();
        }
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (applyingBatch()) {
            return updateInTransaction(uri, values, selection, selectionArgs);
        }
        int count;
        mDatabase = mOpenHelper.getWritableDatabase();
        mDatabase.beginTransaction();
        try {
            count = updateInTransaction(uri, values, selection, selectionArgs);
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        if (count > 0) {
            onChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (applyingBatch()) {
            return deleteInTransaction(uri, selection, selectionArgs);
        }
        int count;
        mDatabase = mOpenHelper.getWritableDatabase();
        mDatabase.beginTransaction();
        try {
            count = deleteInTransaction(uri, selection, selectionArgs);
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        if (count > 0) {
            onChanged();
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        mDatabase = mOpenHelper.getWritableDatabase();
        // Set before super.applyBatch so that the insert, update and delete calls it makes skip
        // their own transactions.
        mApplyingBatch.set(true);
        mDatabase.beginTransaction();
        ContentProviderResult[] results;
        try {
            results = super.applyBatch(operations);
            mDatabase.setTransactionSuccessful();
        } finally {
            // Cleared in finally so a failing operation does not leave this thread in batch mode.
            mApplyingBatch.set(false);
            mDatabase.endTransaction();
        }
        // One notification per batch, whatever the individual results were.
        onChanged();
        return results;
    }
}
