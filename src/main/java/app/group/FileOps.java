/*
 * Static file helpers on java.io.File paths: copying through FileChannels with a media scan of the
 * result, moving as a copy followed by a conditional delete, deleting regular files and empty
 * directories, renaming, and querying existence, length and extensions. Most methods accept a null
 * path and report false, 0 or null instead of throwing. The String overloads convert through
 * toFile before calling the File versions.
 */
package app.group;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.albumcache.CloudHelper;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileOps {
    private static final String TAG = "m";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Returns true only after every byte is transferred. It returns false for a null path, a
     * missing or non-regular source, a destination that is a directory, a parent directory that
     * cannot be created, or any exception while copying. With isCut set, an existing destination
     * is deleted first; otherwise FileOutputStream reopens it from the start, so its old contents
     * are replaced either way.
     */
    public static boolean copyFile(String srcFile, String destFile, boolean isCut) {
        if (srcFile != null && destFile != null) {
            File src = new File(srcFile);
            if (!src.exists() || !src.isFile()) {
                return false;
            }
            File dest = new File(destFile);
            if (dest.isDirectory()) {
                return false;
            }
            if (dest.exists()) {
                if (isCut) {
                    new File(destFile).delete();
                }
            } else if (!dest.getParentFile().exists() && !dest.getParentFile().mkdirs()) {
                return false;
            }
            FileChannel srcChannel = null;
            FileChannel destChannel = null;
            try {
                try {
                    try {
                        srcChannel = new FileInputStream(src).getChannel();
                        destChannel = new FileOutputStream(dest).getChannel();
                        long rest = srcChannel.size();
                        long count = 0;
                        // transferTo may move fewer bytes than asked, so the loop advances the
                        // position by what moved: if a 10000-byte file moves 8192 bytes at first,
                        // rest becomes 1808 and the next call reads from position 8192.
                        while (true) {
                            if (rest <= 0) {
                                break;
                            }
                            long position = count;
                            long transferred = srcChannel.transferTo(position, rest, destChannel);
                            if (transferred > 0) {
                                count = position + transferred;
                                rest -= transferred;
                                Logger.log(TAG, " |copyFile transferTo |srcFile = " + src.getAbsolutePath() + " |position = " + count + " |channelSize = " + rest + " |");
                            }
                        }
                        Logger.log(TAG, " |copyFile transferTo |destFile = " + dest.getAbsolutePath());
                        // Asks the media scanner to index the new file; the completion callback
                        // does nothing, and the copy does not wait for it.
                        MediaScannerConnection.scanFile(GalleryAppImpl.getInstance().getApplicationContext(), new String[]{dest.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                        try {
                            srcChannel.close();
                            if (destChannel != null) {
                                destChannel.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A failure while closing is only printed, so the copy still counts as
                        // done.
                        return true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        try {
                            if (srcChannel != null) {
                                srcChannel.close();
                            }
                            if (destChannel != null) {
                                destChannel.close();
                            }
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        if (srcChannel != null) {
                            srcChannel.close();
                        }
                        if (destChannel != null) {
                            destChannel.close();
                        }
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    return false;
                }
            } catch (Throwable th) {
                try {
                    if (srcChannel != null) {
                        srcChannel.close();
                    }
                    if (destChannel != null) {
                        destChannel.close();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Removes regular files only; a directory, a missing file or null gives false.
     */
    public static boolean deleteFile(File file) {
        return file != null && file.exists() && !file.isDirectory() && file.delete();
    }

    public static boolean deleteFile(String fileName) {
        return deleteFile(toFile(fileName));
    }

    // Deletes the directory only when it is empty.
    public static boolean deleteDirectory(String directory) {
        File file = null;
        boolean fullDelete = false;
        if (directory != null) {
            file = new File(directory);
        }
        if (file != null) {
            try {
                // A missing path, a plain file, a non-empty directory or a failed delete all give
                // false.
                if (!file.exists()) {
                    return false;
                }
                if (file.isDirectory()) {
                    File[] flist = file.listFiles();
                    // A null listing, which listFiles returns on an I/O error, is treated like an
                    // empty one, so deletion is still attempted.
                    if (flist != null && flist.length != 0) {
                        Logger.info(TAG, "Directory have files");
                    } else {
                        fullDelete = file.delete();
                        Logger.info(TAG, "delete Directory :" + fullDelete);
                    }
                    return fullDelete;
                }
                Logger.info(TAG, "not Directory");
                return fullDelete;
            } catch (Exception e) {
                return fullDelete;
            }
        }
        return false;
    }

    /**
     * Tests containment rather than a prefix, so a path that holds the storage root anywhere
     * counts as inside; a null path throws NullPointerException.
     */
    public static boolean isOutsideExternalStorage(String filePath) {
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        return !filePath.contains(rootPath);
    }

    public static File toFile(String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(fileName);
    }

    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the last dot
     * lies in a directory name: photo.jpg gives jpg, and dir.v2/file gives an empty string. Blank
     * input, null included, comes back unchanged.
     */
    public static String getFileExtension(String filename) {
        if (isBlank(filename)) {
            return filename;  // Return whatever is passed in
        }
        int extensionPos = filename.lastIndexOf('.');
        int lastSeparator = filename.lastIndexOf(File.separator);
        return extensionPos == -1 || lastSeparator >= extensionPos ? "" : filename.substring(extensionPos + 1);
    }

    /**
     * A null file gives 0, as does File.length for a file that does not exist.
     */
    public static long getFileLength(File file) {
        if (file != null) {
            return file.length();
        }
        return 0L;
    }

    public static long getFileLength(String fileName) {
        return getFileLength(toFile(fileName));
    }

    /**
     * Cuts at the last dot anywhere in the path, so a/b.tar.gz becomes a/b.tar and dir.v2/file
     * becomes dir; null or empty input is returned as is.
     */
    public static String removeExtension(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            int extensionStartIndex = filePath.lastIndexOf('.');
            if (extensionStartIndex > -1 && extensionStartIndex < filePath.length()) {
                return filePath.substring(0, extensionStartIndex);
            }
        }
        return filePath;
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean fileExists(String filePath) {
        return fileExists(toFile(filePath));
    }

    /**
     * Resolves filePath against dir, so a relative name is checked inside that directory; null for
     * either argument gives false.
     */
    public static boolean fileExists(String dir, String filePath) {
        return (dir == null || filePath == null || !new File(dir, filePath).exists()) ? false : true;
    }

    /**
     * Returns true for null, for empty text, or for text made only of whitespace characters.
     */
    private static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    public static boolean renameFile(String fromPath, String toPath) {
        File fromFile = toFile(fromPath);
        File toFile = toFile(toPath);
        return (fromFile == null || toFile == null) ? false : fromFile.renameTo(toFile);
    }

    /**
     * The exist argument is passed to copyFile as its isCut flag. After a successful copy, the
     * source is deleted only when CloudHelper reports no all-files access; with that access, the
     * source is left in place and true is returned.
     */
    public static boolean moveFile(String fromPath, String toPath, boolean exist) {
        if (copyFile(fromPath, toPath, exist)) {
            if (CloudHelper.getInstance().hasAllFilesAccess()) {
                return true;
            }
            return deleteFile(fromPath);
        }
        return false;
    }

    /**
     * Renames within the same parent directory: /x/a.jpg with b.jpg becomes /x/b.jpg. A matching
     * name gives true without touching the file, an existing target or a failed rename gives
     * false, and a null newName throws NullPointerException.
     */
    public static boolean renameInDirectory(File currentFile, String newName) {
        if (currentFile == null) {
            return false;
        }
        if (!currentFile.exists()) {
            return false;
        }
        if (newName.equals(currentFile.getName())) {
            return true;
        }
        File newFile = new File(currentFile.getParent() + File.separator + newName);
        if (newFile.exists() || !currentFile.renameTo(newFile)) {
            return false;
        }
        return true;
    }

    public static boolean renameInDirectory(String fileName, String newName) {
        return renameInDirectory(toFile(fileName), newName);
    }
}
