package plugin.feedback;

import android.graphics.Bitmap;

import com.common.ntesfeedback.image_loader.ImageLoader;

/**
 * A reply's picture is in the file cache now: the rows are bound again and show it.
 */
class ImageLoadCallback implements ImageLoader.Callback {
    final MessageAdapter adapter;

    ImageLoadCallback(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
