package com.common.ntesfeedback.sendpicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pictures for the chat: the album's picks waiting to be sent (previewList), and files decoded
 * at most once each.
 */
public class PictureCache {
    private static final int MAX_SIDE = 1024;
    private static final int THUMB_SIDE = 240;

    public static final ArrayList<String> previewList = new ArrayList<String>();
    private static final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    /**
     * Decodes the file, skipping pixels by powers of two while its longer side stays at least
     * MAX_SIDE; null when it isn't a picture.
     */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static synchronized Bitmap getBitmap(String path) {
        Bitmap bitmap = bitmaps.get(path);
        if (bitmap == null) {
            bitmap = decodeBitmap(path);
            if (bitmap != null) {
                bitmaps.put(path, bitmap);
            }
        }
        return bitmap;
    }

    public static Bitmap loadImage(String path) {
        return getBitmap(path);
    }

    /**
     * A thumbnail for a list row.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        return fit(bitmap, THUMB_SIDE);
    }

    /**
     * The picture for full-screen display.
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
        return fit(bitmap, MAX_SIDE);
    }

    private static Bitmap fit(Bitmap bitmap, int side) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= side) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * side / longer, bitmap.getHeight() * side / longer, true);
    }
}
