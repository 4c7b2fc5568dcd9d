/*
 * Parcelable value object for one trashed media file: its provider id, title, original path,
 * deletion timestamp, cloud and continuous-image flags, and display size. compareTo sorts items
 * newest first by comparing deletion timestamps as numbers. Parceling carries only the id, the
 * string fields and the three flags, in a fixed order that the reading constructor mirrors. Width,
 * height, rotation, position, sort index and extra path are not written, so they come back as
 * defaults after a round trip.
 */
package com.motorola.cn.gallery.trash;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TrashItem implements Parcelable, Comparable<TrashItem> {
    private String title;
    private int mediaId;
    private int sortIndex;
    /**
     * Path the file had before it was trashed; the loader fills it from old_full_path.
     */
    private String fullPath;// oldPath
    /**
     * -1 means no position has been assigned.
     */
    private int position = -1;
    private String oldRelativePath;
    /**
     * Held as a string of digits, which compareTo parses with Integer.valueOf.
     */
    private String deleteTimeStamp;
    private String dataPath;
    private String cloudFileId;
    private int width;
    private int height;
    private int rotation;
    private String folderName;
    private boolean cloudFile;
    private String extraPath;
    private boolean downloadedCloudOrigin;

    private boolean continuousImage;

    /**
     * Required by Parcelable; it rebuilds items through the parcel constructor.
     */
    public static final Creator<TrashItem> CREATOR = new Creator<TrashItem>() {
        @Override
        public TrashItem createFromParcel(Parcel in) {
            return new TrashItem(in);
        }

        @Override
        public TrashItem[] newArray(int size) {
            return new TrashItem[size];
        }
    };

    @Override
    public int compareTo(TrashItem item) {
        int result = 0;
        if (item != null && !TextUtils.isEmpty(getDeleteTimeStamp()) && !TextUtils.isEmpty(item.getDeleteTimeStamp())) {
            if (Integer.valueOf(getDeleteTimeStamp()) > Integer.valueOf(item.getDeleteTimeStamp())) {
                result = -1;
            } else if (getDeleteTimeStamp().equals(item.getDeleteTimeStamp())) {
                result = 0;
            } else if (Integer.valueOf(getDeleteTimeStamp()) < Integer.valueOf(item.getDeleteTimeStamp())) {
                result = 1;
            }
        }
        return result;
    }

    public TrashItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other shifts every later field.
     */
    protected TrashItem(Parcel in) {
        mediaId = in.readInt();
        title = in.readString();
        fullPath = in.readString();
        dataPath = in.readString();
        oldRelativePath = in.readString();
        cloudFileId = in.readString();
        deleteTimeStamp = in.readString();
        folderName = in.readString();
        // Each boolean travels as one byte, with nonzero meaning true.
        cloudFile = in.readByte() != 0;
        downloadedCloudOrigin = in.readByte() != 0;
        continuousImage = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaId);
        dest.writeString(title);
        dest.writeString(fullPath);
        dest.writeString(dataPath);
        dest.writeString(oldRelativePath);
        dest.writeString(cloudFileId);
        dest.writeString(deleteTimeStamp);
        dest.writeString(folderName);
        dest.writeByte((byte) (cloudFile ? 1 : 0));
        dest.writeByte((byte) (downloadedCloudOrigin ? 1 : 0));
        dest.writeByte((byte) (continuousImage ? 1 : 0));
    }

    public String getFolderName() {
        return folderName;
    }

    public String getExtraPath() {
        return extraPath;
    }

    public int getHeight() {
        return height;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getFullPath() {
        return fullPath;
    }

    public int getPosition() {
        return position;
    }

    public int getRotation() {
        return rotation;
    }

    public String getDeleteTimeStamp() {
        return deleteTimeStamp;
    }

    public String getDataPath() {
        return dataPath;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCloudFile() {
        return cloudFile;
    }

    public boolean isContinuousImage() {
        return continuousImage;
    }

    public void setCloudFile(boolean cloudFile) {
        this.cloudFile = cloudFile;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setContinuousImage(boolean continuousImage) {
        this.continuousImage = continuousImage;
    }

    public void setExtraPath(String extraPath) {
        this.extraPath = extraPath;
    }

    public void setDownloadedCloudOrigin(boolean downloadedCloudOrigin) {
        this.downloadedCloudOrigin = downloadedCloudOrigin;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setOldRelativePath(String oldRelativePath) {
        this.oldRelativePath = oldRelativePath;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setDeleteTimeStamp(String deleteTimeStamp) {
        this.deleteTimeStamp = deleteTimeStamp;
    }

    public void setCloudFileId(String cloudFileId) {
        this.cloudFileId = cloudFileId;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
