/*
 * Tests each way a picture reaches the server (the last-image prompt, the album picker, the
 * camera) and the reverse path, where an agent's picture is downloaded, cached, shown and opened.
 * The three upload tests compare the bytes the stub server received with a PNG the test wrote,
 * then check the chat's last message took the server's id.
 */
package com.common.ntesfeedback.activities;

import static com.common.ntesfeedback.activities.ChatHost.row;
import static com.common.ntesfeedback.activities.ChatHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.FeedbackMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import feedbackserver.FeedbackServer;
import plugin.feedback.FeedbackUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {
    private ChatHost host;
    private File picture;
    private byte[] pictureBytes;

    @Before
    public void setUp() throws Exception {
        host = new ChatHost();
        picture = new File(host.app.getFilesDir(), "last.png");
        writePicture(picture);
        // Read back from disk, so comparisons use the exact encoded bytes.
        pictureBytes = Files.readAllBytes(picture.toPath());
        // Each media store query now answers one row holding this path, so the picture the screen
        // finds is this file.
        ChatHost.Provider.row = new Object[] { picture.getPath() };
        Robolectric.setupContentProvider(ChatHost.Provider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each must stop it.
        host.server.stop();
    }

    private static void writePicture(File file) throws Exception {
        // 40 by 30 red; the 40 is checked after the download.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * The server must hold exactly one message for this device with these bytes; the screen's last
     * message, once its status reaches 2, must carry that message's id.
     */
    private void assertUploaded(ServiceActivity activity, byte[] bytes) {
        waitFor(() -> host.server.conversation(host.device).size() == 1);
        FeedbackServer.Message received = host.server.conversation(host.device).get(0);
        assertArrayEquals(bytes, received.image);
        FeedbackMessage sent = activity.messages.get(activity.messages.size() - 1);
        waitFor(() -> sent.getSendStatus() == 2);
        assertEquals(received.id, sent.getMsgId());
    }

    /** Opens the picture sheet through the last-image prompt's 选择其他. */
    private View openSheet(ServiceActivity activity) {
        activity.findViewById(R.id.send_picture_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the posted work so the sheet is showing before it is taken as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void lastImagePromptConfirmUploadsThatPicture() {
        ServiceActivity activity = host.open();
        activity.findViewById(R.id.send_picture_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertUploaded(activity, pictureBytes);
    }

    @Test
    public void albumPickIsUploaded() {
        ServiceActivity activity = host.open();
        openSheet(activity).findViewById(R.id.tv_album).performClick();
        // The intent the screen started must open AllImageActivity; the picker is built from it so
        // its extras arrive.
        Intent album = shadowOf(host.app).getNextStartedActivity();
        assertEquals(AllImageActivity.class.getName(), album.getComponent().getClassName());

        AllImageActivity picker = Robolectric.buildActivity(AllImageActivity.class, album).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        // Selects the first cell, the provider's one picture, then sends the selection.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(R.id.btn_send_pictures).performClick();

        assertTrue(picker.isFinishing());
        assertUploaded(activity, pictureBytes);
    }

    @Test
    public void cameraResultIsUploadedAlsoToRecreatedScreen() throws Exception {
        // Kept so the screen can be recreated later.
        ActivityController<ServiceActivity> screen = Robolectric.buildActivity(ServiceActivity.class).setup();
        openSheet(screen.get()).findViewById(R.id.tv_camera).performClick();
        Intent capture = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // No camera app runs: the test writes a picture to the output path the capture intent
        // names.
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePicture(shot);
        // The screen is recreated while the camera app is in front.
        ServiceActivity activity = screen.recreate().get();
        waitFor(() -> activity.faqInfo != null);
        // The result goes to the new instance, which must upload a shot requested by the old one.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertUploaded(activity, Files.readAllBytes(shot.toPath()));
    }

    @Test
    public void agentPictureIsDownloadedShownAndOpensFullScreen() {
        ServiceActivity activity = host.open();
        ((android.widget.EditText) activity.findViewById(R.id.edit_content)).setText("发张图");
        // A text from the user opens the conversation, so the agent's reply is its second entry.
        activity.findViewById(R.id.btn_send).performClick();
        waitFor(() -> host.server.conversation(host.device).size() == 1);
        host.server.replyPicture(host.device, "看图", pictureBytes);

        // Binding the reply's row starts the download; the row bound after it shows the picture.
        waitFor(() -> row(activity, activity.messages.size() - 1) != null
                && activity.messages.get(activity.messages.size() - 1).getImage() != null);
        int position = activity.messages.size() - 1;
        List<FeedbackServer.Message> conversation = host.server.conversation(host.device);
        String url = activity.messages.get(position).getImageUrl();
        // The cache file is named by the MD5 hex of the picture URL, under feedback_images in the
        // cache directory.
        assertTrue(new File(host.app.getCacheDir(), "feedback_images/" + FeedbackUtils.md5Hex(url)).exists());
        assertEquals(conversation.get(1).id, activity.messages.get(position).getMsgId());

        ImageView image = (ImageView) row(activity, position).findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Width 40 matches the written picture, showing the row holds the decoded download.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertNotNull(shadowOf(host.app).getLatestPopupWindow());

        // The row recycled for a reply whose picture is not loaded yet drops this picture.
        FeedbackMessage pending = new FeedbackMessage();
        // A different URL has no cache file, so its picture is not loaded.
        pending.setImageUrl(url + "?missing");
        activity.messages.add(pending);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The reply's row is passed back as convertView, so the adapter rebinds a used row.
        image = (ImageView) activity.adapter.getView(position + 1, row(activity, position), list).findViewById(R.id.image);
        assertNull(image.getDrawable());
        // performClick returns false when no click listener is set, so the tap is off for this
        // row.
        assertFalse(image.performClick());
    }
}
