/*
 * Checks PlayerActivity and MediaDetailActivity. The player is opened on a track path and builds
 * its list from the Audios clone folder; it closes at once when the path is not in that folder.
 * The detail screen takes its media from the TransferManager singleton, not from the intent.
 */
package com.evdadex.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import app.dispatch.TransferManager;

import com.evdadex.share.R;
import com.evdadex.share.util.AppUtils;
import com.evdadex.share.util.MediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import testing.PlacedFiles;

@RunWith(RobolectricTestRunner.class)
public class PlayerAndDetailTest {

    @Test
    public void playerActivityPlaysTheChosenTrackAndSkips() throws Exception {
        String audios = AppUtils.getCloneFolder("Audios").getPath();
        File first = PlacedFiles.media(audios, "first.mp3", 90000);
        File second = PlacedFiles.media(audios, "second.mp3", 60000);
        // The modification times are set so the track order is fixed; with second.mp3 the newer
        // one, the opened first.mp3 is expected at index 1.
        first.setLastModified(1_000_000L);
        second.setLastModified(2_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("key_file_path", first.getPath());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals(1, player.currentIndex);
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("first.mp3", ((TextView) player.findViewById(R.id.arc_name)).getText().toString());

        // playButton toggles playback, so a click on a playing track pauses it.
        player.playButton.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        // repeatIcon moves to the track at index 0 and shows its name.
        player.repeatIcon.performClick();
        assertEquals(0, player.currentIndex);
        assertEquals("second.mp3", ((TextView) player.findViewById(R.id.arc_name)).getText().toString());

        // rewind_button opens a confirmation; its positive button deletes the current track,
        // second.mp3 at this point, and closes the player.
        player.findViewById(R.id.rewind_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aTrackOutsideTheAudiosFolderClosesThePlayer() throws Exception {
        // A track is placed in the Audios folder so the folder is not empty; the player still
        // closes because the opened path lies outside it.
        PlacedFiles.media(AppUtils.getCloneFolder("Audios").getPath(), "kept.mp3", 90000);
        File elsewhere = PlacedFiles.media("Music", "song.mp3", 60000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("key_file_path", elsewhere.getPath());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertTrue(player.isFinishing());
    }

    @Test
    public void mediaDetailShowsTheChosenMedia() throws Exception {
        File photo = PlacedFiles.image("Pictures", "detail.png", Color.CYAN);
        MediaData media = new MediaData();
        // The type value 1 is set as given, alongside an image path.
        media.mediaType = 1;
        media.mediaPath = photo.getPath();
        // MediaDetailActivity reads this media when it starts, so it must be stored before the
        // activity is built.
        TransferManager.instance.setMediaData(media);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaDetailActivity.class).putExtra("isTextAttached", true);
        MediaDetailActivity screen = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().get();
        assertEquals("detail.png", screen.titleView.getText().toString());
        assertTrue(screen.infoView.getText().toString().contains(photo.getPath()));
        // A tap on the detail layout closes the screen.
        screen.detailLayout.performClick();
        assertTrue(screen.isFinishing());
    }
}
