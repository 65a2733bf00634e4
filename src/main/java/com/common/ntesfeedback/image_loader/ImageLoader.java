package com.common.ntesfeedback.image_loader;

import android.graphics.Bitmap;

import plugin.feedback.FeedbackUtils;

/**
 * Pictures by URL: from the file cache, else downloaded into it.
 */
public class ImageLoader {

    public interface Callback {

        /**
         * On the main thread; null when the picture could not be had.
         */
        void onImageLoaded(Bitmap bitmap);
    }

    public static void load(String url, Callback callback) {
        if (FeedbackUtils.isEmpty(url)) {
            return;
        }
        Bitmap bitmap = ImageFileCache.loadBitmap(FeedbackUtils.md5Hex(url));
        if (bitmap != null) {
            callback.onImageLoaded(bitmap);
        } else {
            new ImageDownloader(url).download(callback);
        }
    }
}
