/*
 * Runs on a background thread to collect the device's files and storage figures and hand them back
 * through a callback. The first value passed to execute is a code that picks which loaders
 * doInBackground runs: MediaStore queries for images, videos, music, PDFs, office, text and
 * archive files, an APK list read from SearchResultsProvider, a listing of the public Download
 * folder, disk-usage strings, and date groups for one folder's files. Each loader replaces its own
 * list field and reuses the shared cursor field, then publishProgress sends a code.
 * onProgressUpdate maps that code back to a field on the main thread and passes it to callback,
 * with codes 1001 and 1003 delivering parallel title and group lists through ResultsCallback. The
 * constructor decides searchMode, which adds a LIKE filter built from query to most loaders.
 */
package com.evdadex.share.util;

import app.search.index.FileSearcher;
import app.search.index.QueryFilter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import com.evdadex.share.R;
import com.evdadex.share.search.SearchResultsProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Raw AsyncTask: params and progress values are Integer arrays that doInBackground and
 * onProgressUpdate cast back, and the result is always null.
 */
public final class FetchData2 extends AsyncTask {
    /**
     * Entry i is the unit for 1024 to the power i; formatSize relies on this index order, so units
     * must stay in ascending order.
     */
    public static final String[] SIZE_UNITS;
    /**
     * Resolved once, when the class is loaded; loadStorageUsage, loadApks and the static size
     * helpers all read this same path.
     */
    public static final String EXTERNAL_STORAGE_PATH;
    /**
     * Each loader assigns a new list to its field instead of clearing the old one, so a list
     * already handed to callback is not emptied by a later load.
     */
    public ArrayList images;
    public ArrayList videos;
    public ArrayList audios;
    /**
     * Written by loadSecondaryStorage: the last mounted volume it found, or the SECONDARY_STORAGE
     * environment value when that volume does not exist.
     */
    public String secondaryStoragePath;
    public final Context context;
    public final String query;
    public final String directory;
    /**
     * True only for the query constructor; every loader that checks it then adds a LIKE filter on
     * the path or name built from query.
     */
    public final boolean searchMode;
    /**
     * Stays -1 unless the category constructor is used; code 1003 copies it into each item's
     * mediaType, with special cases for 11, 14, 3, 2 and 4.
     */
    public final int category;
    public ArrayList apks;
    /**
     * groups and groupTitles are parallel lists built by codes 1001 and 1003: entry i of
     * groupTitles is the heading for the list at entry i of groups.
     */
    public ArrayList groups;
    public ArrayList groupTitles;
    /**
     * Receives every result on the main thread; code 1001 and 1003 results reach it only when it
     * also implements ResultsCallback.
     */
    public final ListCallback callback;
    /**
     * Formatted as used/total#percent by loadStorageUsage; secondaryStorageSummary uses the same
     * form prefixed with the volume path and an @ sign.
     */
    public String storageSummary;
    public String secondaryStorageSummary;
    /**
     * Shared by every loader and by codes 15 and 16: each query overwrites it, and onPostExecute
     * closes whatever cursor it holds at the end.
     */
    public Cursor cursor;
    public ArrayList archives;
    /**
     * Set by countWhatsAppImages; code 9 delivers a null list, so this field is where that count
     * is left.
     */
    public int whatsAppImageCount;
    public ArrayList pdfs;
    public ArrayList documents;
    public ArrayList texts;
    public ArrayList downloads;
    /**
     * Filled only at progress code 7 with documents followed by texts, then handed to callback as
     * one list.
     */
    public final ArrayList documentsAndTexts = new ArrayList();
    /**
     * Loaders index these arrays by position and give each position its own mediaType, so
     * reordering an array changes the types assigned.
     */
    public final String[] PDF_EXTENSIONS;
    public final String[] TEXT_EXTENSIONS;
    public final String[] ARCHIVE_EXTENSIONS;
    public final String[] OFFICE_EXTENSIONS;
    /**
     * loadMusic publishes a partial music list each time this many tracks have been read.
     */
    public final int BATCH_SIZE;

    /**
     * Search constructor: turns on searchMode so loaders keep only rows whose path or name
     * contains query; directory and category stay unset.
     */
    public FetchData2(Context context, ResultsCallback receivedActivity, String query) {
        this.PDF_EXTENSIONS = new String[]{"pdf"};
        this.TEXT_EXTENSIONS = new String[]{"txt", "csv", "xml"};
        this.ARCHIVE_EXTENSIONS = new String[]{"zip", "rar"};
        this.OFFICE_EXTENSIONS = new String[]{"doc", "docx", "ppt", "pptx", "xls"};
        this.BATCH_SIZE = 50;
        this.context = context;
        this.callback = receivedActivity;
        this.searchMode = true;
        this.query = query;
        this.directory = null;
        this.category = -1;
    }

    /**
     * Plain listing constructor: no query, no directory and category -1, so loaders return every
     * matching row and code 1003 cannot be used meaningfully.
     */
    public FetchData2(FragmentActivity receivedFragment, ListCallback sentFragment) {
        this.PDF_EXTENSIONS = new String[]{"pdf"};
        this.TEXT_EXTENSIONS = new String[]{"txt", "csv", "xml"};
        this.ARCHIVE_EXTENSIONS = new String[]{"zip", "rar"};
        this.OFFICE_EXTENSIONS = new String[]{"doc", "docx", "ppt", "pptx", "xls"};
        this.BATCH_SIZE = 50;
        this.context = receivedFragment;
        this.callback = sentFragment;
        this.searchMode = false;
        this.query = null;
        this.directory = null;
        this.category = -1;
    }

    /**
     * Folder constructor for code 1003: directory names the folder to list and category decides
     * the mediaType given to each file found there.
     */
    public FetchData2(Context context, ResultsCallback receivedActivity, int category, String directory) {
        this.PDF_EXTENSIONS = new String[]{"pdf"};
        this.TEXT_EXTENSIONS = new String[]{"txt", "csv", "xml"};
        this.ARCHIVE_EXTENSIONS = new String[]{"zip", "rar"};
        this.OFFICE_EXTENSIONS = new String[]{"doc", "docx", "ppt", "pptx", "xls"};
        this.BATCH_SIZE = 50;
        this.context = context;
        this.callback = receivedActivity;
        this.searchMode = false;
        this.query = null;
        this.directory = directory;
        this.category = category;
    }

    /**
     * Picks the largest power of 1024 that the value strictly exceeds and prints the quotient with
     * two decimals and that unit.
     */
    public static String formatSize(long v) {
        double value = v;
        // Example: 1536 fails every power above 1024, then 1536 > 1024 at i = 1 gives "1.50 Kb";
        // exactly 1024 fails i = 1 and prints "1024.00 Bytes" at i = 0.
        for (int i = 6; i >= 0; i--) {
            double TB = Math.pow(1024, i);
            if (value > TB) {
                return String.format(Locale.getDefault(), "%3.2f %s", value / TB, SIZE_UNITS[i]);
            }
        }
        // Reached only when the value is not above 1, so 0, 1 and negative sizes are printed as
        // bare numbers with no unit.
        return Long.toString(v);
    }

    static {
        SIZE_UNITS = new String[]{"Bytes", "Kb", "MB", "GB", "T", "P", "E"};
        // Evaluated once at class load, so a storage path change later in the process is not seen
        // here.
        EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Runs the shell mount command and returns the mount points of read-write volumes whose lines
     * mention vold and one of the listed filesystems; returns an empty set when the command fails
     * or nothing matches.
     */
    public static HashSet<String> getMountedVolumes() {
        // Case-insensitive and must match the whole line: the line needs vold, then a listed
        // filesystem name, then rw somewhere after it.
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";
        try {
            Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            // The process is waited on before its output is read, and stderr is merged into the
            // same stream, so error text is also scanned.
            process.waitFor();
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                s = s + new String(buffer, 0, count);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] lines;
        lines = s.split("\n");
        HashSet<String> out = new HashSet<>();
        for (String line : lines) {
            String temp = line.toLowerCase(Locale.US);
            // Lines containing asec in any case are skipped before the pattern test.
            if (!temp.contains("asec")) {
                if (line.matches(reg)) {
                    // A matched line is split on single spaces and every token starting with a
                    // slash is kept unless it itself mentions vold, so one line can add several
                    // paths.
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold"))
                                out.add(part);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Looks up the album-art path stored for one album id; returns null when the cursor is null or
     * no album row matches.
     */
    public final String getAlbumArt(long albumId) {
        String albumArt = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums._ID + "=?",
                new String[]{Long.toString(albumId)},
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 0 is ALBUM_ART because the projection asks for that single column.
                int artPathColumn = 0;
                albumArt = cursor.getString(artPathColumn);
            }
            cursor.close();
        }
        return albumArt;
    }

    /**
     * Receives one result list per progress code; some codes pass null when their result is left
     * in a field instead.
     */
    public interface ListCallback {
        void onListReady(List items);
    }

    /**
     * Adds the grouped delivery used by codes 1001 and 1003, where headers and sections are
     * parallel lists of equal length.
     */
    public interface ResultsCallback extends ListCallback {
        void onResultsReady(ArrayList headers, ArrayList sections);
    }

    /**
     * Builds an item from the row the shared cursor currently points at; callers must have moved
     * the cursor to a valid row first, and the projection must contain every column read here or
     * getColumnIndexOrThrow throws.
     */
    public final MediaData readMediaData(int type) {
        MediaData mediaData = new MediaData();
        mediaData.mediaType = type;
        mediaData.mediaTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
        mediaData.mediaPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        mediaData.mediaSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
        // MediaStore stores DATE_ADDED in seconds, so it is scaled to milliseconds: 1,000 seconds
        // becomes 1,000,000.
        mediaData.dateAdded = (cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000);
        // Unlike dateAdded, this value is stored as read, without scaling.
        mediaData.dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
        mediaData.mediaMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
        return mediaData;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // params[0] chooses the work; code 1003 also needs a second, non-null element.
        Integer[] progress = (Integer[]) params;
        Context context = this.context;
        switch (progress[0]) {
            case 10:
                loadArchives();
                publishProgress(new Integer[]{10});
                break;
            case 11:
                loadDownloads();
                publishProgress(new Integer[]{11});
                break;
            // Full pass used for any unlisted code: each loader publishes its own code as soon as
            // it finishes, so the caller receives results section by section.
            default:
                loadStorageUsage();
                publishProgress(new Integer[]{12});
                loadSecondaryStorage();
                publishProgress(new Integer[]{13});
                loadImages();
                publishProgress(new Integer[]{1});
                loadVideos();
                publishProgress(new Integer[]{3});
                loadMusic();
                publishProgress(new Integer[]{2});
                // searchApksByName publishes code 14 first from what the provider already holds;
                // loadApks later rebuilds the same apks field and publishes code 4.
                searchApksByName();
                publishProgress(new Integer[]{14});
                // Office and text files share code 7, so both loaders run before the single
                // publish.
                loadOfficeDocuments();
                loadTextFiles();
                publishProgress(new Integer[]{7});
                loadArchives();
                publishProgress(new Integer[]{10});
                loadPdfs();
                publishProgress(new Integer[]{8});
                // This step's result is the whatsAppImageCount field; its code 9 carries no list.
                countWhatsAppImages();
                publishProgress(new Integer[]{9});
                loadDownloads();
                publishProgress(new Integer[]{11});
                loadApks();
                publishProgress(new Integer[]{4});
                break;
            case 1:
                loadImages();
                publishProgress(new Integer[]{1});
                break;
            case 2:
                loadMusic();
                publishProgress(new Integer[]{2});
                break;
            case 3:
                loadVideos();
                publishProgress(new Integer[]{3});
                break;
            case 4:
                loadApks();
                publishProgress(new Integer[]{4});
                break;
            case 5:
                loadOfficeDocuments();
                publishProgress(new Integer[]{5});
                break;
            case 6:
                loadTextFiles();
                publishProgress(new Integer[]{6});
                break;
            case 7:
                loadOfficeDocuments();
                loadTextFiles();
                publishProgress(new Integer[]{7});
                break;
            case 8:
                loadPdfs();
                publishProgress(new Integer[]{8});
                break;
            case 9:
                countWhatsAppImages();
                publishProgress(new Integer[]{9});
                break;
            case 12:
                loadStorageUsage();
                publishProgress(new Integer[]{12});
                break;
            case 13:
                loadSecondaryStorage();
                publishProgress(new Integer[]{13});
                break;
            case 14:
                searchApksByName();
                publishProgress(new Integer[]{14});
                break;
            // Code 15: images filtered by a BUCKET_DISPLAY_NAME condition, newest DATE_TAKEN
            // first, without the LIKE filter used by loadImages.
            case 15:
                images = new ArrayList();
                cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaColumns.imageColumns,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = \"\"",
                        (String[]) null,
                        MediaStore.MediaColumns.DATE_TAKEN + " DESC"
                );
                // The cursor is not closed in this branch; it stays in the shared field until
                // onPostExecute closes it.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MediaData mediaData = new MediaData();
                        mediaData.mediaType = 1;
                        mediaData.mediaId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                        mediaData.mediaTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                        mediaData.mediaPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        mediaData.mediaMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                        mediaData.mediaSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                        // Seconds to milliseconds, as in readMediaData; dateModified is not set
                        // for these items.
                        mediaData.dateAdded = (cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)) * 1000);
                        images.add(mediaData);
                    }
                }
                publishProgress(new Integer[]{15});
                break;
            // Code 16: videos filtered by the same bucket-name condition; neither dateAdded nor
            // dateModified is set on these items.
            case 16:
                videos = new ArrayList();
                cursor = context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaColumns.videoColumns,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = \"\"",
                        (String[]) null,
                        MediaStore.MediaColumns.DATE_TAKEN + " DESC"
                );
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MediaData video = new MediaData();
                        video.mediaType = 2;
                        video.mediaId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                        video.mediaTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                        video.mediaPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        video.mediaMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                        video.mediaSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                        videos.add(video);
                    }
                }
                publishProgress(new Integer[]{16});
                break;
            // Code 102 refreshes only the two storage summaries and publishes codes 12 and 13.
            case 102:
                loadStorageUsage();
                publishProgress(new Integer[]{12});
                loadSecondaryStorage();
                publishProgress(new Integer[]{13});
                break;
            // Code 1001 runs all list loaders without intermediate publishes, then packs the
            // non-empty ones into groups for a single ResultsCallback delivery.
            case 1001:
                this.groups = new ArrayList();
                this.groupTitles = new ArrayList();
                loadImages();
                loadVideos();
                loadMusic();
                searchApksByName();
                loadOfficeDocuments();
                loadTextFiles();
                loadPdfs();
                loadArchives();
                // Only non-empty lists are added to groups, each with its title, so groupTitles and
                // groups keep the same indexes.
                if (images.size() > 0) {
                    groupTitles.add(context.getString(
                            R.string.formatted_group_title,
                            context.getString(R.string.images),
                            images.size())
                    );
                    groups.add(images);
                }
                if (videos.size() > 0) {
                    groupTitles.add(context.getString(
                            R.string.formatted_group_title,
                            context.getString(R.string.videos),
                            videos.size())
                    );
                    groups.add(videos);
                }
                if (audios.size() > 0) {
                    groupTitles.add(context.getString(
                            R.string.formatted_group_title,
                            context.getString(R.string.music),
                            audios.size())
                    );
                    groups.add(audios);
                }
                if (apks.size() > 0) {
                    groupTitles.add(context.getString(
                            R.string.formatted_group_title,
                            context.getString(R.string.apks),
                            apks.size())
                    );
                    groups.add(apks);
                }
                // All four document kinds share one heading whose count is the sum of their sizes,
                // for example 2 + 1 + 3 + 0 = 6.
                if (documents.size() > 0 || this.texts.size() > 0 || pdfs.size() > 0 || archives.size() > 0) {
                    groupTitles.add(context.getString(
                            R.string.formatted_group_title,
                            context.getString(R.string.doc_txt_pdf_zip),
                            documents.size() + texts.size() + pdfs.size() + archives.size())
                    );
                }
                ArrayList<MediaData> docslist = new ArrayList();
                docslist.addAll(documents);
                docslist.addAll(this.texts);
                docslist.addAll(pdfs);
                docslist.addAll(archives);
                // Added under the same condition as the heading above, so groups and groupTitles
                // stay aligned.
                if (docslist.size() > 0) groups.add(docslist);
                publishProgress(new Integer[]{1001});
                break;
            // Code 1003 lists one folder's files and groups them by the calendar day they were
            // last modified.
            case 1003:
                // Throws if the caller passed fewer than two values or a null second value, so the
                // task fails before any work is done.
                progress[1].getClass();
                this.groups = new ArrayList();
                this.groupTitles = new ArrayList();
                HashMap<Date, List<MediaData>> dngroupedData = null;
                // listFiles returns null when the folder is missing or unreadable; dngroupedData
                // then stays null and empty groups are published.
                File[] files = AppUtils.getCloneFolder(this.directory).listFiles();
                if (files != null) {
                    dngroupedData = new HashMap<>();
                    // Used to cut each timestamp down to its calendar day: format then parse drops
                    // the time of day in the default time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMM dd, yyyy");
                    // Items get sequential ids starting at 1, in listFiles order.
                    int i2 = 1;
                    for (File file : files) {
                        String mimeType = FileUtils.getFileMimeType(file);
                        System.out.println("FetchData.getReceivedData " + mimeType);
                        MediaData mediaData2 = new MediaData();
                        // Category 11 splits by mime text: anything containing pdf becomes 5,
                        // containing text becomes 6, all others keep 11.
                        if (this.category == 11) {
                            if (mimeType.contains("pdf")) {
                                mediaData2.mediaType = 5;
                            } else if (mimeType.contains("text")) {
                                mediaData2.mediaType = 6;
                            } else {
                                mediaData2.mediaType = 11;
                            }
                        } else
                            // check archive
                            if (this.category == 14) {
                                // Category 14 tests zip, then rar, then document in that order, so
                                // a mime containing both zip and document becomes 9; anything else
                                // stays 14.
                                if (mimeType.contains("zip")) {
                                    mediaData2.mediaType = 9;
                                } else if (mimeType.contains("rar")) {
                                    mediaData2.mediaType = 10;
                                } else if (mimeType.contains("document")) {
                                    mediaData2.mediaType = 11;
                                } else {
                                    mediaData2.mediaType = 14;
                                }
                            } else {
                                // Every other category is copied unchanged into mediaType.
                                mediaData2.mediaType = this.category;
                            }
                        mediaData2.mediaId = i2;
                        mediaData2.mediaMimeType = mimeType;
                        mediaData2.mediaTitle = file.getName();
                        mediaData2.mediaPath = file.toString();
                        mediaData2.mediaSize = file.length();
                        // Category 3 looks up the album art of the music row whose stored path
                        // equals this file's absolute path; mediaCoverPath stays empty when no row
                        // matches.
                        if (this.category == 3) {
                            mediaData2.mediaCoverPath = "";
                            String[] audioCoverProjection = {MediaStore.Audio.AudioColumns.ALBUM_ID};
                            String audioCoverSelection = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1 AND " + MediaStore.Audio.AudioColumns.DATA + " = ?";
                            String[] audioCoverSelectionArgs = {file.getAbsolutePath()};
                            Cursor audioCoverCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioCoverProjection, audioCoverSelection, audioCoverSelectionArgs, null);
                            // The cursor is closed before getAlbumArt runs its own query, and the
                            // else branch closes an empty cursor.
                            if (audioCoverCursor != null && audioCoverCursor.getCount() > 0) {
                                audioCoverCursor.moveToFirst();
                                long albumId = audioCoverCursor.getLong(audioCoverCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
                                audioCoverCursor.close();
                                mediaData2.mediaCoverPath = getAlbumArt(albumId);
                            } else if (audioCoverCursor != null) {
                                audioCoverCursor.close();
                            }
                        }
                        // Categories 2 and 3 read a duration; it stays 0 for missing or empty
                        // files and when the extracted value is not a number.
                        if (this.category == 3 || this.category == 2) {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            long duration = 0L;
                            try {
                                if (file.exists()) {
                                    if (file.length() > 0) {
                                        mmr.setDataSource(context, Uri.fromFile(file));
                                        // The value extracted for key 9 is parsed as a long; a
                                        // null or non-numeric value throws NumberFormatException,
                                        // which is caught and leaves 0.
                                        duration = Long.parseLong(mmr.extractMetadata(9));
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // release is always attempted, even when parsing failed; an
                                    // IOException from it is rethrown unchecked and ends the task.
                                    mmr.release();
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            mediaData2.duration = duration;
                        }
                        // dateAdded here is the file's last-modified time in milliseconds, not a
                        // MediaStore value.
                        mediaData2.dateAdded = new File(mediaData2.mediaPath).lastModified();
                        // Category 4 forces the APK mime type and, when the archive parses, points
                        // its ApplicationInfo at the file so its label and icon can be loaded from
                        // that path.
                        if (this.category == 4) {
                            mediaData2.mediaMimeType = "application/vnd.android.package-archive";
                            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.toString(), 0);
                            if (packageInfo != null) {
                                mediaData2.bucketName = packageInfo.packageName;
                                ApplicationInfo app = packageInfo.applicationInfo;
                                app.sourceDir = mediaData2.mediaPath;
                                app.publicSourceDir = mediaData2.mediaPath;
                                mediaData2.appInfo = app;
                            }
                        }
                        try {
                            // Files modified at 09:05 and 14:30 on the same day both map to that
                            // day's midnight, so they land under one key.
                            Date date = dateFormat.parse(dateFormat.format(new Date(file.lastModified())));
                            List<MediaData> sortedGroup = dngroupedData.get(date);
                            if (sortedGroup == null) {
                                sortedGroup = new ArrayList();
                                dngroupedData.put(date, sortedGroup);
                            }
                            sortedGroup.add(mediaData2);
                            // The id counter advances only after the item is stored, so a parse
                            // failure does not leave a gap in ids.
                            i2++;
                        } catch (ParseException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Titles and groups are appended together, one pair per day, so their indexes
                // match.
                if (dngroupedData != null && dngroupedData.size() > 0) {
                    ArrayList<Date> keyList = new ArrayList(dngroupedData.keySet());
                    // Day keys are ordered by SortComparator with argument 0 before titles are
                    // built, so groups follow that order rather than HashMap order.
                    Collections.sort(keyList, new SortComparator(0));
                    // Heading format: weekday, two spaces, month abbreviation, day and year, then
                    // two spaces and the item count in parentheses.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE  MMM dd, yyyy");
                    for (Date date : keyList) {
                        groupTitles.add(dateFormat.format(date) + "  (" + dngroupedData.get(date).size() + ")");
                        groups.add(dngroupedData.get(date));
                    }
                }
                publishProgress(new Integer[]{1003});
                break;
        }
        return null;
    }

    /**
     * Rebuilds the APK list: configures a FileSearcher for the .apk query, clears the
     * SearchResultsProvider table, indexes from the storage root, then reads every row back as an
     * APK item.
     */
    public final void loadApks() {
        final String mSearchQuery = ".apk";
        File root = null;
        // Uses the cached external storage path, or / when it is null.
        root = EXTERNAL_STORAGE_PATH != null ? new File(EXTERNAL_STORAGE_PATH) : new File("/");
        final FileSearcher fileSearcher = new FileSearcher();
        fileSearcher.rootDir = Environment.getExternalStorageDirectory();
        fileSearcher.indexedCount = 0;
        fileSearcher.maxResults = -1;
        fileSearcher.deadlineNanos = -1L;
        fileSearcher.nameFilter = new QueryFilter(fileSearcher);
        fileSearcher.context = context;
        fileSearcher.uri = SearchResultsProvider.contentUri;
        fileSearcher.query = mSearchQuery;
        fileSearcher.indexedCount = 0;
        try {
            // Delete with no selection runs before indexing; if it throws, the error is logged and
            // indexing still proceeds.
            context.getContentResolver().delete(fileSearcher.uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fileSearcher.rootDir = root;
        // Indexing runs synchronously here, so the query below sees the rows it wrote.
        fileSearcher.indexFiles(root);

        final String[] projection = {"NAME", "PATH"};
        String sortOrder = "_id DESC";
        // Columns are read by position: 0 is NAME and 1 is PATH; newest _id first.
        Cursor cursor = context.getContentResolver().query(SearchResultsProvider.contentUri, projection, null, null, sortOrder);
        apks = new ArrayList<>();
        System.out.println("FetchData.searchAPK " + cursor);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                System.out.println("FetchData.searchAPK " + cursor.getCount());
                MediaData mediaData = new MediaData();
                mediaData.mediaType = 4;
                mediaData.mediaTitle = cursor.getString(0);
                mediaData.mediaPath = cursor.getString(1);
                mediaData.mediaMimeType = "application/vnd.android.package-archive";
                // Size and date come from the file on disk; a missing file gives 0 for both.
                mediaData.mediaSize = new File(mediaData.mediaPath).length();
                mediaData.dateAdded = new File(mediaData.mediaPath).lastModified();
                // Unlike searchApksByName, every row is added here, even when the archive cannot
                // be parsed and appInfo stays unset.
                PackageInfo app = context.getPackageManager().getPackageArchiveInfo(cursor.getString(1), 0);
                if (app != null) {
                    mediaData.bucketName = app.packageName;
                    ApplicationInfo appInfo = app.applicationInfo;
                    appInfo.sourceDir = mediaData.mediaPath;
                    appInfo.publicSourceDir = mediaData.mediaPath;
                    mediaData.appInfo = appInfo;
                }
                apks.add(mediaData);
            }
            cursor.close();
        }
    }

    /**
     * Collects zip and rar files from the MediaStore files table, newest DATE_ADDED first, as
     * types 9 and 10; returns without touching archives when context is null.
     */
    public final void loadArchives() {
        if (context == null) return;
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] projection = MediaColumns.fileColumns;
        String sortOrder = MediaStore.MediaColumns.DATE_ADDED + " DESC";

        archives = new ArrayList<>();

        // The mime type is looked up from the extension through MimeTypeMap; search mode also
        // requires the stored path to contain query.
        if (searchMode) {
            String[] selectionArgs = new String[]{
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(ARCHIVE_EXTENSIONS[0]),
                    "%" + query + "%"
            };
            cursor = context.getContentResolver().query(
                    contentUri,
                    projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + " like ?",
                    selectionArgs,
                    sortOrder
            );
        } else {
            cursor = contentResolver.query(
                    contentUri,
                    projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(ARCHIVE_EXTENSIONS[0])},
                    sortOrder
            );
        }
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                // Zip results come first in archives, all with mediaType 9.
                MediaData mediaData = readMediaData(9);
                archives.add(mediaData);
            }
            cursor.close();
        }

        // Second pass with the same filters for ARCHIVE_EXTENSIONS[1], appending to the same list.
        if (searchMode) {
            String[] selectionArgs = new String[]{
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(ARCHIVE_EXTENSIONS[1]),
                    "%" + query + "%"
            };
            cursor = context.getContentResolver().query(
                    contentUri,
                    projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + " like ?",
                    selectionArgs,
                    sortOrder
            );
        } else {
            cursor = contentResolver.query(
                    contentUri,
                    projection,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(ARCHIVE_EXTENSIONS[1])},
                    sortOrder
            );
        }
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                // Rar results follow the zip ones, with mediaType 10.
                MediaData mediaData = readMediaData(10);
                archives.add(mediaData);
            }
            cursor.close();
        }
    }

    /**
     * Loads music rows, newest first, with cover art per track, publishing partial lists every
     * BATCH_SIZE tracks.
     */
    public final void loadMusic() {
        String[] audioColumns = MediaColumns.audioColumns;

        if (searchMode) {
            // IS_MUSIC != 0 keeps music rows only; search mode also requires the path to contain
            // query.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " +
                    MediaStore.Audio.Media.DATA + " like ?";
            String[] selectionArgs = new String[]{"%" + query + "%"};

            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    audioColumns, selection, selectionArgs,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");
        } else {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", (String[]) null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");
        }

        // audios is reset before reading, so if the query returns null it stays an empty list.
        audios = new ArrayList();
        ArrayList loadedAudios = new ArrayList();
        if (cursor != null) {
            while (this.cursor.moveToNext()) {
                MediaData mediaData = new MediaData();
                mediaData.mediaType = 3;
                // Columns are named by their raw MediaStore strings; each must be in audioColumns
                // or getColumnIndexOrThrow throws.
                mediaData.mediaId = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_id"));
                mediaData.mediaMimeType = this.cursor.getString(this.cursor.getColumnIndexOrThrow("mime_type"));
                mediaData.mediaTitle = this.cursor.getString(this.cursor.getColumnIndexOrThrow("title"));
                mediaData.mediaPath = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_data"));
                mediaData.mediaSize = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_size"));
                // DATE_ADDED seconds become milliseconds; date_modified is stored unscaled.
                mediaData.dateAdded = (this.cursor.getLong(this.cursor.getColumnIndexOrThrow("date_added")) * 1000);
                mediaData.dateModified = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("date_modified"));

                // Additional audio-specific details
                mediaData.displayName = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_display_name"));
                mediaData.duration = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("duration"));
                mediaData.artistName = this.cursor.getString(this.cursor.getColumnIndexOrThrow("artist"));
                mediaData.mediaMimeType = this.cursor.getString(this.cursor.getColumnIndexOrThrow("mime_type"));

                // Album art
                long albumId = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("album_id"));
                // One extra album query runs per track, so load time grows with the number of
                // tracks.
                String albumArtUri = getAlbumArt(albumId);
                mediaData.mediaCoverPath = albumArtUri;

                loadedAudios.add(mediaData);
                // Publish progress at intervals
                if (loadedAudios.size() % this.BATCH_SIZE == 0) {
                    audios = new ArrayList(loadedAudios);
                    publishProgress(new Integer[]{2});
                }
            }
            // The full list is left in audios but not published here; the caller's own code 2
            // publish delivers it.
            audios = loadedAudios;
            cursor.close();
        }
    }

    /**
     * Collects office files from the MediaStore files table, one query per entry of
     * OFFICE_EXTENSIONS, with no sort order; search mode adds the path filter.
     */
    public final void loadOfficeDocuments() {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        documents = new ArrayList<>();
        String[] fileColumns = MediaColumns.fileColumns;

        Context context = this.context;

        // First two entries are doc and docx, both stored with mediaType 11.
        if (searchMode) {
            String[] selectionArgs = new String[]{
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(OFFICE_EXTENSIONS[0]),
                    "%" + query + "%"
            };
            cursor = context.getContentResolver().query(
                    contentUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + " like ?",
                    selectionArgs, null
            );
        } else {
            cursor = context.getContentResolver().query(
                    contentUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(OFFICE_EXTENSIONS[0])},
                    null
            );
        }
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                // Every row here and in the docx pass gets mediaType 11.
                documents.add(readMediaData(11));
            }
            cursor.close();
        }

        if (searchMode) {
            String[] selectionArgs = new String[]{
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(OFFICE_EXTENSIONS[1]),
                    "%" + query + "%"
            };
            cursor = context.getContentResolver().query(
                    contentUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + " like ?",
                    selectionArgs, null
            );
        } else {
            cursor = context.getContentResolver().query(
                    contentUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(OFFICE_EXTENSIONS[1])},
                    null
            );
        }
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                documents.add(readMediaData(11));
            }
            cursor.close();
        }

        if (searchMode) {
            String[] selectionArgs = new String[]{
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(OFFICE_EXTENSIONS[2]),
                    "%" + query + "%"
            };
            cursor = context.getContentResolver().query(
                    contentUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + " like ?",
                    selectionArgs, null
            );
        } else {
            cursor = context.getContentResolver().query(
                    contentUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(OFFICE_EXTENSIONS[2])},
                    null
            );
        }
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                // ppt and pptx rows get mediaType 12.
                documents.add(readMediaData(12));
            }
            cursor.close();
        }

        if (searchMode) {
            String[] selectionArgs = new String[]{
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(OFFICE_EXTENSIONS[3]),
                    "%" + query + "%"
            };
            cursor = context.getContentResolver().query(
                    contentUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + " like ?",
                    selectionArgs, null
            );
        } else {
            cursor = context.getContentResolver().query(
                    contentUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(OFFICE_EXTENSIONS[3])},
                    null
            );
        }
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                documents.add(readMediaData(12));
            }
            cursor.close();
        }

        if (searchMode) {
            String[] selectionArgs = new String[]{
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(OFFICE_EXTENSIONS[4]),
                    "%" + query + "%"
            };
            cursor = context.getContentResolver().query(
                    contentUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + " like ?",
                    selectionArgs, null
            );
        } else {
            cursor = context.getContentResolver().query(
                    contentUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(OFFICE_EXTENSIONS[4])},
                    null
            );
        }
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                // xls rows get mediaType 13, the last entry of OFFICE_EXTENSIONS.
                documents.add(readMediaData(13));
            }
            cursor.close();
        }
    }

    /**
     * Lists the public Download folder's direct entries, without recursion, and builds one item
     * per entry; any exception is logged and the list keeps what was added so far.
     */
    public final void loadDownloads() {
        downloads = new ArrayList<>();
        try {
            File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String pathname = downloadDirectory.getAbsolutePath();
            // listFiles returns null for a missing or unreadable folder, which leaves downloads
            // empty.
            File[] fileList = new File(pathname).listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    MediaData mediaData = new MediaData();
                    // Type and mime come from FileUtils, so folders and other files get whatever
                    // those helpers return.
                    mediaData.mediaType = FileUtils.getMediaType(file);
                    mediaData.mediaPath = file.getAbsolutePath();
                    mediaData.mediaTitle = file.getName();
                    mediaData.mediaMimeType = FileUtils.getFileMimeType(new File(mediaData.mediaPath));
                    mediaData.mediaSize = new File(mediaData.mediaPath).length();
                    mediaData.dateAdded = new File(mediaData.mediaPath).lastModified();
                    // apk: attach its application info
                    if (mediaData.mediaType == 4) {
                        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(mediaData.mediaPath, 0);
                        if (packageInfo != null) {
                            mediaData.bucketName = packageInfo.packageName;
                            ApplicationInfo app = packageInfo.applicationInfo;
                            app.sourceDir = mediaData.mediaPath;
                            app.publicSourceDir = mediaData.mediaPath;
                            mediaData.appInfo = app;
                        }
                    }
                    downloads.add(mediaData);
                }
            }
        } catch (Exception e) {
            // Entries added before the failure remain in downloads.
            e.printStackTrace();
        }
    }

    /**
     * Finds a removable volume and, when it exists, stores its path with used and total space and
     * a percentage in secondaryStorageSummary; every exception is swallowed.
     */
    public final void loadSecondaryStorage() {
        try {
            // the last mounted volume found wins
            HashSet<String> out = getMountedVolumes();
            // HashSet order is unspecified, so with several volumes any one of them can end up as
            // the path.
            int size = out.size();
            String[] items = new String[size];
            out.toArray(items);

            for (int i = 0; i < size; i++) {
                secondaryStoragePath = items[i];
            }

            if (secondaryStoragePath != null) {
                File Sdcard1 = new File(secondaryStoragePath);
                // When the chosen path does not exist, the SECONDARY_STORAGE environment value is
                // tried instead; if that is null the earlier File is tested again and fails.
                if (!Sdcard1.exists()) {
                    secondaryStoragePath = System.getenv("SECONDARY_STORAGE");
                    if (secondaryStoragePath != null) {
                        Sdcard1 = new File(secondaryStoragePath);
                    }
                }
                // Nothing is written when neither path exists, so secondaryStorageSummary keeps
                // its previous value.
                if (Sdcard1.exists()) {
                    long secondaryTotalMemory = Sdcard1.getTotalSpace();
                    long secondaryFreeMemory = Sdcard1.getFreeSpace();
                    long secondaryUsedMemory = secondaryTotalMemory - secondaryFreeMemory;
                    secondaryStorageSummary = formatSize(secondaryUsedMemory) + "/" + formatSize(secondaryTotalMemory);
                    // Example: 32 GB total and 8 GB free gives 24 GB used and 75 percent; a total
                    // of 0 gives NaN, which the int cast turns into 0.
                    float secRatio = ((float) secondaryUsedMemory / secondaryTotalMemory) * 100;
                    secondaryStorageSummary += "#" + ((int) (secRatio));
                    // Final form is path@used/total#percent, for example a path, @, "24.00
                    // GB/32.00 GB" and #75.
                    secondaryStorageSummary = secondaryStoragePath + "@" + secondaryStorageSummary;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads images newest DATE_TAKEN first; search mode keeps only rows whose path contains query.
     */
    public final void loadImages() {
        images = new ArrayList<>();

        String[] imageColumns = MediaColumns.imageColumns;

        // Path filter only, so a match can be anywhere in the folder or file name.
        if (searchMode) {
            String selection = MediaStore.Images.Media.DATA + " like ?";
            String[] selectionArgs = new String[]{"%" + query + "%"};

            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageColumns, selection,
                    selectionArgs,
                    MediaStore.MediaColumns.DATE_TAKEN + " DESC");
        } else {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageColumns, null, (String[]) null,
                    MediaStore.MediaColumns.DATE_TAKEN + " DESC");
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData mediaData = new MediaData();
                mediaData.mediaType = 1;
                mediaData.mediaId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                mediaData.mediaTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                mediaData.mediaPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                mediaData.mediaMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                mediaData.mediaSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                // Seconds to milliseconds, as in readMediaData.
                mediaData.dateAdded = (cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000);
                mediaData.dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));

                images.add(mediaData);
            }
            cursor.close();
        }
    }

    /**
     * Builds storageSummary for the primary external storage from its total and free space.
     */
    public final void loadStorageUsage() {
        File path = new File(EXTERNAL_STORAGE_PATH);
        long totalMemory = path.getTotalSpace();
        long freeMemory = path.getFreeSpace();
        long usedMemory = totalMemory - freeMemory;

        storageSummary = formatSize(usedMemory) + "/" + formatSize(totalMemory);
        // Example: 64 GB total and 16 GB free gives "48.00 GB/64.00 GB#75".
        float ratio = ((float) usedMemory / totalMemory) * 100;
        storageSummary += "#" + ((int) (ratio));
    }

    /**
     * Collects PDFs from the MediaStore files table, newest DATE_ADDED first, as mediaType 5.
     */
    public final void loadPdfs() {
        pdfs = new ArrayList<>();
        String[] fileColumns = MediaColumns.fileColumns;
        // The mime type is looked up once from the extension and reused by both branches.
        String pdfMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(PDF_EXTENSIONS[0]);

        if (searchMode) {
            String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + " like ? ";
            String[] selectionArgs = new String[]{pdfMimeType, "%" + query + "%"};

            cursor = context.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    fileColumns, selection, selectionArgs,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
        } else {
            // Only the listing branch checks context and the content URI before querying.
            if (context != null) {
                if (MediaStore.Files.getContentUri("external") != null) {
                    cursor = context.getContentResolver().query(
                            MediaStore.Files.getContentUri("external"),
                            fileColumns, MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                            new String[]{pdfMimeType},
                            MediaStore.MediaColumns.DATE_ADDED + " DESC");
                }
            }
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pdfs.add(readMediaData(5));
            }
            cursor.close();
        }
    }

    /**
     * Builds the APK list from rows already in SearchResultsProvider, without indexing; in search
     * mode it also adds matching entries from TransferListHolder.
     */
    public final void searchApksByName() {
        String[] projection = {"NAME", "PATH"};

        Context context = this.context;

        String query = this.query;

        String selection = "NAME like ?";

        if (searchMode) {
            String[] selectionArgs = new String[]{"%" + query + "%"};
            // Search mode filters provider rows by NAME containing query; otherwise every row is
            // read, newest _id first.
            cursor = context.getContentResolver().query(SearchResultsProvider.contentUri, projection, selection, selectionArgs, "_id DESC");
        } else {
            cursor = context.getContentResolver().query(SearchResultsProvider.contentUri, projection, null, null, "_id DESC");
        }

        Log.d("FetchData", "Hello searchPrevAPK " + query);
        apks = new ArrayList<>();
        System.out.println("FetchData.searchPrevAPK " + cursor + " " + cursor.getCount());
        if (searchMode) {
            // Items from TransferListHolder.INSTANCE.list whose title contains query, ignoring
            // case, go in first, ahead of provider rows.
            ArrayList<MediaData> apps = TransferListHolder.INSTANCE.list;
            if (query != null) {
                for (MediaData data : apps) {
                    // Both sides are lower-cased with the default locale before comparing.
                    if (data.mediaTitle.toLowerCase().contains(query.toLowerCase())) {
                        apks.add(data);
                    }
                }
            }
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData mediaData = new MediaData();
                mediaData.mediaType = 4;
                mediaData.mediaTitle = cursor.getString(0);
                mediaData.mediaPath = cursor.getString(1);
                mediaData.mediaMimeType = "application/vnd.android.package-archive";
                mediaData.mediaSize = new File(mediaData.mediaPath).length();
                mediaData.dateAdded = new File(mediaData.mediaPath).lastModified();
                // A provider row is added only when its archive parses; rows whose file is
                // unreadable or missing are dropped.
                PackageInfo app = context.getPackageManager().getPackageArchiveInfo(cursor.getString(1), 0);
                if (app != null) {
                    mediaData.bucketName = app.packageName;
                    ApplicationInfo appInfo = app.applicationInfo;
                    appInfo.sourceDir = mediaData.mediaPath;
                    appInfo.publicSourceDir = mediaData.mediaPath;
                    mediaData.appInfo = appInfo;
                    apks.add(mediaData);
                }
                Log.d("FetchData", "Hello searchPrevAPK " + query + " " + mediaData.mediaTitle);
            }
            cursor.close();
        }
    }

    /**
     * Collects text-type files from the MediaStore files table, one query per TEXT_EXTENSIONS
     * entry with no sort order; search mode adds the path filter.
     */
    public final void loadTextFiles() {
        Context context = this.context;
        ContentResolver resolver = context.getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        texts = new ArrayList<>();
        String[] fileColumns = MediaColumns.fileColumns;

        if (searchMode) {
            String[] selectionArgs = new String[]{
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(TEXT_EXTENSIONS[0]),
                    "%" + query + "%"
            };
            cursor = context.getContentResolver().query(
                    filesUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + " like ?",
                    selectionArgs, null
            );
        } else {
            cursor = resolver.query(
                    filesUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(TEXT_EXTENSIONS[0])},
                    null
            );
        }
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                // txt rows get 6, csv rows 7 and xml rows 8, following the TEXT_EXTENSIONS order.
                texts.add(readMediaData(6));
            }
            cursor.close();
        }

        if (searchMode) {
            String[] selectionArgs = new String[]{
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(TEXT_EXTENSIONS[1]),
                    "%" + query + "%"
            };
            cursor = context.getContentResolver().query(
                    filesUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + " like ?",
                    selectionArgs, null
            );
        } else {
            cursor = resolver.query(
                    filesUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(TEXT_EXTENSIONS[1])},
                    null
            );
        }
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                texts.add(readMediaData(7));
            }
            cursor.close();
        }

        if (searchMode) {
            String[] selectionArgs = new String[]{
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(TEXT_EXTENSIONS[2]),
                    "%" + query + "%"
            };
            cursor = context.getContentResolver().query(
                    filesUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + " like ?",
                    selectionArgs, null
            );
        } else {
            cursor = resolver.query(
                    filesUri, fileColumns,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(TEXT_EXTENSIONS[2])},
                    null
            );
        }
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                texts.add(readMediaData(8));
            }
            cursor.close();
        }
    }

    /**
     * Closes the cursor left in the shared field, which covers codes 15 and 16 that never close
     * their own.
     */
    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        Cursor cursor = this.cursor;
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the main thread for each publishProgress and passes the field for that code to
     * callback, reading the field as it stands when this runs.
     */
    @Override
    public final void onProgressUpdate(Object[] values) {
        Integer[] progress = (Integer[]) values;
        super.onProgressUpdate(progress);
        ListCallback callback = this.callback;
        switch (progress[0]) {
            case 1:
                callback.onListReady(images);
                return;
            case 2:
                callback.onListReady(audios);
                return;
            case 3:
                callback.onListReady(videos);
                return;
            case 4:
                callback.onListReady(apks);
                return;
            case 5:
                callback.onListReady(documents);
                return;
            case 6:
                callback.onListReady(texts);
                return;
            case 7:
                // Both lists are appended to the shared documentsAndTexts list, which is then
                // handed over.
                documentsAndTexts.addAll(documents);
                documentsAndTexts.addAll(texts);
                callback.onListReady(documentsAndTexts);
                return;
            case 8:
                callback.onListReady(pdfs);
                return;
            case 9:
                // Codes 9, 12 and 13 leave their results in fields (image count and storage
                // summaries), so the list argument is null.
                callback.onListReady(null);
                return;
            case 10:
                callback.onListReady(archives);
                return;
            case 11:
                callback.onListReady(downloads);
                return;
            case 12:
                callback.onListReady(null);
                return;
            case 13:
                callback.onListReady(null);
                return;
            case 14:
                // Code 14 is skipped when the list is empty, so an empty provider result sends
                // nothing.
                if (apks.size() > 0) {
                    callback.onListReady(apks);
                }
                return;
            case 15:
                callback.onListReady(images);
                return;
            case 16:
                // After videos are delivered, code 16 continues into the grouped delivery below
                // with whatever groups and groupTitles hold.
                callback.onListReady(videos);
                // falls through
            case 1001:
            case 1003:
                // A plain ListCallback gets nothing for codes 1001 and 1003.
                if (callback instanceof ResultsCallback) {
                    ((ResultsCallback) callback).onResultsReady(groupTitles, groups);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Loads videos newest DATE_TAKEN first; search mode keeps only rows whose path contains query.
     */
    public final void loadVideos() {
        videos = new ArrayList<>();

        String[] videoColumns = MediaColumns.videoColumns;

        if (searchMode) {
            String selection = MediaStore.Video.Media.DATA + " like ?";
            String[] selectionArgs = new String[]{"%" + query + "%"};

            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoColumns, selection,
                    selectionArgs,
                    MediaStore.MediaColumns.DATE_TAKEN + " DESC");
        } else {
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoColumns, (String) null, (String[]) null,
                    MediaStore.MediaColumns.DATE_TAKEN + " DESC");
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData mediaData = new MediaData();
                mediaData.mediaType = 2;
                mediaData.mediaId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                mediaData.mediaTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                mediaData.mediaPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                mediaData.mediaMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                mediaData.mediaSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                mediaData.dateAdded = (cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000);
                mediaData.dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));

                // Add the video data to the videos list
                videos.add(mediaData);
            }
            cursor.close();
        }
    }

    /**
     * Counts the entries in one image folder under the storage root, trying two environment paths
     * in turn when the folder is missing.
     */
    public final void countWhatsAppImages() {

        String inPath = "";
        StringBuilder outPath = new StringBuilder();
        inPath += Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WhatsApp";
        File f = new File(inPath);
        // First fallback: the same folder under the SECONDARY_STORAGE path, used only when that
        // variable is set.
        if (!f.exists()) {
            String secondSDCardPath = System.getenv("SECONDARY_STORAGE");
            if (secondSDCardPath != null) {
                inPath = secondSDCardPath + File.separator + "WhatsApp";
            }
        }
        if (inPath != null) {
            f = new File(inPath);
            // Second fallback: if the path is still missing, the EXTERNAL_STORAGE path is tried
            // the same way.
            if (!f.exists()) {
                String secondSDCardPath = System.getenv("EXTERNAL_STORAGE");
                if (secondSDCardPath != null) {
                    inPath = secondSDCardPath + File.separator + "WhatsApp";
                }
            }
        }
        // Appends the media subfolder and a trailing slash, so Sent is added directly to give the
        // sibling path below.
        outPath.append(inPath).append("/Media/WhatsApp Images/");
        String sentFolderPath = outPath + "Sent";
        f = new File(outPath.toString());
        if (f.exists()) {
            File[] files = f.listFiles();
            // Counts direct entries, files and folders alike; nothing is set when the folder is
            // missing, so the count keeps its old value.
            whatsAppImageCount = files.length;
            // A Sent subfolder is itself an entry of the folder, so one is taken off to leave only
            // the other entries.
            if (new File(sentFolderPath).exists()) whatsAppImageCount--;
        }
    }
}
