/*
 * Drives the audio preview screen under Robolectric. One test opens it on a placed song, toggles
 * playback with the play button, and deletes the file through the menu and its confirmation
 * dialog. The other opens it with no path and expects a toast and the screen finishing. open
 * builds the starting intent, and confirmDialog presses the positive button of the newest dialog,
 * so it only works after the menu click that raised that dialog.
 */
package com.ralrovo.phoneswitch.ui.activities.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.ralrovo.phoneswitch.R;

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
public class AudioPreviewTest {

    /**
     * Puts the file's path under the extra name the caller gives ("FilePath" for this screen),
     * with category "Music" and type 0.
     */
    private static Intent open(Class<? extends Activity> screen, String pathKey, File file) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(pathKey, file.getPath())
                .putExtra("key", "Music").putExtra("categoryType", 0);
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work started by the click may be posted, so the main looper is idled to run it before
        // the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void audioPreviewPlaysPausesAndDeletes() throws Exception {
        File song = PlacedFiles.media("Music", "song.mp3", 120000);
        AudioPreview preview = Robolectric.buildActivity(AudioPreview.class, open(AudioPreview.class, "FilePath", song)).setup().get();
        // Playback is already running once setup() returns, so the first click pauses it and the
        // second resumes it.
        assertTrue(preview.getMediaPlayer().isPlaying());
        preview.getPlayButton().performClick();
        assertFalse(preview.getMediaPlayer().isPlaying());
        preview.getPlayButton().performClick();
        assertTrue(preview.getMediaPlayer().isPlaying());

        shadowOf(preview).clickMenuItem(R.id.preview_audio_delete);
        confirmDialog();
        // Confirming the dialog removes the song from disk and finishes the screen.
        assertFalse(song.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void audioPreviewClosesWithoutAPath() {
        AudioPreview preview = Robolectric.buildActivity(AudioPreview.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPreview.class)).setup().get();
        // With no path extra, the screen shows the "file doesn't exist" toast and finishes at
        // once.
        assertEquals(preview.getString(R.string.label_file_doesnt_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }
}
