package com.common.ntesfeedback.sendpicture;

/**
 * The chat screen, as the album sees it.
 */
public interface PictureSendListener {

    void onPictureAdded(String path);

    void onPictureCountChanged(int count);

    /**
     * Sends every picture in PictureCache.previewList, then empties it.
     */
    void sendPreviewPictures();
}
