/*
 * Keeps a map from bucket ids to user-chosen album display names and stores it as JSON in the
 * app's private file "rename.json". A single instance is made by getInstance(), and it loads the
 * file once when it is built. putRename and removeRename change the map under the shared lock and
 * rewrite the whole file each time. showRenameDialog opens an editable dialog for the one selected
 * album. On confirm it checks the typed name through isNameTaken, which uses isDuplicateAlbum for
 * local buckets, and then stores it with putRename.
 */
package album;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.ui.AlbumSetView;
import com.motorola.cn.gallery.ui.SelectionManager;

import app.dialog.ResponsiveDialog;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.ToastUtil;
import lesafe.LesafeFilter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AlbumNameCache {
    /**
     * Created lazily by getInstance() and never reset afterwards.
     */
    private static AlbumNameCache instance;
    /**
     * Guards creation of the instance and the map access in putRename, removeRename, hasRename and
     * isNewNameUsed.
     */
    private static final Object lock = new Object();

    /**
     * The key is an album's bucket id and the value is the name shown in its place; after each put
     * or remove this matches what was written to rename.json.
     */
    private final HashMap<Integer, String> renames;
    /**
     * The button listener and input filters in showRenameDialog read this field, not a captured
     * reference, so they act on whichever dialog was shown last.
     */
    private ResponsiveDialog dialog;

    /**
     * Only getInstance() calls this constructor, so the file is read into memory once and later
     * changes come only through putRename and removeRename.
     */
    private AlbumNameCache() {
        this.renames = new HashMap<>();
        loadRenames();
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each building an instance.
     */
    public static AlbumNameCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AlbumNameCache();
                }
            }
        }
        return instance;
    }

    /**
     * Checks run in order and the first match wins: system album names, group names, names already
     * given to other buckets, cloud album names, then localized names of local buckets.
     */
    private boolean isNameTaken(Context context, String oldName, String newName, int renameOriginId) {
        // Keeping the current rename or the album's own name is not a conflict, so confirming
        // unchanged text succeeds.
        if(newName.equals(getRename(renameOriginId)) || newName.equals(oldName)){
            return false;
        }

        if(CloudUtils.isSystemAlbum(newName)) {
            return true;
        }
        // An existing group name blocks the new name only while that group's folder bucket has no
        // rename of its own, because a renamed bucket no longer shows that name.
        if(GroupUtils.isGroupNameTaken(GalleryAppImpl.getInstance().getContentResolver(), newName)
                && !this.hasRename(GalleryUtils.getBucketId(GroupUtils.getGroupFolderPath(newName)))) {
            return true;
        }
        // Another bucket already shows this name through its own rename.
        if(this.isNewNameUsed(newName)) {
            return true;
        }
        ArrayList<String> cloudAlbums = new ArrayList<>();
        // Cloud album names follow the same rule as groups: they count only when the matching
        // folder bucket has not been renamed.
        if(CloudUtils.getAllCloudAlbums(GalleryAppImpl.getInstance(), cloudAlbums).contains(newName)
                && !this.hasRename(GalleryUtils.getBucketId(GroupUtils.getGroupFolderPath(newName)))) {
            return true;
        }
        ContentResolver resolver = context.getContentResolver();
        // When no local buckets are returned, control falls through to the warning and the name
        // counts as free.
        BucketHelper.BucketEntry[] bucketEntries = BucketHelper.getAllBuckets(null, resolver, 6);
        if(bucketEntries != null && bucketEntries.length > 0) {
            bucketEntries = LesafeFilter.filterLesafeItems(resolver, bucketEntries);
            // If the filter leaves nothing (null), the name counts as free.
            if(bucketEntries == null) return false;
            // anyMatch stops at the first bucket that isDuplicateAlbum reports.
            return Arrays.stream(bucketEntries).anyMatch(bucket -> {
                return isDuplicateAlbum(renameOriginId, context, newName, bucket);
            });
        }
        Log.w("AlbumSetRenameManager", "no albums found");
        return false;
    }

    /**
     * The parameter named originId carries the candidate name. The bucket being renamed and
     * buckets with their own rename are skipped, since neither shows its stored name. Any other
     * bucket matches when its localized name equals the candidate, so a system album's translated
     * title also blocks that name.
     */
    private boolean isDuplicateAlbum(int renameOriginId, Context context, String originId, BucketHelper.BucketEntry entry) {
        int id = entry.bucketId;
        if(id == renameOriginId) {
            return false;
        }

        if(this.hasRename(id)) return false;

        String newName = CloudUtils.getLocalizedSystemAlbumName(context.getResources(), entry.name);
        return originId.equals(newName);
    }

    /**
     * Expects {"names":[{"id":<int>,"new":<string>}]}. A missing file only logs a warning and
     * leaves the map empty. An IOException or JSONException logs an error, and entries added
     * before the failure stay in the map.
     */
    private void loadRenames() {
        this.renames.clear();
        Context context = GalleryAppImpl.getInstance();
        String errorMessage = "parse json failed";
        try(FileInputStream is = context.openFileInput("rename.json")) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            String configStr = new String(buffer, StandardCharsets.UTF_8);
            JSONObject object = (JSONObject) new JSONTokener(configStr).nextValue();
            JSONArray names = object.getJSONArray("names");
            for (int i = 0; i < names.length(); i++) {
                JSONObject nameObj = names.getJSONObject(i);
                int orginId = nameObj.getInt("id");
                String newName = (String) nameObj.get("new");
                this.renames.put(orginId, newName);
            }
            return;
        } catch (FileNotFoundException e) {
            Log.w("AlbumSetRenameManager", "rename config not exist");
            return;
        } catch (IOException e) {
            errorMessage = "load rename config failed";
        } catch (JSONException e) {
        }
        // Reached only after an IOException or a JSONException; errorMessage tells which of the
        // two happened.
        Log.e("AlbumSetRenameManager", errorMessage);
    }

    /**
     * Rewrites the whole map. MODE_PRIVATE replaces the earlier file contents. Both callers hold
     * the lock while this runs.
     */
    private void saveRenames() {
        Context context = GalleryAppImpl.getInstance();
        String errorMessage = "write json failed";
        try(FileOutputStream os = context.openFileOutput("rename.json", Context.MODE_PRIVATE)) {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            // With one entry, bucket 12 renamed to "Trips", the output is
            // {"names":[{"id":12,"new":"Trips"}]}.
            for(int id : this.renames.keySet()) {
                JSONObject item = new JSONObject();
                item.put("id", id);
                item.put("new", this.renames.get(id));
                array.put(item);
            }
            object.put("names", array);
            os.write(object.toString().getBytes(StandardCharsets.UTF_8));
            return;
        } catch(JSONException e) {
            errorMessage = "build json failed";
        } catch (IOException e) {}
        // A failed write is only logged, so the in-memory map keeps the change even when the file
        // does not.
        Log.e("AlbumSetRenameManager", errorMessage);
    }

    /**
     * An id with no rename is a no-op, so the file is not rewritten needlessly.
     */
    public void removeRename(int originId) {
        synchronized (lock) {
            if(this.renames.containsKey(originId)) {
                Log.d("AlbumSetRenameManager", "delete rename " + originId + " -> " + this.renames.get(originId));
                this.renames.remove(originId);
                this.saveRenames();
            }
        }
    }

    /**
     * Returns an empty string, not null, when the id has no rename; showRenameDialog tests
     * isEmpty() to fall back to the album's own name.
     */
    public String getRename(int originId) {
        if(this.renames.containsKey(originId)) {
            return this.renames.get(originId);
        }
        return "";
    }

    public boolean hasRename(int originId) {
        boolean containsKey;
        Object obj = lock;
        synchronized (obj) {
            containsKey = this.renames.containsKey(originId);
        }
        return containsKey;
    }

    /**
     * Looks through the map's values, so the time taken grows with the number of renames.
     */
    public boolean isNewNameUsed(String renameName) {
        boolean containsValue;
        Object obj = lock;
        synchronized (obj) {
            containsValue = this.renames.containsValue(renameName);
        }
        return containsValue;
    }

    /**
     * Replaces any earlier name for the same id and writes the file before the lock is released.
     */
    public void putRename(int originId, String renameName) {
        synchronized (lock) {
            Log.d("AlbumSetRenameManager", originId + " -> " + renameName);
            this.renames.put(originId, renameName);
            this.saveRenames();
        }
    }

    /**
     * Does nothing unless exactly one item is selected and the selection list returns exactly one
     * path.
     */
    public void showRenameDialog(AbstractGalleryActivity activity, SelectionManager slotAdapter, AlbumSetView view) {
        if(slotAdapter.getSelectedItemCount() == 1) {
            List<Path2> paths = slotAdapter.getSelectedItems(false);
            if (paths == null || paths.size() != 1) {
                return;
            }
            MediaSet mediaSet = activity.getDataManager().getMediaSet(paths.get(0));
            // The rename key is the set's bucket id, except for BucketAlbum, below.
            int originId = mediaSet.getBucketId();
            if (mediaSet instanceof BucketAlbum) {
                // A BucketAlbum is keyed by the bucket id of the group folder path built from its
                // name, the same key form that isNameTaken uses for group and cloud names.
                originId = GalleryUtils.getBucketId(GroupUtils.getGroupFolderPath(mediaSet.getName()));
            }

            // The title shows the name the user currently sees: the stored rename, or the set's
            // own name when there is none.
            String orginName = this.getRename(originId);
            if (orginName.isEmpty()) {
                orginName = mediaSet.getName();
            }

            app.dialog.ResponsiveDialog.Builder builder = new app.dialog.ResponsiveDialog.Builder(activity, GalleryUtils.getActionDialogTheme(activity));
            builder.setSubtitleId(R.string.rename);
            builder.setLayoutMode(2);
            builder.setMessageId(R.string.albumset_rename_hint);
            builder.setTitle(orginName);
            builder.setFullScreenContent(true);
            final int originIdFinal = originId;
            // The "complete" button applies the rename. Empty text does nothing. A taken name
            // shows a toast and stores nothing.
            builder.setNeutralButton(activity.getResources().getString(R.string.complete), (dialog, which) -> {
                if (!TextUtils.isEmpty(AlbumNameCache.this.dialog.getMessageText())) {
                    String newName = (String) AlbumNameCache.this.dialog.getMessageText();
                    // The check compares against mediaSet.getName(), not the title, so typing the
                    // album's original name back is accepted.
                    if (AlbumNameCache.this.isNameTaken(activity, mediaSet.getName(), newName, originIdFinal)) {
                        Toast.makeText(activity, R.string.cloud_duplicate_name_album, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AlbumNameCache.this.putRename(originIdFinal, newName);

                    // Slots are prepared again so the album grid shows the new name.
                    view.prepareSlots();

                    ToastUtil.showToast(activity, R.string.rename_succ);
                    slotAdapter.leaveSelectionMode();
                }
            });
            // The button labelled cancel has no listener of its own.
            builder.setPositiveButton(activity.getResources().getString(R.string.cancel), null);
            this.dialog = builder.show();
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setEditable(true);
            // Sets the window's soft input mode and focuses the field so typing can begin at once.
            this.dialog.getWindow().setSoftInputMode(5);
            this.dialog.getInputField().requestFocus();
            WindowManager.LayoutParams layoutParams = this.dialog.getWindow().getAttributes();
            // Places the dialog at the bottom of the window, raised by the dimension resource.
            layoutParams.y = (int) activity.getResources().getDimension(R.dimen.dialog_height_relative_bottom);
            layoutParams.gravity = Gravity.BOTTOM;
            this.dialog.getWindow().setAttributes(layoutParams);
            // Only on SDK 30 or lower and only in landscape, a separate input mode is applied to
            // the field.
            if (Build.VERSION.SDK_INT <= 30 && activity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                GalleryUtils.applyLandscapeInputMode(this.dialog.getInputField());
            }
            final int maxLength = activity.getResources().getInteger(R.integer.album_new_folder_name_length);
            // Filters run in array order. This one rejects the whole inserted chunk when it holds
            // an invalid file character: it returns "" to drop the chunk and shows a hint.
            // Returning null keeps the text as typed.
            this.dialog.getInputField().setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (GalleryUtils.hasInvalidFileChars(source, true)) {
                        AlbumNameCache.this.dialog.setMessage(activity.getResources().getString(R.string.album_set_add_group_toast));
                        return "";
                    }
                    return null;
                }
            }, new InputFilter.LengthFilter(maxLength) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Space left is maxLength minus the text that stays after the replaced range
                    // is removed. Example: maxLength 10, dest length 8, nothing replaced, pasting
                    // 3 characters gives 10 - 8 = 2 < 3, so the warning shows.
                    if (maxLength - (dest.length() - (dend - dstart)) < end - start) {
                        AlbumNameCache.this.dialog.setMessage(activity.getString(R.string.album_add_error_message, new Object[]{Integer.valueOf(maxLength)}));
                    }
                    // LengthFilter then cuts the insertion to the space left, 2 characters in the
                    // example above.
                    return super.filter(source, start, end, dest, dstart, dend);
                }
            }});
            this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first, non-repeated Back event with action 0 dismisses the dialog
                    // and is consumed; every other key goes on to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == 0) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // The button from getButton(-1) starts disabled, and the watcher enables it only while
            // the field holds text. If the dialog has no such button, no watcher is added.
            final Button button = this.dialog.getButton(-1);
            if (button != null) {
                button.setEnabled(false);
                this.dialog.addTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A null Editable leaves the button enabled.
                        if (s != null) {
                            button.setEnabled(!TextUtils.isEmpty(s.toString()));
                            return;
                        }
                        button.setEnabled(true);
                    }
                });
            }
        }
    }
}
