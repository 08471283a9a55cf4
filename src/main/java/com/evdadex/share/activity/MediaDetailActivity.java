/*
 * Shows details for the MediaData held by the TransferManager singleton: an image chosen by media
 * type, an optional title, and a text block with name, size, path and modification date. The image
 * loads on MediaAsync's shared executor, while the text is built synchronously from the file on
 * disk. Tapping the outer layout goes back through handleBackPressed. With no MediaData, only the
 * layout and its tap handler are set up.
 */
package com.evdadex.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dispatch.TransferManager;

import com.evdadex.share.R;
import com.evdadex.share.media.MediaAsync;
import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.MediaData;

import java.io.File;

import loader.IconTask;
import loader.ThumbnailTask;

public final class MediaDetailActivity extends BaseShareActivity {
    public MediaData mediaData;
    /**
     * Read from the isTextAttached extra, defaulting to false; when true the file name is the
     * title, otherwise the title is hidden and the name goes into the info text instead.
     */
    public boolean isTextAttached;
    public RelativeLayout detailLayout;
    public ImageView imageView;
    public TextView titleView, infoView;

    public MediaDetailActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_media_detail_info);
        TransferManager.Instance.setContext(this);
        TransferManager instance = TransferManager.instance;
        TransferManager.Instance.setContext(this);
        mediaData = instance.getMediaData();
        Intent intent = getIntent();
        isTextAttached = intent.getBooleanExtra("isTextAttached", false);
        detailLayout = findViewById(R.id.smya4);
        imageView = findViewById(R.id.smya5);
        titleView = findViewById(R.id.smya6);
        infoView = findViewById(R.id.smya8);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        if (mediaData != null) {
            int mediaType = mediaData.mediaType;
            int mediaThumbnailWidth = getResources().getDimensionPixelSize(R.dimen.file_icon_width);
            // Type 1 passes the folder drawable and mediaPath to IconTask, type 2 builds a
            // thumbnail from mediaPath, type 3 loads from mediaCoverPath, type 4 sets the app icon
            // from appInfo, and any other type passes one null path with that type's icon
            // resource.
            switch (mediaType) {
                case 1:
                    IconTask ict = new IconTask(imageView, mediaThumbnailWidth, R.drawable.findor_file_folder);
                    ict.executeOnExecutor(MediaAsync.EXECUTOR, new String[]{mediaData.mediaPath});
                    break;
                case 2:
                    ThumbnailTask task = new ThumbnailTask(MediaDetailActivity.this, imageView, mediaThumbnailWidth, -1);
                    task.executeOnExecutor(MediaAsync.EXECUTOR, new String[]{mediaData.mediaPath});
                    break;
                case 3:
                    IconTask iconTask = new IconTask(imageView, mediaThumbnailWidth, FileUtils.getIconResId(mediaType));
                    iconTask.executeOnExecutor(MediaAsync.EXECUTOR, new String[]{mediaData.mediaCoverPath});
                    break;
                case 4:
                    imageView.setImageDrawable(getPackageManager().getApplicationIcon(mediaData.appInfo));
                    break;
                default:
                    IconTask iconTask1 = new IconTask(imageView, mediaThumbnailWidth, FileUtils.getIconResId(mediaType));
                    iconTask1.executeOnExecutor(MediaAsync.EXECUTOR, new String[1]);
                    break;
            }

            if (isTextAttached) {
                // Keeps the text after the last slash, e.g. /sdcard/a/b.mp4 gives b.mp4; with no
                // slash, lastIndexOf returns -1 and the whole path is kept.
                titleView.setText(mediaData.mediaPath.substring(mediaData.mediaPath.lastIndexOf("/") + 1));
            } else {
                titleView.setVisibility(View.GONE);
            }
            TextView textView = infoView;
            MediaData mediaData1 = mediaData;
            StringBuilder sb = new StringBuilder();
            File file = new File(mediaData1.mediaPath);
            String fileName = file.getName();
            if (!isTextAttached) {
                sb.append(getString(R.string.fileNameText, fileName));
                sb.append("\n\n");
            }

            // Size and date are read when the screen opens; for a missing file, File.length() and
            // lastModified() both return 0.
            sb.append(getString(R.string.size, FileUtils.formatFileSize(file.length())));
            sb.append("\n\n");
            sb.append(getString(R.string.path, mediaData1.mediaPath));
            sb.append("\n\n");
            sb.append(getString(R.string.date, FileUtils.formatDate(file.lastModified())));
            sb.append("\n");
            textView.setText(sb.toString());
        }
    }
}
