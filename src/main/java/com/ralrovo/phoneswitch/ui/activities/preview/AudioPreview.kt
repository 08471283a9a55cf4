/*
 * Plays one audio file, named by the "FilePath" intent extra, as soon as the screen opens, and
 * shows its name, album art, elapsed time, duration and a percentage seek bar. onCreate prepares
 * and starts the MediaPlayer synchronously, then starts progressTicker, which reposts itself on
 * progressHandler every 100 ms to refresh the texts and the bar. Dragging the bar stops the ticker
 * and seeks on release. Completion rewinds, pause stops playback, and onDestroy stops the ticker
 * before releasing the player. The options menu opens a details screen, shares the file through a
 * chooser or confirms deletion, and hides delete for single sharing.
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
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import app.filelist.ClickHandler
import app.listeners.CheckBoxClickListener
import app.listeners.DeleteConfirmListener
import app.listeners.DismissClickListener
import app.ui.NoOpClickListener
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.BasePermissionActivity
import com.ralrovo.phoneswitch.ui.activities.detailprompt.DetailsPromptActivity
import com.evdadex.share.util.FileUtils
import kotlinx.coroutines.rx2.TimeFormatter
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class AudioPreview : BasePermissionActivity(), MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    var timeFormatter: TimeFormatter? = null
    var positionView: TextView? = null
    var durationView: TextView? = null
    var playButton: ImageView? = null
    var prevButton: ImageView? = null
    var nextButton: ImageView? = null
    var seekBar: SeekBar? = null
    var mediaPlayer: MediaPlayer? = null
    var filePath: String? = null
    var dateFormat: SimpleDateFormat? = null

    var extraKey: String? = null
    /**
     * Position and category extras default to NONE (0) when absent. They are nullable because a
     * null intent makes the safe call yield null.
     */
    var folderPosition: Int? = NONE
    var filePosition: Int? = NONE
    var categoryType: Int? = NONE
    /**
     * Set from "is_single_sharing"; when true, onPrepareOptionsMenu always hides the delete item.
     */
    var singleSharing: Boolean = false


    /**
     * A no-argument Handler binds to the thread running onCreate, normally the main thread, so
     * progressTicker runs there and may update views.
     */
    val progressHandler = Handler()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_preview)
        setSupportActionBar(findViewById<Toolbar?>(R.id.toolbar))
        findViewById<ImageView>(R.id.back).setOnClickListener(ClickHandler(this,1))

        positionView = findViewById<TextView?>(R.id.position)

        durationView = findViewById<TextView?>(R.id.duration)
        seekBar = findViewById<SeekBar?>(R.id.seekBar)
        playButton = findViewById<ImageView?>(R.id.audio_play)
        nextButton = findViewById<ImageView?>(R.id.btnSeekNext)
        prevButton = findViewById<ImageView?>(R.id.btnSeekPrev)

        extraKey = intent?.getStringExtra("key")
        categoryType = intent?.getIntExtra("categoryType", NONE)
        // Extra keys are read exactly as spelled here, so a sender must use the same spellings.
        folderPosition = intent?.getIntExtra("folderPositition", NONE)
        filePosition = intent?.getIntExtra("filePositition", NONE)
        singleSharing = intent?.getBooleanExtra("is_single_sharing", false) ?: false

        // A null path ends the activity just below, before any playback and before the play button
        // gets its listener.
        filePath = getIntent().getStringExtra("FilePath")
        mediaPlayer = MediaPlayer()
        timeFormatter = TimeFormatter(25)
        if (this.filePath == null) {
            Toast.makeText(this, getString(R.string.label_file_doesnt_exist), Toast.LENGTH_LONG).show()
            this.finish()
            return
        }
        val fileName = File(this.filePath).getName()
        // Names longer than 18 characters are cut to their first 18 with no ellipsis, so a
        // 25-character name shows characters 0 to 17.
        if (fileName.length > 18) {
            val truncFileName = fileName.substring(0, 18)
            (findViewById<TextView>(R.id.name)).setText(truncFileName)
        } else {
            (findViewById<TextView>(R.id.name)).setText(fileName)
        }
        dateFormat = SimpleDateFormat("dd/MM/yyyy | HH.mm aaa")
        dateFormat?.format(Date(File(this.filePath).lastModified()))

        this.seekBar!!.setOnSeekBarChangeListener(this)
        this.mediaPlayer!!.setOnCompletionListener(this)
        // prepare() is synchronous. Any failure is printed and a message is shown; the screen
        // stays open. The ticker and album art are skipped because they come after the failing call.
        try {
            // reset() puts the player in the idle state that setDataSource requires.
            mediaPlayer!!.reset()
            mediaPlayer!!.setDataSource(this.filePath)
            mediaPlayer!!.prepare()
            mediaPlayer!!.start()
            setTitle(File(this.filePath).getName())
            playButton!!.setSelected(true)
            seekBar!!.setProgress(0)
            // The bar works in percent from 0 to 100, not milliseconds; progressTicker and
            // onStopTrackingTouch convert to and from that scale.
            seekBar!!.setMax(100)
            // The first tick comes after 100 ms, and each tick schedules the next one.
            progressHandler.postDelayed(progressTicker, 100)
            loadAlbumArt()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            showPlaybackError()
            return
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            showPlaybackError()
            return
        } catch (e: IOException) {
            e.printStackTrace()
            showPlaybackError()
            return
        }
        // This runs only when playback started.
        playButton!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_stop_black_24dp))
        playButton!!.setOnClickListener(CheckBoxClickListener(this,0))
        prevButton!!.setOnClickListener(NoOpClickListener(1))
        nextButton!!.setOnClickListener(NoOpClickListener(1))
    }

    private fun showPlaybackError() {
        Toast.makeText(this, getString(R.string.label_file_doesnt_exist), Toast.LENGTH_LONG).show()
    }

    /**
     * Finds artwork in two MediaStore steps. The first query matches the file's absolute path
     * against the DATA column among music rows to get its ALBUM_ID, and the second reads ALBUM_ART
     * for that album id. If either step finds nothing, sArtworkUri stays empty and the placeholder
     * is shown. An exception while setting the image also falls back to the placeholder.
     */
    fun loadAlbumArt() {
        val file: File? = File(this.filePath)
        var uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        var projection = arrayOf<String?>(MediaStore.Audio.Media.ALBUM_ID)
        var selection = "is_music=1 AND " + MediaStore.Audio.Media.DATA + " = ?"
        val c = this.contentResolver.query(uri, projection, selection, arrayOf<String?>(file!!.absolutePath), null)
        var sArtworkUri: String? = ""
        if (c != null && c.count > 0) {
            // Only the first row is read if several rows match the path.
            c.moveToFirst()
            val albumId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID))
            // The first cursor is closed on both paths: here after reading, or in the else branch
            // when it is empty or null.
            c.close()
            val albumArtCur = contentResolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                arrayOf<String?>(MediaStore.Audio.Albums.ALBUM_ART), MediaStore.Audio.Albums._ID + "=?",
                arrayOf<String?>(albumId.toString() + ""), null
            )
            if (albumArtCur != null) {
                if (albumArtCur.moveToFirst()) {
                    sArtworkUri = albumArtCur.getString(0)
                }
                albumArtCur.close()
            }
        } else {
            c?.close()
        }
        try {
            // Null covers an album row with no ALBUM_ART value; the empty string covers the case
            // where no row matched.
            if (sArtworkUri != null && sArtworkUri != "") {
                (findViewById<ImageView>(R.id.album_art)).setImageURI(sArtworkUri.toUri())
            } else {
                (findViewById<ImageView>(R.id.album_art)).setImageDrawable(getResources().getDrawable(R.drawable.ic_music_icon_place_holder))
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            println("PlayerActivity.addImage " + exception.message)
            (findViewById<ImageView>(R.id.album_art)).setImageDrawable(getResources().getDrawable(R.drawable.ic_music_icon_place_holder))
        }
    }

    fun shareAudio(activity: Activity, uri: Uri?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            getString(R.string.share_message) + " https://play.google.com/store/apps/details?id=" + activity.packageName
        )
        intent.type = "audio/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        TimeFormatter.onShareLaunch()
        activity.startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
    }

    /**
     * Each run reads duration and position, updates both texts and the bar, then posts itself
     * again 100 ms later. It stops only when onDestroy or a seek-bar touch removes it.
     */
    val progressTicker: Runnable = object : Runnable {
        override fun run() {
            val length = mediaPlayer!!.getDuration().toLong()
            val progress = mediaPlayer!!.getCurrentPosition().toLong()

            durationView!!.setText("" + (if (mediaPlayer != null) timeFormatter!!.format(mediaPlayer!!.getDuration().toLong()) else null))
            positionView!!.setText("" + timeFormatter!!.format(progress))

            // The percentage uses whole seconds, so the bar moves in steps. For example, a
            // duration of 200000 ms and a position of 50500 ms give 200 and 50 seconds, and 50 /
            // 200.0 * 100 = 25.0, so the progress is 25.
            val length_in_sec = length / 1000
            val progress_in_sec = progress / 1000
            val percentage = ((progress_in_sec.toInt() / length_in_sec.toInt().toDouble()) * 100)
            val seekbar_percentage = percentage.toInt()

            seekBar!!.setProgress(seekbar_percentage)
            dateFormat!!.format(Date(File(filePath).lastModified()))
            progressHandler.postDelayed(this, 100)
        }
    }

    /**
     * Rewinds to the start and shows the play icon, so the button again looks the same as before
     * playback began.
     */
    public override fun onCompletion(player: MediaPlayer?) {
        if (mediaPlayer != null) {
            mediaPlayer!!.seekTo(0)
        }
        playButton!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_black_24dp))
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The ticker is removed before release(), so no pending tick reads from a released player.
        progressHandler.removeCallbacks(progressTicker)
        mediaPlayer!!.release()
    }

    public override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    /**
     * Stops ticks while the user drags, so the ticker does not overwrite the position being
     * chosen.
     */
    public override fun onStartTrackingTouch(bar: SeekBar?) {
        progressHandler.removeCallbacks(progressTicker)
    }

    public override fun onStopTrackingTouch(bar: SeekBar) {
        val handler = progressHandler
        handler.removeCallbacks(progressTicker)
        val total = mediaPlayer!!.getDuration()
        // Maps percent back to milliseconds in whole seconds. For example, progress 25 and a
        // duration of 200500 ms give 200500 / 1000 = 200, 0.25 * 200 = 50.0, and 50 * 1000 = 50000
        // ms.
        val progress = ((bar.getProgress() / 100.0) * (total / 1000)).toInt() * 1000
        mediaPlayer!!.seekTo(progress)
        // The ticker restarts after every seek, so updates resume from the new position.
        handler.postDelayed(progressTicker, 100)
    }

    /**
     * Each branch acts on its own item, and then the call always returns super's result.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == R.id.preview_audio_details) {
            // The name, size and path all come from the File built from filePath; the size is
            // formatted from its length in bytes by FileUtils.formatFileSize.
            val detailsIntent =
                Intent(this, DetailsPromptActivity::class.java).putExtra(
                    "name", File(
                        this.filePath
                    ).getName()
                )
                    .putExtra(
                        "size",
                        FileUtils.formatFileSize(File(this.filePath).length())
                    )
                    .putExtra(
                        "path", File(
                            this.filePath
                        ).getPath()
                    )
            startActivity(detailsIntent)
        } else if (item.getItemId() == R.id.preview_audio_share) {
            if (this.filePath != null) {
                // From Android N a FileProvider content URI is shared. The authority must
                // match a provider declared in the manifest, or getUriForFile throws. Older
                // versions share a Uri parsed from the raw path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareAudio(
                        this@AudioPreview, FileProvider.getUriForFile(
                            this@AudioPreview,
                            "com.ralrovo.phoneswitch.provider",
                            File(this.filePath)
                        )
                    )
                } else {
                    shareAudio(
                        this@AudioPreview,
                        this.filePath?.toUri())
                }
            }
        } else if (item.getItemId() == R.id.preview_audio_delete) {
            // Delete is offered only when filePath and the three values read in onCreate are all
            // non-null; otherwise the tap does nothing. The confirm listener receives this
            // activity and filePath.
            if (this.filePath != null && extraKey != null && categoryType != null && folderPosition != null) {
                val builder: AlertDialog.Builder
                builder = AlertDialog.Builder(
                    this,
                    R.style.Theme_AppCompat_DayNight_Dialog_Alert
                )
                // Set the dialog title
                builder.setTitle(resources.getString(R.string.delete_file_string))
                    .setMessage(resources.getString(R.string.confirm_file_deletion_string))
                    .setPositiveButton(resources.getString(R.string.str_ok), DeleteConfirmListener(this,this.filePath,0))
                    .setNegativeButton(
                        resources.getString(android.R.string.no),
                        DismissClickListener(0)
                    )
                // Create the alert dialog using alert dialog builder
                val dialog = builder.create()
                dialog.show()
            }
        } else if (item.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        loadSelectedValue()
        // Delete is always hidden for single sharing. Otherwise it is shown only when
        // cachedValue, refreshed by loadSelectedValue(), equals NONE.
        if (singleSharing) {
            val menuItem: MenuItem? = menu?.findItem(R.id.preview_audio_delete)
            menuItem?.setVisible(false)
        } else {
            val menuItem: MenuItem? = menu?.findItem(R.id.preview_audio_delete)
            menuItem?.setVisible(if (cachedValue == NONE) true else false)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // setOptionalIconsVisible is restricted library API, hence the suppression; it makes icons
        // appear beside the overflow menu items.
        if (menu is MenuBuilder) {
            (menu as MenuBuilder?)?.setOptionalIconsVisible(true)
        }
        val inflater = menuInflater
        inflater.inflate(R.menu.single_main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onPause() {
        super.onPause()
        // Only a playing player is paused; the button is then unselected and shows the play icon,
        // the same look onCompletion leaves.
        if (mediaPlayer!!.isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer!!.pause()
                playButton!!.setSelected(false)
                playButton!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_black_24dp))
            }
        }
    }

    companion object {
        /**
         * This is the default for missing int extras and the value that cachedValue is compared
         * with in onPrepareOptionsMenu.
         */
        const val NONE: Int = 0
    }
}
