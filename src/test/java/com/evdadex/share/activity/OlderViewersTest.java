/*
 * Checks two viewers of files in the clone folders: ImagePriview, opened on an image path, and
 * VideoPlayer, opened on a video path. Each test reads the file name shown, presses share and
 * unwraps the send intent from the chooser. It then deletes through confirmDialog and checks that
 * the file is gone; the image test also checks the selection result sent back on a back press.
 */
package com.evdadex.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evdadex.share.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import testing.PlacedFiles;

@RunWith(RobolectricTestRunner.class)
public class OlderViewersTest {

    /**
     * Presses the positive button of the most recent AlertDialog and runs the main-thread work it
     * posts, so the delete has happened on return.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imagePriviewSharesReportsSelectionAndDeletes() throws Exception {
        File photo = PlacedFiles.image("Clone Phone/Images", "photo.png", Color.RED);
        PlacedFiles.image("Clone Phone/Images", "other.png", Color.YELLOW);
        // Picasso's provider supplies the context that Picasso.get() needs, so it is set up before
        // the screen loads the image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePriview.class)
                .putExtra("fileuri", photo.getPath()).putExtra("isSelected", true).putExtra("isCheckBoxVisibility", true);
        ImagePriview screen = Robolectric.buildActivity(ImagePriview.class, intent).setup().get();
        assertEquals("photo.png", screen.fileNameView.getText().toString());

        screen.shareButton.performClick();
        // The started activity is a chooser; the actual send intent sits inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI maps the file under the external root, with the space in the folder name
        // encoded as %20.
        assertEquals("content://com.ralrovo.phoneswitch.provider/external/Clone%20Phone/Images/photo.png", stream.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        screen.backButton.performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // A back press sets the result with the selection flag and the path, matching the
        // isSelected and fileuri extras the screen was opened with.
        assertTrue(result.getBooleanExtra("is_selected", false));
        assertEquals(photo.getPath(), result.getStringExtra("file_selected"));

        screen.deleteButton.performClick();
        confirmDialog();
        assertFalse(photo.exists());
    }

    @Test
    public void videoPlayerSharesACopyAndDeletes() throws Exception {
        File clip = PlacedFiles.media("Clone Phone/Videos", "clip.mp4", 30000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("video", clip.getPath());
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.video_title)).getText().toString());

        player.shareButton.performClick();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri copy = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ralrovo.phoneswitch.provider", copy.getAuthority());
        assertTrue(copy.getPath().endsWith("/clip.mp4"));
        // The shared URI points at a copy rather than the source; copiedPaths holds the copy's
        // path, and its length must equal the source's.
        assertTrue(new File(player.copiedPaths.get(0)).length() == clip.length());

        player.deleteButton.performClick();
        confirmDialog();
        assertFalse(clip.exists());
        // After a confirmed delete, the player closes itself.
        assertTrue(player.isFinishing());
    }
}
