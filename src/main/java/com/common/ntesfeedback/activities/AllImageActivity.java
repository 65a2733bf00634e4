/*
 * Shows the device's pictures newest first in a grid and lets the user pick and unpick them by
 * tapping. When the send button is pressed, the picks go to the chat screen and the screen closes.
 * onCreate loads every picture path once, and the grid adapter draws from that list. The picked
 * list is shared by the adapter, which draws a frame on each pick, by onItemClick, which toggles
 * picks, and by onClick, which appends them to PictureCache.previewList before asking the poller
 * to flush pictures.
 */
package com.common.ntesfeedback.activities;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.sendpicture.PictureCache;

import java.util.ArrayList;

import plugin.feedback.FeedbackUtils;

/**
 * The album: the device's pictures, newest first. Taps pick and unpick them; 发送 hands the picks
 * to the chat screen through the poller's picture listener and closes.
 */
public class AllImageActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Picture paths in the media store's DATE_ADDED descending order, so the index of a path is
     * its grid position and its adapter item id.
     */
    private final ArrayList<String> paths = new ArrayList<String>();
    /**
     * Picked paths in the order they were tapped; the toggle in onItemClick keeps each path in it
     * at most once.
     */
    private final ArrayList<String> picked = new ArrayList<String>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_image);
        // Only the DATA column, which holds file paths, is read; a null cursor leaves the list
        // empty and the grid blank.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view already has its layout params, scale type and padding, so those
                // are only set on a newly made view; the picture and frame are set every time.
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(AllImageActivity.this);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            FeedbackUtils.dipToPx(AllImageActivity.this, 100)));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    int border = FeedbackUtils.dipToPx(AllImageActivity.this, 4);
                    view.setPadding(border, border, border, border);
                }
                String path = paths.get(position);
                // PictureCache.getBitmap decodes each file once and keeps it, so scrolling back
                // does not decode again; a file that fails to decode gives null and an empty cell.
                view.setImageBitmap(PictureCache.getBitmap(path));
                // A picked picture gets a red frame.
                view.setBackgroundColor(picked.contains(path) ? Color.rgb(0xE8, 0x4C, 0x3D) : Color.TRANSPARENT);
                return view;
            }
        };
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        findViewById(R.id.btn_send_pictures).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        // remove returns true if the path was picked, which unpicks it; otherwise the path is
        // added. For example, tapping A gives [A], tapping B gives [A, B], and tapping A again
        // gives [B].
        if (!picked.remove(path)) {
            picked.add(path);
        }
        // Redraws the grid so that each cell's frame matches the new pick state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The picks must be in previewList before flushPictures runs so that the chat screen can
        // find them.
        PictureCache.previewList.addAll(picked);
        FeedbackPoller.getInstance().flushPictures();
        finish();
    }
}
