/*
 * Fetches a picture's bytes from its URL on a small shared pool, writes them to ImageFileCache
 * under the MD5 of the URL, and decodes them back from that file. The Bitmap is then passed to the
 * callback that download was given. download must set the callback before execute, because
 * onPostExecute uses it.
 */
package com.common.ntesfeedback.image_loader;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import plugin.feedback.BaseTask;
import plugin.feedback.FeedbackUtils;
import plugin.feedback.TaskThreadFactory;

/**
 * Downloads one picture into the file cache, then hands it to the callback on the main thread.
 */
public class ImageDownloader extends BaseTask {
    /**
     * One pool for all downloads, with two core and two maximum threads and an unbounded queue, so
     * no more than two pictures download at once and the rest wait.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new TaskThreadFactory());

    private final String url;
    private ImageLoader.Callback callback;

    public ImageDownloader(String url) {
        this.url = url;
    }

    public void download(ImageLoader.Callback callback) {
        this.callback = callback;
        execute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The same key ImageLoader uses for its cache lookup, so a later load of this URL finds
        // the file.
        String md5 = FeedbackUtils.md5Hex(url);
        try {
            InputStream in = new URL(url).openStream();
            byte[] data = FeedbackUtils.readStream(in);
            in.close();
            if (data != null) {
                ImageFileCache.save(md5, data);
            }
        } catch (Exception e) {
            // Any failure, whether in the connection, the read or the write, reaches the callback
            // as a null picture.
            return null;
        }
        // Reading back from the file sends the picture through PictureCache.decodeBitmap's
        // downsampling. If readStream returned null and no file exists, the result is null.
        return ImageFileCache.loadBitmap(md5);
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onImageLoaded((Bitmap) result);
    }

    @Override
    protected ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
