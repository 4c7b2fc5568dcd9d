package app.albumcache;

import android.os.Parcelable;

/**
 * Parcelable的抽象基类。
 */
public abstract class ParcelableBase implements Parcelable{
}
