/*
 * Static helpers that turn byte counts and times into text and sort a file into a numeric media
 * type, which getIconResId maps to a drawable. They also derive MIME types and open a file, or
 * launch or install an app, through intents. On Android N and later, both file-backed intents wrap
 * the file in a content URI from the app's FileProvider authority.
 */
package com.evdadex.share.util;

import com.ralrovo.phoneswitch.R;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Locale;

public final class FileUtils {

    /**
     * Picks the largest unit the size reaches, using binary thresholds: 1023 gives "1023 Bytes",
     * 1536 gives "1.50 KB" and 1073741824 gives "1.00 GB"; negative sizes take the bytes branch.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return String.format(Locale.ENGLISH, "%d Bytes", size);
        } else if (size < 1048576) {
            return String.format(Locale.ENGLISH, "%.2f KB", size / 1024f);
        } else if (size < 1073741824) {
            return String.format(Locale.ENGLISH, "%.2f MB", size / 1048576f);
        } else {
            return String.format(Locale.ENGLISH, "%.2f GB", size / 1073741824f);
        }
    }

    /**
     * Always reports gigabytes, so 536870912 becomes "0.50 GB" rather than switching units.
     */
    public static String formatSizeGb(long size) {
        return String.format(Locale.ENGLISH, "%.2f GB", ((float) size / 1073741824f));
    }

    /**
     * Day-month-year with dashes, in the device's default time zone since Calendar.getInstance
     * uses it.
     */
    public static String formatDate(long date) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(date);
        String dateFormat = "dd-MM-yyyy";
        return DateFormat.format(dateFormat, cal).toString();
    }

    // Drawable resource for a media type as returned by getMediaType
    public static int getIconResId(int mediType) {
        // Types that getMediaType can return without a case here, such as 4, 7, 8, 16 and 18 to
        // 20, fall to the default icon.
        switch (mediType) {
            case 1: // image
                return R.drawable.file_type_image;
            case 2: // video
                return R.drawable.file_type_video;
            case 3: // audio
                return R.drawable.file_type_audio;
            case 5: // pdf
                return R.drawable.file_type_pdf;
            case 6: // text
                return R.drawable.file_type_text;
            case 9: // zip
                return R.drawable.file_type_zip;
            case 10: // rar
                return R.drawable.file_type_rar;
            case 11: // doc
                return R.drawable.file_type_doc;
            case 12: // ppt
                return R.drawable.file_type_ppt;
            case 13: // xls
                return R.drawable.file_type_xls;
            case 14: // undefined
                return R.drawable.file_type_undefined;
            case 15: // folder
                return R.drawable.file_type_folder;
            default:
                return R.drawable.screens_file_icon;
        }
    }


    public static String getFileMimeType(File file) {
        String extension = "";
        String name = file.getName();
        // Only the text after the last dot counts, so "a.tar.gz" looks up "gz"; a name without a
        // dot looks up an empty extension.
        if (name.contains(".")) {
            extension = name.substring(name.lastIndexOf('.') + 1);
        }
        System.out.println("FileUtils.getFileMimeType " + extension);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            if (extension.equals("mkv"))
                return "video/mp4";
            else
                return "*/*";
        }
        return type;
    }

    /**
     * Checks run in a fixed order: directories first, then the MIME type guessed from the path
     * (image, video or audio by prefix), then case-sensitive extension matches, then JSON names
     * anywhere in the path, with 14 as the fallback.
     */
    public static int getMediaType(File file) {
        if (file.isDirectory()) {
            return 15;
        }
        String fileName = file.getAbsolutePath();
        // Taken from the full path, so with no dot at all the whole path becomes the extension and
        // no extension check matches; for "/a.b/c" the extension is "b/c".
        String extension = fileName.substring(file.getAbsolutePath().lastIndexOf(".") + 1);
        String mimeType = null;
        try {
            mimeType = URLConnection.guessContentTypeFromName(file
                    .getAbsolutePath());
        } catch (Exception ex) {
            Log.d("FileUtils", "Hello FileUtils.getMediaType " + file.getAbsolutePath());
            ex.printStackTrace();
        }

        if (mimeType != null && mimeType.indexOf("image") == 0) {
            return 1;
        } else if (mimeType != null && mimeType.indexOf("video") == 0) {
            return 2;
        } else if (mimeType != null && mimeType.indexOf("audio") == 0) {
            return 3;
        } else if (extension.equals("pdf")) {
            return 5;
        } else if (extension.equals("apk")) {
            return 4;
        } else if (extension.equals("xls")) {
            return 13;
        } else if (extension.equals("doc")) {
            return 11;
        } else if (extension.equals("docx")) {
            return 11;
        } else if (extension.equals("ppt")) {
            return 12;
        } else if (extension.equals("pptx")) {
            return 12;
        } else if (extension.equals("txt")) {
            return 6;
        } else if (extension.equals("xml")) {
            return 8;
        } else if (extension.equals("csv")) {
            return 7;
        } else if (extension.equals("zip")) {
            return 9;
        } else if (extension.equals("rar")) {
            return 10;
        } else if (extension.equals("mkv")) {
            return 2;
        } else if (extension.equals("vcf")) {
            return 16;
        } else if (file.getPath().contains("Messages.json")) {
            return 20;
        } else if (file.getPath().contains("calendar.json")) {
            return 19;
        } else if (file.getPath().contains("CallLogs.json")) {
            return 18;
        } else {
            return 14;
        }
    }

    /**
     * Empty IOException subtypes that let callers catch these two conditions apart from other I/O
     * failures.
     */
    public static class FileAlreadyExistsException extends IOException {
    }

    public static class DirectoryNotEmptyException extends IOException {
    }

    /**
     * Returns null when the URL's extension is unknown to Android's map.
     */
    public static String getMimeTypeFromUrl(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Launches the installed package; if anything in that throws, it instead opens the system
     * installer on the copy of the APK kept in an Apps folder under external storage.
     */
    public static void openOrInstallApp(Context context, String packageName, String apkPath) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            kotlinx.coroutines.rx2.c_2.y();
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
            File file = new File(apkPath);
            String appPath;
            if (apkPath.contains("/data/app")) {
                // For "/data/app/com.x.y-1/base.apk", split and replace give "/com.x.y", so the
                // installer is pointed at a path ending in Apps/com.x.y/base.apk.
                String name = file.toString().split("-")[0].replace("/data/app", "");
                StringBuilder builder = new StringBuilder();
                builder.append(Environment.getExternalStorageDirectory());
                String separator = File.separator;
                builder.append(separator).append("Clone Phone/Apps").append(name).append(separator);
                appPath = builder.append(file.getName()).toString();

            } else {
                appPath = Environment.getExternalStorageDirectory() + File.separator + "Clone Phone/Apps/" + file.getName();

            }
            // On N and later, a content URI with a read grant is used; a failure in this branch is
            // not caught and reaches the caller, unlike the older branch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(context, "com.ralrovo.phoneswitch.provider", new File(appPath));
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(apkUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                kotlinx.coroutines.rx2.c_2.y();
                context.startActivity(intent);

            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(appPath)), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    kotlinx.coroutines.rx2.c_2.y();
                    context.startActivity(intent);

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public static void openFile(Context context, String url, String mimetype) {
        File file = new File(url);

        Log.d("FileUtils", "Test openFilemimetype.." + mimetype);
        if (mimetype == null) {
            mimetype = getFileMimeType(file);
        }

        try {
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(context, "com.ralrovo.phoneswitch.provider", file);
            } else {
                fileUri = Uri.fromFile(file);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, mimetype);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            kotlinx.coroutines.rx2.c_2.y();
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_open_file, Toast.LENGTH_SHORT).show();
        }
    }
}
