/*
 * Plays one video from the launching intent in a FullscreenVideoLayout and offers share, delete
 * and a selection checkbox whose state goes back to the caller on back. Sharing copies the video
 * into a folder on external storage, records copied paths while collecting is true, and sends a
 * FileProvider content URI through a chooser. onResume turns collecting off and restarts playback,
 * and onDestroy wipes the copy folder recursively. Deletion is confirmed through an AlertDialog
 * whose buttons use DeleteFileClickListener and CancelClickListener.
 */
package com.evdadex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.evdadex.share.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VideoPlayer extends BaseShareActivity {
    public FullscreenVideoLayout videoLayout;
    public LinearLayout shareButton,deleteButton;
    /**
     * True from a share tap until the next onResume; while true, copyFile appends target paths to
     * copiedPaths.
     */
    public boolean collecting = false;
    public Uri videoUri;
    /**
     * Paths written by copyFile while collecting; share sends the first entry, and onDestroy
     * clears the list.
     */
    public ArrayList<String> copiedPaths;
    /**
     * copyDirPath is the share copy folder, fixed in onCreate from the last value written to
     * targetPath.
     */
    public String copyDirPath,targetPath;
    public File targetDir,tempFile;
    /**
     * Month abbreviation, day and year, then two spaces and 12-hour time with an AM/PM marker;
     * used for the timedate extra.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
    public String timeDate;
    public CheckBox selectedCheckBox;
    public TextView dateText;

    public VideoPlayer() {
    }

    /**
     * Returns the checkbox state and the video's path under is_selected and file_selected with
     * RESULT_OK; relies on selectedCheckBox and videoUri having been set in onCreate.
     */
    @Override
    public final void handleBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("is_selected", selectedCheckBox.isChecked());
        returnIntent.putExtra("file_selected", videoUri.getPath());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }


    /**
     * Deletes a file or a whole directory tree; returns true only if everything was removed.
     */
    public static boolean deleteRecursively(File target) {
        System.out.println("");
        // A null or missing target returns false, so deleting an absent folder reports failure.
        if (target == null || !target.exists()) {
            return false;
        }

        boolean deleted = true;

        if (target.isDirectory()) {
            // Children are deleted before the directory itself because delete() removes only empty
            // directories; &= keeps deleting after a failure, but the result stays false.
            for (File file : target.listFiles()) {
                deleted &= deleteRecursively(file);
            }
            deleted &= target.delete();
        } else if (target.isFile()) {
            // A path that exists but is neither a directory nor a plain file keeps deleted true
            // without deleting anything.
            deleted = target.delete();
        }

        return deleted;

    }

    /**
     * Copies one file through FileChannel.transferFrom, creating missing parent folders and
     * overwriting an existing target.
     */
    public final void copyFile(File source, File target) throws IOException {
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }

        System.out.println("MY LOG CHECK 01");
        if (collecting) {
            this.copiedPaths.add(target.getPath());
        }

        if (!target.exists()) {
            target.createNewFile();
            System.out.println("MY LOG CHECK 02 ggfahsdgfahj " + target.getPath());
            if (collecting) {
                this.copiedPaths.add(target.getPath());
            }
        } else {
            System.out.println("MY LOG CHECK override");
        }


        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            System.out.println("MY LOG CHECK 03");
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(target).getChannel();
            // Copies from position 0 in one transferFrom call, using the input channel's size as
            // the byte count.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Runs even when the copy throws, so both channels are closed; closing a stream's
            // channel also closes that stream.
            if (inChannel != null) {
                inChannel.close();
                System.out.println("MY LOG CHECK 04");
            }
            if (outChannel != null) {
                System.out.println("MY LOG CHECK 05");
                outChannel.close();
            }
        }
    }

    /**
     * Copies sourcePath into destinationPath under its own name, recursing into folders, e.g.
     * /a/v.mp4 into /d gives /d/v.mp4, and folder /a/f holding x gives /d/f/x; an empty folder
     * produces nothing, since folders are only created as parents of copied files.
     */
    public final void copyRecursively(String sourcePath, String destinationPath) {
        try {
            File source = new File(sourcePath);
            File target = new File(destinationPath, source.getName());

            if (source.isDirectory()) {
                String[] children = source.list();
                for (String child : children) {
                    String sourceChild = new File(source, child).getPath();
                    String destinationChild = target.getPath();
                    copyRecursively(sourceChild, destinationChild);
                    System.out.println("my video dir if " + sourceChild + " " + destinationChild);
                }
            } else {
                copyFile(source, target);
                System.out.println("my video dir else " + source.getPath() + " " + target.getPath());
            }

        } catch (Exception ex) {
            // Any failure, such as a directory whose list() returns null, is printed and
            // swallowed, so the caller cannot tell a partial copy from a full one.
            System.out.println("qsdafqhakj " + ex);
            ex.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The same video extra is parsed as a URI here and used as a file path for the title
        // below; a missing extra makes Uri.parse throw.
        videoUri = Uri.parse(intent.getStringExtra("video"));
        boolean view_files = intent.getExtras().getBoolean("boolean_videogallery");
        copiedPaths = new ArrayList<>();
        timeDate = intent.getStringExtra("timedate");

        // A URI equal to "0" finishes the activity, but finish() does not return, so the rest of
        // onCreate still runs.
        if (String.valueOf(videoUri).equalsIgnoreCase("0")) {
            finish();
        }
        setContentView(R.layout.activity_videoplay);
        Toolbar toolbar = findViewById(R.id.share_send_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_video_preview));
        toolbar.setTitleTextColor(Color.WHITE);
        dateText = findViewById(R.id.fragment_applst_date_text);

        setSupportActionBar(toolbar);
        ImageView backIcon = findViewById(R.id.share_send_activity_back_button);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPressed();
            }
        });
        File file = new File(intent.getStringExtra("video"));
        TextView video_title = findViewById(R.id.video_title);
        video_title.setText(file.getName());
        this.videoLayout = findViewById(R.id.videoview);
        // A second, detached player layout is built here but never attached
        FullscreenVideoLayout detachedLayout = new FullscreenVideoLayout(this);
        this.videoLayout.setActivity(VideoPlayer.this);
        // Two passes each build a folder under Livideo on external storage and scan it; the second
        // pass, whose folder name starts with a dot, runs last, so its path is the one left in
        // targetPath and tempFile.
        File videoRoot = new File(Environment.getExternalStorageDirectory(), "/Livideo/");
        if (videoRoot.exists()) {
            File targetWhatsapp = new File(videoRoot, "WhatsApp story livideo/");
            String path = targetWhatsapp.getAbsolutePath();
            targetPath = path;
            tempFile = targetWhatsapp;
            File targetLocation = targetWhatsapp.getParentFile();
            targetLocation.mkdirs();
            // Asks the media scanner to index the path as video/mp4, with MediaScanListener
            // receiving the result; the second pass uses MediaScanCompletedListener instead.
            MediaScannerConnection.scanFile(this, new String[]{path}, new String[]{"video/mp4"}, new MediaScanListener(this));

        } else {
            videoRoot.mkdir();
            File targetWhatsapp = new File(videoRoot, "WhatsApp story livideo/");
            String path = targetWhatsapp.getAbsolutePath();
            targetPath = path;
            tempFile = targetWhatsapp;

            System.out.println("my file saved path " + path);
            MediaScannerConnection.scanFile(this, new String[]{path}, new String[]{"video/mp4"}, new MediaScanListener(this));
        }
        File videoRoot1 = new File(Environment.getExternalStorageDirectory(), "/Livideo/");
        if (videoRoot1.exists()) {
            File targetWhatsapp = new File(videoRoot1, ".WhatsApp story livideo/");
            String path = targetWhatsapp.getAbsolutePath();
            targetPath = path;
            tempFile = targetWhatsapp;
            File targetLocation = targetWhatsapp.getParentFile();
            targetLocation.mkdirs();
            MediaScannerConnection.scanFile(this, new String[]{path}, new String[]{"video/mp4"}, new MediaScanCompletedListener(this));

        } else {
            File targetLocation = videoRoot1;
            targetLocation.mkdir();
            File targetWhatsapp = new File(videoRoot1, ".WhatsApp story livideo/");
            String path = targetWhatsapp.getAbsolutePath();
            targetPath = path;
            tempFile = targetWhatsapp;

            System.out.println("my file saved path " + path);
            MediaScannerConnection.scanFile(this, new String[]{path}, new String[]{"video/mp4"}, new MediaScanCompletedListener(this));
        }


        // copyDirPath gets the dot-prefixed folder, so shared copies land there and onDestroy
        // deletes that whole folder.
        copyDirPath = targetPath;

        SeekBar mediaSeekBar = findViewById(R.id.mediacontroller_progress1);
        LinearLayout linearLayout2 = findViewById(R.id.bottombar2);
        ImageButton imageButton = findViewById(R.id.imageButton4);
        ImageButton imageButton2 = findViewById(R.id.imageButton5);
        TextView time = findViewById(R.id.mediacontroller_time_current);
        TextView timeLeft = findViewById(R.id.exo_duration);
        shareButton = findViewById(R.id.videoshare);
        deleteButton = findViewById(R.id.videodelete);
        selectedCheckBox = findViewById(R.id.fragment_applst_check);
        // The checkbox starts checked when the caller passes isSelected as true; handleBackPressed
        // returns its state.
        if (intent.getExtras().getBoolean("isSelected")) {
            selectedCheckBox.setChecked(true);
        }

        // Reset the player before loading the new video
        Log.d("FullscreenVideoLayout", "reset");
        Log.d("FullscreenVideoView", "reset");
        videoLayout.reset();
        Uri videoUri = this.videoUri;
        try {

            Log.d("VideoActivity", "Test onUriPlayingMode.." + videoUri);
             videoLayout.setVideoURI(videoUri);
            videoLayout.setShouldAutoplay(true);

        } catch (IOException e) {
            // A failure loading the URI is only logged, leaving the activity open with no video
            // loaded.
            Log.d("VideoActivity", "Hello onCreate catch " + e.getMessage());
            e.printStackTrace();
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // collecting is switched on before copying so that copyFile records paths;
                // onResume switches it off again after the chooser returns.
                VideoPlayer.this.collecting = true;
                VideoPlayer.this.videoLayout.pause();
                if (VideoPlayer.this.videoUri != null && VideoPlayer.this.copyDirPath != null) {
                    Uri shareUri = null;
                    VideoPlayer.this.copyRecursively(VideoPlayer.this.videoUri.getPath(), VideoPlayer.this.copyDirPath);
                    // Shares the first recorded path, which for a single video is its copy, e.g.
                    // copyDirPath/v.mp4, through the FileProvider authority formed from the
                    // package name plus .provider.
                    if (VideoPlayer.this.copiedPaths != null) {
                        Log.d("VideoActivity", "Hello onClick  " + VideoPlayer.this.copiedPaths.size());
                        shareUri = FileProvider.getUriForFile(VideoPlayer.this, getPackageName() + ".provider", new File(VideoPlayer.this.copiedPaths.get(0)));
                        Intent shareVidIntent = new Intent("android.intent.action.SEND");
                        shareVidIntent.setType("text/plain");
                        shareVidIntent.putExtra("android.intent.extra.TEXT", VideoPlayer.this.getString(R.string.invitation) + " https://play.google.com/store/apps/details?id=" + VideoPlayer.this.getPackageName());
                        shareVidIntent.setType("video/*");
                        shareVidIntent.putExtra("android.intent.extra.STREAM", shareUri);
                        shareVidIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        kotlinx.coroutines.rx2.c_2.y();
                        VideoPlayer.this.startActivity(Intent.createChooser(shareVidIntent, VideoPlayer.this.getString(R.string.share)));
                    }
                }
            }
        });
        // timedate is parsed as a double of milliseconds and formatted; a non-numeric value throws
        // NumberFormatException.
        if (timeDate != null) {
            double timeDateNew = Double.parseDouble(timeDate);
            dateText.setText(TIMESTAMP_FORMAT.format(timeDateNew));
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                System.out.println("my uri is here delete " + VideoPlayer.this.videoUri);
                VideoPlayer.this.videoLayout.pause();
                VideoPlayer.this.showDeleteDialog();
            }
        });
    }



    /**
     * Builds a yes/no confirmation dialog; yes goes to DeleteFileClickListener and no to
     * CancelClickListener, both given this activity.
     */
    private void showDeleteDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.action_delete));
        alertDialogBuilder.setMessage(getResources().getString(R.string.app_uninstall))
                .setPositiveButton(getResources().getString(R.string.yes), new DeleteFileClickListener(this))
                .setNegativeButton(getResources().getString(android.R.string.no), new CancelClickListener(this));
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the whole share copy folder, not only the files in copiedPaths, so anything left
        // there from earlier sessions goes too.
        if (this.copyDirPath != null) {
            deleteRecursively(new File(this.copyDirPath));
            Log.d("VideoActivity", "Hello onDestroy copy path " + this.copiedPaths.size());
        }
        this.copiedPaths.clear();
        Log.d("VideoActivity", "Hello onDestroy  " + this.copiedPaths.size());
    }

    @Override
    public final void onPause() {
        super.onPause();
        System.out.println("on pause");
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        System.out.println("on restart");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clears collecting so later copies are not recorded, and restarts playback, including on
        // return from the share chooser.
        this.collecting = false;
        System.out.println("on resume");
        System.out.println("on resume my uri is here delete " + VideoPlayer.this.videoUri);
        videoLayout.start();

    }


}
