/*
 * Exercises the image and video preview screens with files placed on the test phone's storage. The
 * image test runs one session in a fixed order: share, details, then delete. Each step starts from
 * a menu item, and the shadow captures the next started activity. Delete must come last, because
 * it removes the file the details screen shows and finishes the preview. The video tests give the
 * player a surface by hand and step the main looper task by task to watch a seek. They also check
 * that a missing file or a missing path closes the screen.
 */
package com.ralrovo.phoneswitch.ui.activities.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.github.rtoshiro.view.video.FullscreenVideoView;
import com.ralrovo.phoneswitch.R;
import com.ralrovo.phoneswitch.ui.activities.detailprompt.DetailsPromptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testing.PlacedFiles;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Puts the file's path under the given extra name, with category "Images" and type 0.
     */
    private static Intent open(Class<? extends Activity> screen, String pathKey, File file) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(pathKey, file.getPath())
                .putExtra("key", "Images").putExtra("categoryType", 0);
    }

    /**
     * Presses the positive button of the newest dialog, then idles the main looper so work posted
     * by the click finishes before any assertion.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imagePreviewSharesShowsDetailsAndDeletes() throws Exception {
        File beach = PlacedFiles.image("DCIM", "beach.png", Color.BLUE);
        // The second image is never opened; only beach.png is shared, shown and deleted.
        PlacedFiles.image("DCIM", "forest.png", Color.GREEN);
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, open(ImagePreview.class, "path", beach)).setup().get();
        assertEquals("beach.png", preview.getToolbar().getTitle().toString());

        shadowOf(preview).clickMenuItem(R.id.action_share);
        // The share action starts a chooser, so the send intent is the one wrapped in its
        // EXTRA_INTENT, not the started intent itself.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI of the app's own provider authority.
        assertEquals("com.ralrovo.phoneswitch.provider", stream.getAuthority());

        shadowOf(preview).clickMenuItem(R.id.action_details);
        // The details screen is built from the intent the preview started, so it sees exactly the
        // name and path the preview put there.
        DetailsPromptActivity details = Robolectric.buildActivity(DetailsPromptActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        assertEquals("beach.png", details.getNameView().getText().toString());
        assertEquals(beach.getPath(), details.getPathView().getText().toString());
        // The OK button only closes the details screen; the preview stays open for the delete that
        // follows.
        details.getOkButton().performClick();
        assertTrue(details.isFinishing());

        shadowOf(preview).clickMenuItem(R.id.action_item);
        confirmDialog();
        assertFalse(beach.exists());
        // and its row is gone from the media store
        assertEquals(0, preview.getContentResolver().query(android.provider.MediaStore.Files.getContentUri("external"),
                null, "_data = ?", new String[]{beach.getPath()}, null).getCount());
        // After the delete, the preview sets RESULT_OK as its result before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void videoPreviewPlaysAndPauses() throws Exception {
        File clip = PlacedFiles.media("Movies", "clip.mp4", 60000);
        VideoPreview preview = Robolectric.buildActivity(VideoPreview.class, open(VideoPreview.class, "path", clip)).setup().get();
        // Idling first runs work the screen posted during setup, before the surface is created.
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView surface = findSurface(preview.getVideoView());
        // Robolectric never creates the surface by itself, so the test calls surfaceCreated
        // directly; playback is expected to be running after that call.
        preview.getVideoView().surfaceCreated(surface.getHolder());
        assertTrue(preview.isPlaying());

        preview.getPlayButton().performClick();
        assertFalse(preview.isPlaying());
        assertEquals(FullscreenVideoView.State.PAUSED, preview.getVideoView().getCurrentState());
        // From position 0, the next button is expected to move to 10000 ms and resume playback.
        preview.getNextButton().performClick();
        assertEquals(10000, preview.getPosition());
        assertTrue(preview.isPlaying());
        shadowOf(Looper.getMainLooper()).runOneTask(); // the counter sizes the seek bar
        // The start and stop touch callbacks wrap the progress change, as a user's drag on the bar
        // would call them.
        preview.onStartTrackingTouch(preview.getSeekBar());
        preview.getSeekBar().setProgress(30000);
        preview.onStopTrackingTouch(preview.getSeekBar());
        // The seek reaches the view through posted tasks. Up to 20 are run one at a time until the
        // position reads 30000, so a seek that never lands fails the assertion below instead of
        // looping forever.
        for (int i = 0; i < 20 && preview.getVideoView().getCurrentPosition() != 30000; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(30000, preview.getVideoView().getCurrentPosition());
        preview.getPlayButton().performClick();
    }

    @Test
    public void videoPreviewClosesOnAMissingFileOrPath() {
        // A path to a file that does not exist gives the "video file doesn't exist" toast and
        // finishes the screen.
        VideoPreview preview = Robolectric.buildActivity(VideoPreview.class,
                open(VideoPreview.class, "path", new File("/nowhere/gone.mp4"))).setup().get();
        assertEquals(preview.getString(R.string.video_file_doesn_t_exits), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
        // With no path extra at all the screen also finishes; no toast text is checked for this
        // case.
        preview = Robolectric.buildActivity(VideoPreview.class, new Intent(RuntimeEnvironment.getApplication(), VideoPreview.class)).setup().get();
        assertTrue(preview.isFinishing());
    }

    /**
     * Returns the first direct child that is a SurfaceView. Nested children are not searched, and
     * finding none fails the test.
     */
    private static SurfaceView findSurface(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SurfaceView) return (SurfaceView) child;
        }
        throw new AssertionError("no surface");
    }
}
