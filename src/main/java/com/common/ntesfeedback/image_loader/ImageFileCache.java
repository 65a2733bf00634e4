package com.common.ntesfeedback.image_loader;

import android.graphics.Bitmap;

import com.common.ntesfeedback.sendpicture.PictureCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import plugin.feedback.ServiceConfig;

/**
 * Downloaded pictures, one file each in the app's cache folder, named by the lowercase MD5 hex
 * of the picture's URL.
 */
public class ImageFileCache {

    static File fileFor(String md5) {
        File dir = new File(ServiceConfig.getInstance().getContext().getCacheDir(), "feedback_images");
        dir.mkdirs();
        return new File(dir, md5);
    }

    /**
     * The cached picture, or null when there is none.
     */
    public static Bitmap loadBitmap(String md5) {
        File file = fileFor(md5);
        return file.exists() ? PictureCache.decodeBitmap(file.getPath()) : null;
    }

    static void save(String md5, byte[] data) throws IOException {
        File tmp = new File(fileFor(md5).getPath() + ".part");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        tmp.renameTo(fileFor(md5));
    }
}
