/*
 * Plays one audio track at a time from a list of local files. onCreate fills mediaFiles, with
 * durations, from the intent's MediaData list or, when that list is absent or empty, by walking
 * the Audios clone folder for names ending in a configured audio extension; files MediaPlayer
 * cannot open are dropped. The list is sorted newest first, and the entry whose path equals
 * key_file_path becomes currentIndex. playTrack drives the single shared MediaPlayer, and
 * progressUpdater reposts itself every 100 ms to refresh times, seek bar and file details until
 * the seek-bar handlers or onDestroy remove it.
 */
package com.evdadex.share.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evdadex.share.R;
import com.evdadex.share.util.AppUtils;
import com.evdadex.share.util.MediaData;
import com.evdadex.share.views.CircleImageView;
import app.dispatch.SwitchRunnable;
import kotlinx.coroutines.rx2.TimeFormatter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public final class PlayerActivity extends BaseShareActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    public TextView totalTimeView, elapsedTimeView;
    public SeekBar seekBar;
    public ImageButton playButton;
    public MediaPlayer mediaPlayer = null;
    public TimeFormatter timeFormatter;
    /**
     * Stays -1 unless onCreate finds a file whose path matches key_file_path.
     */
    public int currentIndex = -1;
    public SimpleDateFormat dateFormat;
    public String dateText;
    public ImageView repeatIcon, backgroundIcon;
    /**
     * Created on the thread that builds the activity, so progressUpdater runs on the main thread.
     */
    public final Handler handler = new Handler();
    /**
     * Candidates from the folder scan before duration probing; filled only when the intent has no
     * media list.
     */
    public ArrayList<File> audioFiles;
    public final ArrayList<File> mediaFiles = new ArrayList<>();
    /**
     * Gets one entry per file accepted by addMediaFile, in the order files are added.
     */
    public final ArrayList<Integer> durations = new ArrayList<>();

    /**
     * Sets player_icon to the album art of track i through two MediaStore queries: the music row
     * with this exact path yields album_id, and the albums table yields its album_art path. No
     * row, a null art path or any exception while setting the image all fall back to the app logo.
     */
    public final void loadAlbumArt(int i) {
        String str;
        String[] projection = {MediaStore.Audio.AudioColumns.ALBUM_ID};
        // The file path is bound as a selection argument rather than pasted into the SQL.
        String selection = "is_music=1 AND " + MediaStore.Files.FileColumns.DATA + " = ?";
        String[] selectionArgs = {((File) this.mediaFiles.get(i)).getAbsolutePath()};
        ContentResolver contentResolver = getContentResolver();
        Cursor query = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        // Marks the no-music-row case; a null str later marks a row without album art.
        String empty = "";
        if (query == null || query.getCount() <= 0) {
            if (query != null) {
                query.close();
            }
            str = empty;
        } else {
            query.moveToFirst();
            long albumId = query.getLong(query.getColumnIndexOrThrow("album_id"));
            query.close();
            // The first cursor is closed before the variable is reused for the album lookup.
            query = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"album_art"}, "_id=?", new String[]{Long.toString(albumId)}, null);
            str = null;
            if (query != null) {
                if (query.moveToFirst()) {
                    str = query.getString(0);
                }
                query.close();
            }
        }
        try {
            // Both the empty marker and null end up on the logo drawable.
            if (str != null && !str.equals(empty)) {
                ((CircleImageView) findViewById(R.id.player_icon)).setImageURI(Uri.parse(str));
            } else {
                ((CircleImageView) findViewById(R.id.player_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_logo_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("PlayerActivity.addImage " + e.getMessage());
            ((CircleImageView) findViewById(R.id.player_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_logo_color));
        }
    }

    /**
     * Accepts a path only when it is a regular file that MediaPlayer.create can open; the duration
     * in ms is read from a throwaway player. Directories are skipped silently, and files that
     * cannot be opened are only logged by path.
     */
    public final void addMediaFile(File file) {
        if (file.isFile()) {
            MediaPlayer player = MediaPlayer.create(this, Uri.fromFile(file));
            if (player != null) {
                int duration = player.getDuration();
                // The probe player is released before the next file is probed.
                player.release();
                this.mediaFiles.add(file);
                durations.add(duration);
            } else {
                Log.e("", file.toString());
            }
        }
    }

    /**
     * Reuses the one mediaPlayer: reset returns it to idle so a new data source can be set, then
     * prepare runs synchronously before start. An exception from these steps is only printed,
     * leaving the title, button and seek bar as they were.
     */
    public final void playTrack(int i) {
        // An empty list does nothing; otherwise i must be a valid index into mediaFiles.
        if (this.mediaFiles.size() > 0) {
            try {
                this.mediaPlayer.reset();
                this.mediaPlayer.setDataSource(((File) this.mediaFiles.get(i)).getAbsolutePath());
                this.mediaPlayer.prepare();
                this.mediaPlayer.start();
                setTitle(((File) this.mediaFiles.get(i)).getName());
                this.playButton.setSelected(true);
                this.seekBar.setProgress(0);
                // The seek bar holds a percentage, 0 to 100, not milliseconds.
                this.seekBar.setMax(100);
                // Starts the refresh loop that keeps the seek bar and time labels current.
                handler.postDelayed(this.progressUpdater, 100);
                loadAlbumArt(i);
                repeatIcon.setColorFilter(ContextCompat.getColor(this, R.color.linking_complete_color1), PorterDuff.Mode.SRC_IN);
                backgroundIcon.setColorFilter(ContextCompat.getColor(this, R.color.linking_complete_color1), PorterDuff.Mode.SRC_IN);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        ArrayList<File> audioFiles;

        super.onCreate(bundle);
        setContentView((int) R.layout.activity_player);
        // A present, non-empty key_media_list replaces the folder scan entirely.
        ArrayList<MediaData> mediaList = (ArrayList) getIntent().getSerializableExtra("key_media_list");
        if (mediaList == null || mediaList.isEmpty()) {
            File folder = AppUtils.getCloneFolder("Audios");
            this.audioFiles = new ArrayList<>();
            // listFiles returns null when the folder is missing or unreadable; the list then stays
            // empty and no track matches.
            File[] listFiles = folder.listFiles();
            int length;
            String[] stringArray;
            int length2;
            File child;
            String name;
            if (listFiles == null) {
                audioFiles = this.audioFiles;
            } else {
                length = listFiles.length;
                for (int i = 0; i < length; i++) {
                    child = listFiles[i];
                    if (child.isDirectory()) {
                        // Subfolders go through scanDirectory, which appends to the same
                        // audioFiles list.
                        scanDirectory(child);
                    } else if (child.length() > 0) {
                        stringArray = getResources().getStringArray(R.array.audio_formats);
                        name = child.getName().toLowerCase();
                        length2 = stringArray.length;
                        for (int i2 = 0; i2 < length2; i2++) {
                            // The lowercased name is matched against each audio_formats entry with
                            // a leading dot, so an entry mp3 would accept Song.MP3.
                            if (name.endsWith('.' + stringArray[i2])) {
                                this.audioFiles.add(child);
                            }
                        }
                    }
                }
                audioFiles = this.audioFiles;
            }
            // Each candidate is then probed by addMediaFile, which may still drop it.
            for (File audioFile : audioFiles) {
                addMediaFile(audioFile);
            }
        } else {
            for (MediaData data : mediaList) {
                addMediaFile(new File(data.mediaPath));
            }
        }
        // Newest lastModified first; see ModifiedTimeComparator.
        Collections.sort(this.mediaFiles, new ModifiedTimeComparator());
        for (File mediaFile : (ArrayList<File>) this.mediaFiles) {
            // Exact string comparison with the requested path; with no break, the last equal path
            // wins.
            if (mediaFile.getPath().equals(getIntent().getStringExtra("key_file_path"))) {
                this.currentIndex = this.mediaFiles.indexOf(mediaFile);
                System.out.println("<<<PlayerActivity.scan " + this.currentIndex + " " + mediaFile.getPath());
            }
        }
        findViewById(R.id.player_back).setOnClickListener(new PlaybackClickListener(this, 0));
        this.elapsedTimeView = findViewById(R.id.elapsed_time);
        this.totalTimeView = findViewById(R.id.total_time);
        this.seekBar = findViewById(R.id.seek_bar);
        this.playButton = findViewById(R.id.play_pause_button);
        this.repeatIcon = findViewById(R.id.repeat_icon);
        this.backgroundIcon = findViewById(R.id.background_icon);
        // Created before the finish check so that onDestroy, which releases it unconditionally,
        // always has a player.
        this.mediaPlayer = new MediaPlayer();
        // A file that is missing from the list (not in the Audios folder, empty or unplayable)
        // leaves nothing to play, so the screen closes.
        if (this.currentIndex < 0) {
            finish();
            return;
        }
        this.timeFormatter = new TimeFormatter(25);
        // Day/month/year, a bar, then hour.minute with an AM/PM marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy | HH.mm aaa");
        this.dateFormat = simpleDateFormat;
        this.dateText = simpleDateFormat.format(new Date(((File) this.mediaFiles.get(this.currentIndex)).lastModified()));
        ((TextView) findViewById(R.id.arc_name)).setText(((File) this.mediaFiles.get(this.currentIndex)).getName());
        ((TextView) findViewById(R.id.arc_date_time)).setText(this.dateText);
        ((TextView) findViewById(R.id.arc_file_size)).setText(AppUtils.INSTANCE.formatRemainingTime(this, ((Integer) this.durations.get(this.currentIndex)).intValue()) + " | " + AppUtils.INSTANCE.formatFileSize(this, ((File) this.mediaFiles.get(this.currentIndex)).length()));
        this.seekBar.setOnSeekBarChangeListener(this);
        // Listeners are attached before playTrack so the first track's end is reported.
        this.mediaPlayer.setOnCompletionListener(this);
        playTrack(this.currentIndex);
        findViewById(R.id.rewind_button).setOnClickListener(new RewindClickListener(this, 0));
        this.playButton.setOnClickListener(new PlaybackClickListener(this, 1));
        this.backgroundIcon.setOnClickListener(new RewindClickListener(this, 1));
        this.repeatIcon.setOnClickListener(new PlaybackClickListener(this, 2));
    }

    /**
     * Recursive form of onCreate's top-level loop: descends into every subdirectory and applies
     * the same non-empty and extension test, appending matches to audioFiles. A null or empty
     * listing ends that branch.
     */
    public final void scanDirectory(File file) {
        File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File child : listFiles) {
                if (child.isDirectory()) {
                    scanDirectory(child);
                } else if (child.length() > 0) {
                    for (String format : getResources().getStringArray(R.array.audio_formats)) {
                        if (child.getName().toLowerCase().endsWith('.' + format)) {
                            this.audioFiles.add(child);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts files by lastModified, newest first: compare returns 1 when the first file is older,
     * so times 100 and 200 end up ordered 200, 100.
     */
    public static final class ModifiedTimeComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object other) {
            long lastModified = ((File) obj).lastModified();
            long otherLastModified = ((File) other).lastModified();
            return lastModified < otherLastModified ? 1 : lastModified == otherLastModified ? 0 : -1;
        }
    }

    /**
     * Refresh loop: reads duration and position in ms, shows both formatted, sets the seek bar,
     * rewrites name, date and size for currentIndex, then reposts itself 100 ms later until
     * removeCallbacks stops it.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            PlayerActivity activity = PlayerActivity.this;
            long duration = (long) activity.mediaPlayer.getDuration();
            long currentPosition = (long) activity.mediaPlayer.getCurrentPosition();
            String totalText = activity.timeFormatter.format(duration);
            activity.totalTimeView.setText(totalText + "");
            String elapsedText = activity.timeFormatter.format(currentPosition);
            activity.elapsedTimeView.setText(elapsedText + "");
            int elapsedSeconds = (int) (currentPosition / 1000);
            int totalSeconds = (int) (duration / 1000);
            // Percentage from whole seconds: 45,500 ms of 180,000 ms gives 45 / 180 * 100 = 25. A
            // track under one second gives 0 / 0 = NaN, and intValue() of NaN is 0.
            activity.seekBar.setProgress(Double.valueOf(((double) ((long) elapsedSeconds)) / ((double) ((long) totalSeconds)) * 100.0d).intValue());
            activity.dateText = activity.dateFormat.format(new Date(((File) activity.mediaFiles.get(activity.currentIndex)).lastModified()));
            ((TextView) activity.findViewById(R.id.arc_name)).setText(((File) activity.mediaFiles.get(activity.currentIndex)).getName());
            ((TextView) activity.findViewById(R.id.arc_date_time)).setText(activity.dateText);
            ((TextView) activity.findViewById(R.id.arc_file_size)).setText(AppUtils.INSTANCE.formatRemainingTime(activity, ((Integer) activity.durations.get(activity.currentIndex)).intValue()) + " | " + AppUtils.INSTANCE.formatFileSize(activity, ((File) activity.mediaFiles.get(activity.currentIndex)).length()));
            activity.handler.postDelayed(this, 100);
        }
    };

    public final SwitchRunnable playerTask = new SwitchRunnable(this, 16);

    /**
     * Left empty because seeking happens only once the drag ends.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses the refresh loop so it does not move the thumb while the user drags.
        this.handler.removeCallbacks(this.progressUpdater);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Removed again before reposting so at most one copy of the loop is queued from here.
        this.handler.removeCallbacks(this.progressUpdater);
        int duration = this.mediaPlayer.getDuration();
        int progress = seekBar.getProgress();
        // Seeks in whole seconds: a duration of 185,400 ms gives 185 s; progress 50 gives 92.5,
        // truncated to 92, times 1000 = 92,000 ms.
        this.mediaPlayer.seekTo((int) (((double) ((long) (duration / 1000))) * (((double) ((long) progress)) / 100.0d)) * 1000);
        this.handler.postDelayed(this.progressUpdater, 100);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The loop is removed before release so it does not query the released player.
        this.handler.removeCallbacks(this.progressUpdater);
        this.mediaPlayer.release();
    }

    /**
     * Mirrors the title into arc_name, so playTrack's file name shows on screen.
     */
    @Override
    public final void setTitle(CharSequence charSequence) {
        super.setTitle(charSequence);
        ((TextView) findViewById(R.id.arc_name)).setText(charSequence);
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        // Only the button state is reset; playback does not move to another track.
        this.playButton.setSelected(false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Playback is paused on leaving the foreground and is not resumed automatically.
        if (this.mediaPlayer.isPlaying()) {
            MediaPlayer player = this.mediaPlayer;
            if (player != null) {
                player.pause();
                this.playButton.setSelected(false);
            }
        }
    }
}
