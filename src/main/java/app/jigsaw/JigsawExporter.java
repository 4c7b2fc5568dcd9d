/*
 * Renders a puzzle view into a bitmap, chooses a timestamped JPEG path and writes the bitmap to a
 * file. renderJigsawBitmap either draws the view's pieces onto a fresh white bitmap scaled to the
 * requested size, or draws the view itself when it has no piece list. createJpegFile builds a path
 * in a public DCIM subfolder or in app-private storage. saveJigsawToFile renders into a given
 * file, reports through the callback and frees the bitmap and the stream.
 */
package app.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 拼图导出工具类
 */
public class JigsawExporter {

    /**
     * 渲染拼图为Bitmap
     *
     * @param param  拼图视图
     * @param width  导出宽度
     * @param height 导出高度
     * @return 拼图Bitmap
     */
    public static Bitmap renderJigsawBitmap(puzzle.PuzzleView param, int width, int height) {
        List<puzzle.PuzzlePiece> pieces = param.getJigsawPieceList();
        Bitmap jigsawBitmap;

        if (pieces != null) {
            // 使用自定义渲染
            jigsawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(jigsawBitmap);
            bitmapCanvas.drawColor(Color.WHITE);

            int viewSize = Math.min(param.getWidth(), param.getHeight());
            // Maps the view's shorter side onto the shorter export side; for example, a 1000-pixel
            // view exported at 2000 by 3000 draws its pieces at scale 2.
            float scale = (float) Math.min(width, height) / viewSize;

            for (int i = 0; i < pieces.size(); i++) {
                puzzle.PuzzlePiece piece = pieces.get(i);
                // Each piece is switched to export mode before it draws onto the bitmap canvas.
                piece.setExportMode(true);
                piece.draw(bitmapCanvas, false, scale, -1);
            }
        } else {
            // 降级方案：直接绘制View
            param.invalidate();
            param.prepareForExport();
            jigsawBitmap = Bitmap.createBitmap(
                    param.getWidth(),
                    param.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(jigsawBitmap);
            param.draw(canvas);
        }

        return jigsawBitmap;
    }

    /**
     * 获取公共DCIM目录
     *
     * @param children 子目录名称
     * @return 目录路径，失败返回空字符串
     */
    public static String getPublicDcimDir(String children) {
        File file = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                children);

        // An empty string signals that the folder neither existed nor could be created.
        if (!file.exists() && !file.mkdirs()) {
            return "";
        }

        return file.getAbsolutePath();
    }

    /**
     * 创建JPEG文件
     *
     * @param context  上下文
     * @param fileName 子目录名称
     * @return 文件对象，失败返回null
     */
    public static File createJpegFile(Context context, String fileName) {
        // Names have one-second resolution, such as yyyyMMdd_HHmmss.jpg. They go under DCIM and
        // the given subfolder when external storage is mounted, and into the app files directory
        // otherwise.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String storageDir;

        if (isExternalStorageMounted()) {
            // 外部存储
            storageDir = getPublicDcimDir(fileName) + File.separator + timeStamp + ".jpg";
        } else {
            // 内部存储
            storageDir = context.getFilesDir().getPath() + File.separator + timeStamp + ".jpg";
        }

        if (TextUtils.isEmpty(storageDir)) {
            return null;
        }

        return new File(storageDir);
    }

    /**
     * 检查外部存储是否挂载
     *
     * @return true表示已挂载，false表示未挂载
     */
    private static boolean isExternalStorageMounted() {
        // Only the exact MEDIA_MOUNTED state counts; a read-only mount is treated as unmounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 保存拼图到文件
     *
     * @param param    拼图视图
     * @param jpegFile 目标文件
     * @param quality  JPEG质量（0-100）
     * @param callback 回调接口
     * @param width    导出宽度
     * @param height   导出高度
     */
    public static void saveJigsawToFile(puzzle.PuzzleView param, File jpegFile,
                                        int quality, ExportCallback callback, int width, int height) {
        Bitmap jigsawBitmap = null;
        FileOutputStream fos = null;

        try {
            // 渲染Bitmap
            jigsawBitmap = renderJigsawBitmap(param, width, height);

            // 保存到文件
            fos = new FileOutputStream(jpegFile);
            jigsawBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
        } finally {
            // 资源清理
            if (jigsawBitmap != null && !jigsawBitmap.isRecycled()) {
                // Recycling frees the pixel memory at once, so the rendered bitmap must not be
                // used after this method returns.
                jigsawBitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
