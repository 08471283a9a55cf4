/*
 * Shows one image file from a path passed in the launching intent and offers toolbar actions to go
 * back, delete, view details or share it. onCreate must run first: it copies the intent extras
 * into fields, builds imageFile from the path, titles the toolbar with the file name and loads the
 * picture with Glide. The menu handlers then reuse those fields, so the path read here is the one
 * later deleted, described and shared. onPrepareOptionsMenu decides, each time the menu is
 * prepared, whether the delete item is visible.
 */
package com.ralrovo.phoneswitch.ui.activities.preview

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import app.listeners.DeleteConfirmListener2
import app.listeners.DismissClickListener
import com.bumptech.glide.Glide
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.BasePermissionActivity
import com.ralrovo.phoneswitch.ui.activities.detailprompt.DetailsPromptActivity
import com.evdadex.share.util.FileUtils
import androidx.core.content.ContextCompat
import kotlinx.coroutines.rx2.c_2
import java.io.File
import android.content.Intent

class ImagePreview : BasePermissionActivity() {
    /**
     * Null until onCreate reads the "path" extra, and stays null if the extra is absent.
     */
    var filePath: String? = null
    var key: String? = null
    var folderPosition: Int? = DEFAULT_VALUE2
    var filePosition: Int? = DEFAULT_VALUE2
    var category_type: Int? = DEFAULT_VALUE2
    lateinit var image: ImageView
    lateinit var imageFile: File
    lateinit var toolbar: Toolbar
    /**
     * When true, the delete item is hidden no matter what cachedValue holds.
     */
    var singleSharing = false
    companion object{
        const val DEFAULT_VALUE2 = 0
    }
    @SuppressLint("ResourceType")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        setContentView(R.layout.activity_preview_image)
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        image = findViewById<View>(R.id.preview_image) as ImageView
        this.filePath = getIntent()?.getStringExtra("path")
        this.key = getIntent()?.getStringExtra("key")
        this.category_type = getIntent()?.getIntExtra("categoryType", 0)
        folderPosition = getIntent()?.getIntExtra("folderPositition", DEFAULT_VALUE2)
        filePosition = getIntent()?.getIntExtra("filePositition", DEFAULT_VALUE2)
        singleSharing = getIntent()?.getBooleanExtra("is_single_sharing", false) ?: false
        // The "path" extra is a precondition: File's String constructor throws
        // NullPointerException when filePath is null.
        imageFile = File(filePath)
        toolbar.setTitle(imageFile.name)
        // The toolbar becomes the action bar here, so the menu callbacks below act on its items.
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
        ImageView(this).setImageResource(R.id.preview_image)
        // fitCenter scales the bitmap to fit inside the ImageView bounds while keeping its aspect
        // ratio.
        Glide.with(this)
            .load(imageFile).fitCenter()
            .into(image)
    }
    /**
     * setOptionalIconsVisible is restricted to the AppCompat library group, so the lint warning is
     * suppressed.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only a MenuBuilder can be told to draw icons next to its item titles.
        if (menu is MenuBuilder) {
            val m: MenuBuilder? = menu
            m?.setOptionalIconsVisible(true)
        }
        menuInflater.inflate(R.menu.menu_preview, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_item -> {
                // The prompt opens only when the path and the key extras were both supplied.
                if (filePath != null && key != null && category_type != null && folderPosition != null)
                    showDeleteConfirmPrompt(this)
            }
            R.id.action_details -> startActivity(
                Intent(
                    this@ImagePreview,
                    DetailsPromptActivity::class.java
                ).putExtra("name", imageFile.name)
                    .putExtra(
                        "size",
                        FileUtils.formatFileSize(
                            imageFile
                                .length()
                        )
                    )
                    .putExtra("path", imageFile.path)
            )
            // The authority must match a FileProvider declared for this package whose paths cover
            // the file, or getUriForFile throws IllegalArgumentException.
            R.id.action_share -> if (filePath != null) shareMedia(
                FileProvider.getUriForFile(
                    this,
                    packageName + ".provider",
                    File(filePath)
                )
            )
        }
        // Handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    private fun shareMedia(uri: Uri?) {
        if (uri != null) {
            val txtIntent = Intent(Intent.ACTION_SEND)
            // Lets whichever app the user picks read the content URI without any storage
            // permission of its own.
            txtIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            txtIntent.type = "*/*"
            txtIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Download this cool app from https://play.google.com/store/apps/details?id=" + packageName
            )
            txtIntent.type = "image/*"
            txtIntent.putExtra(Intent.EXTRA_STREAM, uri)
            c_2.y()
            startActivity(Intent.createChooser(txtIntent, "Share..."))
        }
    }

    private fun showDeleteConfirmPrompt(
        activity: Activity
    ) {
        val builder = AlertDialog.Builder(
            activity,
            R.style.AppCompatAlertDialogStyle
        )
        builder.setTitle(activity.resources.getString(R.string.confirm))
        // The positive button hands this activity and filePath to DeleteConfirmListener2, and the
        // negative button uses DismissClickListener.
        builder.setMessage(activity.resources.getString(R.string.delete_item))
            .setPositiveButton(
                activity.resources.getString(R.string.yes),
                DeleteConfirmListener2(
                    this,
                    filePath,
                    0
                )
            )
            .setNegativeButton(
                activity.resources.getString(android.R.string.no),
                DismissClickListener(0)
            )
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Runs each time the menu is about to be shown, so loadSelectedValue refreshes cachedValue
     * before it is read. For example, with singleSharing false, a cachedValue of 0 shows the
     * delete item and a cachedValue of 1 hides it.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        loadSelectedValue()
        if (singleSharing)
            (menu?.findItem(R.id.action_item) )?.setVisible(false)
        else
            (menu?.findItem(R.id.action_item) )?.setVisible(cachedValue==0)


        return super.onPrepareOptionsMenu(menu)
    }
}
