package plugin.feedback;

import android.graphics.Bitmap;

import com.common.ntesfeedback.image_loader.ImageLoader;

/**
 * Shows the user's head picture in the row it was loaded for.
 */
class HeadImageCallback implements ImageLoader.Callback {
    final MessageAdapter adapter;
    final ViewHolder holder;

    HeadImageCallback(MessageAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            holder.headImg.setImageBitmap(bitmap);
        }
    }
}
