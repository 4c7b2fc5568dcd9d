/*
 * Decides whether an image item has a camera special type, and loads that type's descriptive data.
 * An item's type id is read from a special type content provider by media id, with the
 * SpecialTypeID XMP property of the file as the second source. loadSpecialTypeInfo then fetches
 * the type's name, description, editor activity names and two icon bitmaps into a static per-type
 * cache, which getSpecialType reads. Callers share static state: the cache map, weak references to
 * items handled by updateSpecialTypeInfo, and the forceUpdate flag. clearCache empties the cache
 * and sets still-live handled items back to unresolved.
 */
package album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.properties.XMPProperty;

import app.group.XmpUtil;

/**
 * A resolver for special photo <br>
 * e.g: DOC/AI/LAYER
 */
public class SpecialPhotoResolver {
    private static final String TAG = "SpecialPhotoResolver";
    /**
     * Maps type id to info. It is created lazily by loadSpecialTypeInfo, so getSpecialType returns
     * null for every type before the first load.
     */
    private static ConcurrentHashMap<String, SpecialTypeInfo> specialTypeCache;
    /**
     * Weak references let clearCache reset an item's resolved flag without keeping the item alive.
     * The list is wrapped as synchronized for adds from several threads.
     */
    private static List<WeakReference<MediaItem>> pendingItems;
    /**
     * When true, updateSpecialTypeInfo looks up items whose special type is already set instead of
     * skipping them.
     */
    private static boolean forceUpdate;
    /**
     * The four filename markers checked by hasSpecialMarker.
     */
    static String aiMarker = "_AI";
    static String docMarker = "_DOC";
    static String layerMarker = "_LAYER";
    static String sisMarker = "_IS";

    /**
     * Return {@code true} if the given item is a special type image.
     */
    public static boolean isSpecialType(MediaItem item) {
        // Only an ImageItem2 with item type 2 qualifies. It counts when its type id is neither
        // empty nor the None value, or when its file path holds a marker.
        if (item == null || item.getItemType() != 2
                || !(item instanceof ImageItem2)) {
            return false;
        }
        ImageItem2 imageItem2 = (ImageItem2) item;
        return (!TextUtils.equals(imageItem2.getSpecialType(),
                    "com.motorola.camera.SpecialType.None")
                && !TextUtils.isEmpty(imageItem2.getSpecialType()))
                || hasSpecialMarker(imageItem2);
    }

    /**
     * The pending list itself is not emptied. References whose item has been collected are
     * skipped.
     */
    public static void clearCache() {
        if (specialTypeCache != null) {
            specialTypeCache.clear();
        }
        if (pendingItems != null) {
            for (int i = 0; i < pendingItems.size(); i++) {
                MediaItem item = pendingItems.get(i).get();
                if (item != null) {
                    item.specialTypeResolved = false;
                }
            }
        }
    }

    /**
     * Reads only the cache and never queries, so loadSpecialTypeInfo must run for the type first
     * to get a non-null result.
     */
    public static SpecialTypeInfo getSpecialType(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        SpecialTypeInfo info = null;
        if (specialTypeCache != null) {
            info = specialTypeCache.get(type);
        }
        return info;
    }

    /**
     * Read the special type id of an item from a {@code ContentResolver}.
     */
    public static String querySpecialType(ContentResolver cr, int contentId) {
        // Stays the None string when no row comes back or anything throws. A null cursor reaches
        // the catch block through moveToNext, so the default is returned.
        String specialType = "com.motorola.camera.SpecialType.None";
        String columnName = "special_type_id", path = "content://com.motorola.camera3.provider.photos.specialtype/type/";
        Cursor cursor = null;
        try {
            // The content id is appended to the type path, so id 42 queries a URI ending in
            // /type/42.
            cursor = cr.query(Uri.parse(path + contentId),
                    null, null, null, null);
            if (cursor.moveToNext()) {
                int col = cursor.getColumnIndex(columnName);
                specialType = cursor.getString(col);
            }
        } catch (Throwable t) {
            Log.e(TAG, "querySpecialType id" + contentId + " error :"
                    + t.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "updateSpecialTypeById, querySpecialType + id: " + contentId
                + " , type :" + specialType);
        return specialType;
    }

    /**
     * Returns the None string when the file is missing, has no XMP packet, lacks the SpecialTypeID
     * property or cannot be read; otherwise it returns the property's value as a String.
     */
    public static String getSpecialTypeByXmp(String path) {
        Log.i(TAG, "getSpecialTypeByXMP , filename = " + path);
        String specialType = "com.motorola.camera.SpecialType.None";
        try (FileInputStream is = new FileInputStream(path)) {
            // This stream is closed when the try block exits.
            XMPMeta xmp = XmpUtil.parseXmp(is);
            if (xmp != null) {
                XMPProperty type = xmp.getProperty(
                        "http://ns.google.com/photos/1.0/camera/",
                        "SpecialTypeID");
                if (type != null) {
                    specialType = (String) type.getValue();
                } else {
                    Log.e(TAG, "keyType is NULL");
                }
            } else {
                Log.d(TAG, "xmpMeta is NULL");
            }
        } catch (FileNotFoundException | XMPException e) {
            Log.e(TAG, "getSpecialTypeByXMP Exception : " + e);
        } catch (IOException e) {
            Log.e(TAG, "getSpecialTypeByXMP Exception : " + e);
        }
        return specialType;
    }

    /**
     * Returns null when the stream cannot be opened or decoded. Any Throwable, including one from
     * a null stream, is logged and swallowed.
     */
    private static Bitmap decodeBitmap(ContentResolver cr, Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = cr.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Throwable t) {
            Log.e(TAG, "BitmapFactory.decodeStream error:"
                    + t.toString());
        }
        return bitmap;
    }
    
    /**
     * Searches the whole file path, not just the file name, and the search is case-sensitive. For
     * example, ".../IMG_AI.jpg" matches but ".../img_ai.jpg" does not.
     */
    public static boolean hasSpecialMarker(ImageItem2 ImageItem) {
        if (ImageItem == null || ImageItem.getItemType() != 2) {
            return false;
        }
        String imageTitle = ImageItem.getFilePath();
        if (TextUtils.isEmpty(imageTitle)) {
            return false;
        }
        return imageTitle.contains(aiMarker)
                || imageTitle.contains(docMarker)
                || imageTitle.contains(layerMarker)
                || imageTitle.contains(sisMarker)
                || imageTitle.contains(aiMarker.toUpperCase(Locale.getDefault()))
                || imageTitle.contains(docMarker.toUpperCase(Locale.getDefault()))
                || imageTitle.contains(layerMarker.toUpperCase(Locale.getDefault()))
                || imageTitle.contains(sisMarker.toUpperCase(Locale.getDefault()));
    }

    /**
     * Read only by updateSpecialTypeInfo, so it changes later calls and not items already handled.
     */
    public static void setForceUpdate(boolean zhen) {
        forceUpdate = zhen;
    }

    /**
     * Load special type info from a {@code ContentResolver}.
     */
    public static void loadSpecialTypeInfo(ContentResolver cr, String type) {
        // A null resolver or an empty type returns without caching anything.
        if (cr == null || TextUtils.isEmpty(type)) {
            Log.i(TAG, "ContentResolver or type is NOT null");
            return;
        }
        if (specialTypeCache == null) {
            specialTypeCache = new ConcurrentHashMap<>();
        }
        // Each type is queried at most once until clearCache. A failed or empty query still caches
        // the partly filled info, so it is not retried.
        if (!specialTypeCache.containsKey(type)) {
            SpecialTypeInfo info = new SpecialTypeInfo();
            Cursor cursor = null;
            try {
                String path = "content://com.motorola.camera3.provider.photos.specialtype/data/" + type;
                Uri uri = Uri.parse(path);
                List<String> columnsToGet = new ArrayList<String>();
                columnsToGet.add("special_type_name");
                columnsToGet.add("special_type_description");
                columnsToGet.add("configuration");
                columnsToGet.add("special_type_icon_uri");
                columnsToGet.add("edit_activity_class_name");
                columnsToGet.add("edit_activity_package_name");
                columnsToGet.add("interact_activity_class_name");
                columnsToGet.add("interact_activity_package_name");
                columnsToGet.add("editor_description");
                final String[] queryParams = columnsToGet
                        .toArray(new String[columnsToGet.size()]);
                cursor = cr.query(uri, queryParams, null, null,
                        null);
                // If several rows come back, each one overwrites the same info, so the last row
                // wins. The icon URI is read first because the badge and dialog URIs are that URI
                // plus "/badge" and "/dialog".
                while (cursor.moveToNext()) {
                    int col = cursor.getColumnIndex("special_type_icon_uri");
                    String iconUri = cursor.getString(col);
                    Uri badgeUri = Uri.parse(iconUri + "/badge");
                    Uri dialogUri = Uri.parse(iconUri + "/dialog");
                    col = cursor.getColumnIndex("special_type_name");
                    info.setTypeId(type);
                    info.setTypeName(cursor.getString(col));
                    col = cursor.getColumnIndex("special_type_description");
                    info.setTypeDescription(cursor.getString(col));
                    col = cursor.getColumnIndex("configuration");
                    info.setTypeConfig(cursor.getString(col));
                    info.setTypeIconUri(iconUri);
                    col = cursor.getColumnIndex("edit_activity_class_name");
                    info.setEditClassName(cursor.getString(col));
                    col = cursor.getColumnIndex("edit_activity_package_name");
                    info.setEditPackageName(cursor.getString(col));
                    col = cursor.getColumnIndex("editor_description");
                    info.setEditorDescription(cursor.getString(col));
                    col = cursor.getColumnIndex("interact_activity_class_name");
                    info.setInteractClassName(cursor.getString(col));
                    col = cursor
                            .getColumnIndex("interact_activity_package_name");
                    info.setInteractPackageName(cursor.getString(col));
                    // Both icons are decoded synchronously on the calling thread, and a failed
                    // decode stores null.
                    info.setBadge(decodeBitmap(cr, badgeUri));
                    info.setDialog(decodeBitmap(cr, dialogUri));
                }
            } catch (Throwable t) {
                Log.e(TAG, "querySpecialTypeInfo type" + type + " error :" + t.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            specialTypeCache.put(type, info);
        }
    }

    /**
     * Update the special type of the given item.
     */
    public static void updateSpecialTypeInfo(
            ContentResolver cr, MediaItem item) {
        // specialTypeResolved is only read here. clearCache is what sets it false again.
        if (cr == null || item == null || item.specialTypeResolved || !(item instanceof ImageItem2)
                || item.getItemType() != 2) {
            Log.e(TAG, "updateSpecialTypeInfo , Parameter is invalid ");
            return;
        }
        ImageItem2 info = (ImageItem2) item;
        String specialType = info.getSpecialType();
        int contentId = info.getMediaId();
        String path = info.getFilePath();
        boolean flag = false;
        // An item that already has a type is left alone unless forceUpdate is set.
        if (TextUtils.isEmpty(specialType) || forceUpdate) {
            if (pendingItems == null) {
                pendingItems = Collections
                        .synchronizedList(new ArrayList<WeakReference<MediaItem>>());
            }
            // Every item reaching this branch is recorded, even when no lookup follows.
            pendingItems.add(new WeakReference<MediaItem>(item));
            // Lookups run only for an item that already passes isSpecialType, which for an empty
            // type id means a filename marker, and that has a nonzero media id. The XMP read runs
            // only when the id lookup reports failure.
            if (isSpecialType(item) && contentId != 0) {
                flag = info.updateSpecialTypeById(cr, contentId);
                Log.d(TAG, "updateSpecialTypeById , itemId : " + contentId
                        + " --> " + flag + " path : " + path);
                if (!flag && !TextUtils.isEmpty(path)) {
                    flag = info.updateSpecialTypeByXmp(cr, path);
                    Log.d(TAG, "updateSpecialTypeByXMP , itemPath : " + path
                            + " --> " + flag);
                }
            }
        } else {
            return;
        }
        // isSpecialTypeImage is recomputed only after a successful update, as the OR of the four
        // flags.
        if (flag) {
            info.isSpecialTypeImage = info.isDoc || info.isAi
                    || info.isLayer || info.isSis;
            Log.d(TAG, " |updateSpecialTypeInfo |name = " + info.getName()
                    + " |isDoc = " + info.isDoc + " |isAI = "
                    + info.isAi + " |isLayer = " + info.isLayer
                    + " |isSIS = " + info.isSis
                    + " |isPortraitImage = " + info.isPortraitImage()
                    + " |isSpecialTypeImage = " + info.isSpecialTypeImage
                    + " |");
        }
    }

    /**
     * Holds one type's provider row. Callers of getSpecialType share the single cached instance
     * for each type.
     */
    public static class SpecialTypeInfo {
        /** 特殊类型的ID */
        private String typeId;
        /** 特殊类型名字 */
        private String typeName;
        /** 特殊类型的描述 */
        private String typeDescription;
        /** 特殊类型的配置信息 */
        private String typeConfig;
        /** 特殊类型编辑工具的标志 */
        private Bitmap badge;
        /** 特殊类型编辑工具的对话框图标 */
        private Bitmap dialog;
        /** 特殊类型编辑工具的类名 */
        private String editClassName;
        /** 特殊类型编辑工具的包名 */
        private String editPackageName;
        /** 特殊类型编辑工具的描述 */
        private String editorDescription;
        /** 互动编辑工具的类名 */
        private String interactClassName;
        /** 互动编辑工具的包名 */
        private String interactPackageName;
        /** 特殊类型的icon */
        private String typeIconUri;

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        /** 特殊类型名字 */
        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        /** 特殊类型的描述 */
        public String getTypeDescription() {
            return typeDescription;
        }

        public void setTypeDescription(String typeDescription) {
            this.typeDescription = typeDescription;
        }

        /** 特殊类型的配置信息 */
        public void setTypeConfig(String typeConfig) {
            this.typeConfig = typeConfig;
        }

        /** 特殊类型编辑工具的标志 */
        public Bitmap getBadge() {
            return badge;
        }

        public void setBadge(Bitmap badge) {
            this.badge = badge;
        }

        /** 特殊类型编辑工具的对话框图标 */
        public Bitmap getDialog() {
            return dialog;
        }

        public void setDialog(Bitmap dialog) {
            this.dialog = dialog;
        }

        /** 特殊类型编辑工具的类名 */
        public void setEditClassName(String editClassName) {
            this.editClassName = editClassName;
        }

        /** 特殊类型编辑工具的包名 */
        public void setEditPackageName(String editClassName) {
            this.editPackageName = editClassName;
        }

        public String getEditorDescription() {
            return editorDescription;
        }

        public void setEditorDescription(String des) {
            this.editorDescription = des;
        }

        /** 互动编辑工具的类名 */
        public void setInteractClassName(String interactClassName) {
            this.interactClassName = interactClassName;
        }

        /** 互动编辑工具的包名 */
        public void setInteractPackageName(String interactClassName) {
            this.interactPackageName = interactClassName;
        }

        public void setTypeIconUri(String typeIconUri) {
            this.typeIconUri = typeIconUri;
        }

        @Override
        public String toString() {
            // Leaves out typeId and both bitmaps.
            return "typeName:" + typeName + "\n" + "typeDes:" + typeDescription
                    + "\n" + "typeConfig:" + typeConfig + "\n"
                    + "typeIconUri:" + typeIconUri + "\n" + "editClassName:"
                    + editClassName + "\n" + "editPackageName:"
                    + editPackageName + "\n" + "interactClassName:"
                    + interactClassName + "\n" + "editorDes:"
                    + editorDescription + "\n";
        }
    }
}
