package state;

import android.content.Context;
import android.widget.ArrayAdapter;

import representation.EditorParams;

/**
 * The filters of the current stack, for the state list of the editor.
 */
public class StateAdapter extends ArrayAdapter<EditorParams> {
    public StateAdapter(Context context, int textViewResourceId) {
        // Starts with no items; the resource id is the layout of each row's text view.
        super(context, textViewResourceId);
    }
}
