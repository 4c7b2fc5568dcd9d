/*
 * Checks whether external storage is mounted, measures its free space, and formats byte counts as
 * short strings with a B, K, M or G suffix.
 */
package app.group;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtils {
    private static DecimalFormat integerFormat = new DecimalFormat("#0");
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");
    private static final long KILO = 1024;

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static String formatSize(long size, boolean formatInteger) {
        DecimalFormat format;
        StringBuilder sb;
        if (formatInteger) {
            format = integerFormat;
        } else {
            format = decimalFormat;
        }
        // Sizes step by powers of 1024, and zero and negative sizes fail the size > 0 test and
        // fall to the K branch. For example, 1536 gives 1.5K with the decimal format, and
        // 3221225472 gives 3G.
        if (size < KILO && size > 0) {
            sb = new StringBuilder();
            sb.append(format.format(size));
            sb.append("B");
        } else if (size < 1048576) {
            sb = new StringBuilder();
            sb.append(format.format(size / 1024.0d));
            sb.append("K");
        } else if (size < 1073741824) {
            sb = new StringBuilder();
            sb.append(format.format(size / 1048576.0d));
            sb.append("M");
        } else {
            sb = new StringBuilder();
            sb.append(format.format(size / 1.073741824E9d));
            sb.append("G");
        }
        return sb.toString();
    }

    public static long getAvailableSpace() {
        if (!isExternalStorageMounted()) {
            // A result of -1 means the storage is not mounted; otherwise the free bytes are the
            // available blocks times the block size.
            return -1;
        }
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }
}
