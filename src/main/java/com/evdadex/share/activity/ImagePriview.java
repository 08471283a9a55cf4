/*
 * Full-screen preview of one image file, opened with extras that give the path, whether it is
 * selected, whether the select checkbox shows and whether it comes from a video gallery. onCreate
 * reads these extras, loads the file with Picasso and wires the back, share and delete buttons.
 * Back returns the checkbox state and path to the caller as the activity result. Share sends the
 * file through the app's FileProvider, and delete asks for confirmation before a
 * DeleteClickListener acts on the path.
 */
package com.evdadex.share.activity;

import android.app.Activity;
import com.ralrovo.phoneswitch.R;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;

public class ImagePriview extends BaseShareActivity {
    public ImageView imageView;
    public ImageView deleteButton;
    public ImageView backButton;
    public ImageView shareButton;
    public RelativeLayout controlsLayout;
    public TextView fileNameView;
    public CheckBox selectCheckBox;
    /**
     * Path from the "fileuri" extra; the image load, the back result, the share URI and the delete
     * dialog all read it.
     */
    public String filePath;
    /**
     * True hides the share and delete controls row; set from the boolean_videogallery extra.
     */
    public boolean isVideoGallery = false;
    /**
     * Initial state of the select checkbox, taken from the isSelected extra.
     */
    public boolean isSelected = false;

    static {
        new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
    }

    public ImagePriview() {
    }

    /**
     * Returns RESULT_OK with the checkbox's current state and the file path, so the caller learns
     * whether this file ended up selected after previewing.
     */
    @Override
    public final void handleBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("is_selected", this.selectCheckBox.isChecked());
        returnIntent.putExtra("file_selected", this.filePath);
        this.setResult(Activity.RESULT_OK, returnIntent);
        this.finish();
    }

    @Override
    @SuppressLint({"ResourceType"})
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_priview);
        this.fileNameView = this.findViewById(R.id.priview_name);
        this.imageView = this.findViewById(R.id.priview_image);
        this.controlsLayout = this.findViewById(R.id.priview_controls);
        this.deleteButton = this.findViewById(R.id.priview_delete);
        this.shareButton = this.findViewById(R.id.priview_share);
        LinearLayout footerLayout = this.findViewById(R.id.priview_footer);
        this.selectCheckBox = this.findViewById(R.id.priview_check);
        ImageView checkBoxImageView = new ImageView(this);
        checkBoxImageView.setImageResource(R.id.priview_image);
        Intent iin = this.getIntent();
        if (iin != null) {
            this.filePath = iin.getStringExtra("fileuri");
            File file = new File(this.filePath);
            this.fileNameView.setText(file.getName());
            // Missing booleans in the extras read as false, so the checkbox starts unchecked and
            // is hidden unless isCheckBoxVisibility is true.
            this.isSelected = iin.getExtras().getBoolean("isSelected");
            if (!iin.getExtras().getBoolean("isCheckBoxVisibility")) {
                this.selectCheckBox.setVisibility(View.GONE);
            }

            if (this.isSelected) {
                this.selectCheckBox.setChecked(true);
            }

            this.isVideoGallery = iin.getExtras().getBoolean("boolean_videogallery");
        }

        // A video gallery caller gets a bare preview with no share or delete controls.
        if (this.isVideoGallery) {
            this.controlsLayout.setVisibility(View.GONE);
        } else {
            this.controlsLayout.setVisibility(View.VISIBLE);
        }

        this.backButton = this.findViewById(R.id.priview_back);
        // The button listeners are attached only when a path is present; without one the buttons
        // have no handlers.
        if (this.filePath != null) {
            // Picasso decodes the file off the main thread and sets it into the image view when
            // ready.
            Picasso.get().load(new File(this.filePath)).into(this.imageView);
            if (this.filePath != null) {
                Picasso.get().load(new File(this.filePath)).into(this.imageView);
            }

            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ImagePriview.this.handleBackPressed();
                }
            });
            this.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ImagePriview cntx = ImagePriview.this;
                    // The file is exposed as a content URI under the authority packageName +
                    // ".provider"; getUriForFile throws if no provider with that authority covers
                    // the file's location.
                    Uri screenshotUri = FileProvider.getUriForFile(cntx, cntx.getPackageName() + ".provider", new File(cntx.filePath));
                    Intent sharingIntent = new Intent("android.intent.action.SEND");
                    sharingIntent.setType("text/plain");
                    String shareBody = cntx.getString(R.string.invitation) + " " + "https://play.google.com/store/apps/details?id=" + cntx.getPackageName();
                    sharingIntent.putExtra("android.intent.extra.TEXT", shareBody);
                    // This second setType replaces text/plain, so the chooser offers image
                    // handlers; the invitation text still travels as EXTRA_TEXT beside the stream.
                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra("android.intent.extra.STREAM", screenshotUri);
                    // Gives the receiving app read access to the content URI; without it the
                    // target could not open the shared file.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    kotlinx.coroutines.rx2.c_2.y();
                    cntx.startActivity(Intent.createChooser(sharingIntent, cntx.getString(R.string.share_via)));
                }
            });
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ImagePriview cntx = ImagePriview.this;
                    // The path is captured when the button is pressed and handed to
                    // DeleteClickListener for the Yes button, while No goes to
                    // CancelDialogListener.
                    String path = cntx.filePath;
                    cntx.getClass();
                    AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
                    builder.setTitle(cntx.getResources().getString(R.string.delete_image_title));
                    builder.setMessage(cntx.getResources().getString(R.string.delete_image_message)).setPositiveButton(cntx.getResources().getString(R.string.yes_action), new DeleteClickListener(cntx, path)).setNegativeButton(cntx.getResources().getString(android.R.string.no), new CancelDialogListener());
                    builder.create().show();
                }
            });
        }

    }
}
