/*
 * Writes a bitmap as a quality-90 JPEG into the shared video cache folder.
 */
package com.garradex.module.video.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BitmapUtils {

    /**
     * 保存为 JPEG 到 videoCache，返回路径，失败返回 null
     */
    public static String saveBitmap(Bitmap bitmap) {
        // A random UUID name means each call creates a new file and never overwrites an earlier
        // one. Reading FileUtils.videoCache first runs FileUtils' static block, which creates the
        // folder.
        File file = new File(FileUtils.videoCache, UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e("保存图片失败:" + e.getMessage());
            return null;
        }
    }
}
