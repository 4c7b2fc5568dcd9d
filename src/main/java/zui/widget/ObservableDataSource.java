/*
 * Holds a DataSetObservable so that views can register DataSetObservers and be told when data
 * changes; it also declares count, title and subtitle accessors for an indexed data set.
 */
package zui.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public class ObservableDataSource {

    private Context context;
    private final DataSetObservable observable = new DataSetObservable();

    public ObservableDataSource(Context context) {
        this.context = context;
    }

    public int getCount() {
        throw null;
    }

    public CharSequence getTitle(int index) {
        throw null;
    }

    public CharSequence getSubtitle(int index) {
        throw null;
    }

    /**
     * Calls onChanged on each registered observer.
     */
    public void notifyDataChanged() {
        observable.notifyChanged();
    }

    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
