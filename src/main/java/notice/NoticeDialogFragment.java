package notice;

import androidx.fragment.app.DialogFragment;

/**
 * The editor's notice dialog.
 */
public class NoticeDialogFragment extends DialogFragment {
}
