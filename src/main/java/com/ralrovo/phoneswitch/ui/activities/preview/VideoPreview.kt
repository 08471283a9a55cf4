/*
 * Plays a local video whose path arrives in the launching intent, with a play/pause toggle,
 * 10-second skips, a seek bar that tracks playback, and a toolbar menu for file info, sharing and
 * deletion. onCreate calls setUI, which must run first because every view field is lateinit. setUI
 * reads the extras, checks the file and wires the listeners. The controls, the seek bar and the
 * lifecycle callbacks share two fields, isPlaying and position. Each writes position before
 * calling resumeMedia or startCounter, which seek to it. A self-reposting runnable on the main
 * handler copies the player's place into the seek bar until stopCounter removes it.
 */
package com.ralrovo.phoneswitch.ui.activities.preview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import app.listeners.DeleteConfirmListener2
import app.listeners.DismissClickListener
import app.listeners.VideoCompletionListener
import app.listeners.VideoErrorListener
import app.listeners.VideoPreparedListener
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.customviews.CustomFullScreenVideoLayout
import com.ralrovo.phoneswitch.ui.activities.BasePermissionActivity
import com.ralrovo.phoneswitch.ui.activities.detailprompt.DetailsPromptActivity
import com.evdadex.share.util.FileUtils
import java.io.File

/**
 * Implements the seek bar, click and touch listener interfaces so setUI can register the activity
 * itself on the buttons, the video view and the seek bar; the MediaPlayer callbacks here are
 * separate from the listener objects setUI installs on the video view.
 */
class VideoPreview : BasePermissionActivity(), SeekBar.OnSeekBarChangeListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnTouchListener, View.OnClickListener {

    lateinit var toolbar: Toolbar
    lateinit var videoView: CustomFullScreenVideoLayout
    lateinit var playButton: ImageView
    lateinit var previousButton: ImageView
    lateinit var nextButton: ImageView
    lateinit var seekBar: SeekBar
    lateinit var mediaActionsLayout: RelativeLayout

    /**
     * Stored playback place in milliseconds; pausing, skipping, releasing the seek bar and onPause
     * write it, and resumeMedia, startCounter and onResume seek to it.
     */
    var position: Int = 0
    /**
     * Set by resumeMedia and cleared by pauseMedia; onPause leaves it true, which is how onResume
     * knows to restart playback.
     */
    var isPlaying = false
    lateinit var file: File
    var path: String? = null
    var key: String? = null
    var filePosition: Int? = 0
    var categoryType: Int? = 0
    var folderPosition: Int? = 0
    var isSingleSharing: Boolean = false
    val logTag = "VideoPlayerTest"
    /**
     * Created during construction, so it posts to the main thread's looper, where the views live.
     */
    val handler = Handler()

    /**
     * Each run reads progress and max from the video view and then posts itself again with no
     * delay, so it repeats on every pass of the main loop until stopCounter removes it.
     */
    val counterRunnable = object : Runnable {
        override fun run() {
            seekBar.progress = videoView.currentPosition
            seekBar.max = videoView.duration
            // Replaces the completion listener set in setUI, which was built with 0, with one
            // built with 1, and does so on every pass.
            videoView.setOnCompletionListener(VideoCompletionListener(this@VideoPreview, 1))
            handler.post(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_color)
        setContentView(R.layout.activity_video_preview)

        setUI()
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }
        menuInflater.inflate(R.menu.file_preview_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Delete is always hidden for single sharing; otherwise it shows only when cachedValue equals
     * ZERO_VALUE, read after loadSelectedValue has run.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        loadSelectedValue()
        if (isSingleSharing) {
            menu?.findItem(R.id.menu_file_delete)?.isVisible = false
        } else {
            menu?.findItem(R.id.menu_file_delete)?.isVisible = cachedValue == ZERO_VALUE
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.menu_file_info -> {
                startActivity(
                    Intent(this, DetailsPromptActivity::class.java).putExtra("name", file.name)
                        .putExtra("size", FileUtils.formatFileSize(file.length()))
                        .putExtra("path", file.path)
                )
            }

            item.itemId == R.id.menu_file_share -> {
                // With no path, the share item does nothing.
                path?.let {
                    // From API 24 the file is shared as a FileProvider content URI. The authority
                    // string must match the provider declared in the manifest. Older versions pass
                    // a file Uri built from the path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareFile(this, FileProvider.getUriForFile(this, "com.ralrovo.phoneswitch.provider", File(it)))
                    } else {
                        shareFile(this, Uri.fromFile(File(it)))
                    }
                }
            }

            item.itemId == R.id.menu_file_delete -> {
                // The dialog appears only when path, key, categoryType and folderPosition are all
                // non-null; only the path is handed to the confirm listener.
                path?.let {
                    key?.let { k ->
                        categoryType?.let { ct ->
                            folderPosition?.let { fp ->
                                AlertDialog.Builder(this, R.style.my_dialog).apply {
                                    setTitle(resources.getString(R.string.delete))
                                    setMessage(resources.getString(R.string.are_you_sure_you_want_to_delete))
                                    setPositiveButton(
                                        resources.getString(R.string.yes),
                                        DeleteConfirmListener2(this@VideoPreview, it, 1)
                                    )
                                    setNegativeButton(
                                        resources.getString(android.R.string.no),
                                        DismissClickListener(1)
                                    )
                                }.create().show()
                            }
                        }
                    }
                }
            }

            item.itemId == android.R.id.home -> {
                finish()
            }
        }
        // Every branch falls through to the base handler, whose result is returned for handled
        // items too.
        return super.onOptionsItemSelected(item)
    }

    /* Video preview screen.
     * setUI handles 1> toolbar 2> video playing 3> play, pause, forward, backward */
    private fun setUI() {
        // Views are looked up before anything else because all later methods read these lateinit
        // fields.
        toolbar = findViewById(R.id.preview_toolbar)

        videoView = findViewById(R.id.video_view)
        playButton = findViewById(R.id.button_play)
        previousButton = findViewById(R.id.button_previous)  //actually this button is for
        // -- 10 sec ie each time user click on it it will move 10 sec backward
        nextButton = findViewById(R.id.button_next)     //actually this button is for
        // -- 10 sec ie each time user click on it it will move 10 sec forward
        seekBar = findViewById(R.id.seek)
        mediaActionsLayout = findViewById(R.id.media_actions_layout)


        // reading the values passed in the intent
        intent?.let {
            // Missing int extras fall back to 0 and missing strings to null; a null path makes the
            // activity finish further below.
            path = it.getStringExtra("path")
            categoryType = it.getIntExtra("categoryType", 0)
            key = it.getStringExtra("key")
            folderPosition = it.getIntExtra("folderPositition", 0)
            filePosition = it.getIntExtra("filePositition", 0)
            isSingleSharing = it.getBooleanExtra("is_single_sharing", false)
        }

        // file is initialized only when a path is present; the info menu item reads it.
        path?.let {
            file = File(it)
            toolbar.title = file.name
        }

        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }

        // The outer try covers wiring the listeners and the inner one covers setting up the
        // player; a failure in either shows an error toast and finishes the activity.
        try {
            videoView.setActivity(this)

            CustomFullScreenVideoLayout(this)

            playButton.setOnClickListener(this)
            previousButton.setOnClickListener(this)
            nextButton.setOnClickListener(this)

            videoView.setOnTouchListener(this)

            seekBar.setOnSeekBarChangeListener(this)

            path?.let {
                val videoFile = File(it)
                if (videoFile.exists()) {
                    try { // playing the video

                        videoView.setOnErrorListener(VideoErrorListener(this))

                        // Built with 0 here; once the counter runs, counterRunnable swaps in a
                        // listener built with 1.
                        videoView.setOnCompletionListener(VideoCompletionListener(this, 0))
                        videoView.setOnPreparedListener(VideoPreparedListener(this))

                        // The path string is parsed as a Uri directly, without a scheme being
                        // added.
                        videoView.setVideoURI(Uri.parse(it))

                        videoView.setShouldAutoplay(true)
                    } catch (e: Exception) {
                        Log.e(logTag, "Error setting up video: ${e.message}", e)
                        Toast.makeText(
                            this,
                            getString(R.string.error_while_playing_video),
                            Toast.LENGTH_LONG
                        ).show()
                        finish()
                    }
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.video_file_doesn_t_exits),
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }

            } ?: run {
                // Reached when the intent carried no path.
                Toast.makeText(this, getString(R.string.video_file_doesn_t_exits), Toast.LENGTH_LONG)
                    .show()
                finish()
            }
        } catch (e: Exception) {
            Log.e(logTag, "Error in setUI: ${e.message}", e)
            Toast.makeText(this, getString(R.string.error_while_playing_video), Toast.LENGTH_LONG)
                .show()
            finish()
        }
    }
    // Move 10 second forward in video player
    fun skipForward() {
        // Clamps at the end: with current 55000 and duration 60000, newPosition is min(60000,
        // 65000) = 60000.
        try {
            val current = videoView.currentPosition
            val duration = videoView.duration
            val newPosition = minOf(duration, current + 10000) // Move 10 seconds forward
            videoView.seekTo(newPosition)
            position = newPosition
            // A paused video is started at the new place; resumeMedia seeks to position again
            // before starting.
            if (!isPlaying) {
                resumeMedia()
            }
        } catch (e: Exception) {
            Log.e(logTag, "Error in move10secForward: ${e.message}", e)
        }
    }
    // Move 10 second backward in video player
    fun skipBackward() {
        try {
            val current = videoView.currentPosition
            // Clamps at the start: from 4000 the result is max(0, -6000) = 0.
            val newPosition = maxOf(0, current - 10000) // Move 10 seconds backward
            videoView.seekTo(newPosition)
            position = newPosition
            if (!isPlaying) {
                resumeMedia()
            }
        } catch (e: Exception) {
            Log.e(logTag, "Error in move10secBackward: ${e.message}", e)
        }
    }
// pause video
    fun pauseMedia() {
        // Saves the current place before pausing so the next resumeMedia returns to it, and stops
        // the counter so the seek bar stops moving.
        try {
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_pasue))
            isPlaying = false
            position = videoView.currentPosition
            videoView.pause()
            stopCounter()
        } catch (e: Exception) {
            Log.e(logTag, "Error in pauseMedia: ${e.message}", e)
        }
    }
// play video
    fun resumeMedia() {
        try {
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_play))
            isPlaying = true

            // Ensure we're at the right position
            if (position > 0) {
                // Only a position above 0 seeks here, but startCounter then seeks to position in
                // every case, so position 0 still rewinds to the start.
                videoView.seekTo(position)
            }

            videoView.start()
            startCounter()
        } catch (e: Exception) {
            Log.e(logTag, "Error in resumeMedia: ${e.message}", e)
            Toast.makeText(
                this,
                getString(R.string.error_while_playing_video),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun shareFile(activity: Activity, uri: Uri?) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val shareBody = activity.getString(R.string.app_name) +
                " https://play.google.com/store/apps/details?id=${activity.packageName}"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        shareIntent.type = "video/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        kotlinx.coroutines.rx2.c_2.y()
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_with)))
    }

    fun startCounter() {
        Log.d(logTag, "startCounter")
        // Removing pending callbacks first keeps a single copy of the runnable queued, so repeated
        // calls do not stack extra loops.
        handler.removeCallbacks(counterRunnable)
        // Every counter start seeks to position, so callers must set position first; start is
        // never called here, so a paused video stays paused at the new place.
        videoView.seekTo(position)
        handler.post(counterRunnable)
    }

    fun stopCounter() {
        Log.d(logTag, "stopCounter")
        handler.removeCallbacks(counterRunnable)
    }

    /**
     * Left empty: seeking happens only when the drag ends, in onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Stopped while dragging so the runnable does not overwrite the thumb the user is moving.
        stopCounter()
    }

    /**
     * The drag's place becomes position, and updates resume through startCounter, which seeks there.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        position = this.seekBar.progress
        startCounter()
    }

    override fun onPrepared(mp: MediaPlayer?) {}

    override fun onCompletion(mp: MediaPlayer?) {
        // Ends the seek bar loop once playback reaches the end.
        stopCounter()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only ACTION_DOWN toggles the controls, and INVISIBLE keeps their layout space. Returning
        // false leaves the event unconsumed for the video view's own handling.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            v?.performClick()
            if (mediaActionsLayout.isVisible) {
                mediaActionsLayout.visibility = View.INVISIBLE
            } else {
                mediaActionsLayout.visibility = View.VISIBLE
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        // Ids other than the three buttons are ignored.
        when (v?.id) {
            R.id.button_play -> {
                try {
                    if (isPlaying) {
                        pauseMedia()
                    } else {
                        resumeMedia()
                    }
                } catch (e: Exception) {
                    Log.e(logTag, "Error toggling playback: ${e.message}", e)
                    Toast.makeText(
                        this,
                        getString(R.string.error_while_playing_video),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            R.id.button_previous -> {
                try {
                    skipBackward()
                } catch (e: Exception) {
                    Log.e(logTag, "Error moving backward: ${e.message}", e)
                }
            }

            R.id.button_next -> {
                try {
                    skipForward()
                } catch (e: Exception) {
                    Log.e(logTag, "Error moving forward: ${e.message}", e)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Acts only while playing. isPlaying is not cleared here, which is what lets onResume
        // restart playback.
        if (isPlaying) {
            try {
                position = videoView.currentPosition
                videoView.pause()
                stopCounter()
            } catch (e: Exception) {
                Log.e(logTag, "Error pausing video: ${e.message}", e)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A restart needs both isPlaying and position above 0, so a video paused by onPause at
        // exactly 0 ms is not restarted here.
        if (isPlaying && position > 0) {
            try {
                videoView.seekTo(position)
                videoView.start()
                startCounter()
            } catch (e: Exception) {
                Log.e(logTag, "Error resuming video: ${e.message}", e)
            }
        }
    }


    companion object {
        /**
         * Compared with cachedValue in onPrepareOptionsMenu to decide whether the delete item
         * shows.
         */
        const val ZERO_VALUE = 0
    }
}
