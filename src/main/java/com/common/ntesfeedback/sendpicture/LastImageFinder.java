package com.common.ntesfeedback.sendpicture;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class LastImageFinder {

    /**
     * The file of the newest picture in the device's media store, or null when there is none.
     */
    public static String getLastImage(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
