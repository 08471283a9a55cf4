package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.usage.StorageStatsManager;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.webkit.MimeTypeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the parts of Android that Robolectric does not play, shared by the start command
 * (tools.StartScreen) and the tests: the media store, which indexes the phone's storage folder as
 * Android's media scanner does; the contacts, SMS, call log and calendar providers, whose rows are
 * kept in the file STORAGE.providers.json beside the storage folder; the installed apps, one per
 * .apk file in STORAGE.apps/; the storage volume, with the space of the file system that holds
 * the storage folder; the providers the manifest declares, created at start; the app's private
 * data kept in STORAGE.data/; and intents handed over as Android parcels them.
 */
public final class Phone {
    private Phone() {
    }

    /** The phone's storage folder, as the last start gave it. */
    public static File storage;

    /** The media store's index of the storage folder. */
    public static MediaStore media;

    /** The contacts, SMS, call log and calendar tables. */
    public static Tables tables;

    /** Android's side of a phone whose shared storage is the folder given. */
    public static void start(File folder) throws IOException {
        storage = folder.getAbsoluteFile();
        storage.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.addExternalDir(storage.getPath());
        providersOfTheManifest(app);
        media = Robolectric.buildContentProvider(MediaStore.class).create(android.provider.MediaStore.AUTHORITY).get();
        media.scan(storage);
        tables = Robolectric.buildContentProvider(Tables.class).create("com.android.contacts").get();
        for (String authority : new String[]{"sms", "call_log", "com.android.calendar"}) {
            ShadowContentResolver.registerProviderInternal(authority, tables);
        }
        tables.load(beside(".providers.json"));
        installApps(beside(".apps"));
        storageVolume(app);
    }

    /**
     * Android's media scanner on a file just placed; the test's phone starts on Robolectric's
     * external storage the first time the test places one.
     */
    public static File scanned(File file) {
        ready();
        media.scan(file);
        return file;
    }

    /** The running test's phone, on Robolectric's external storage: started the first time the test asks. */
    public static void ready() {
        if (!(ShadowContentResolver.getProvider(android.provider.MediaStore.Files.getContentUri("external")) instanceof MediaStore)) {
            try {
                start(Environment.getExternalStorageDirectory());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** A row the user has on the phone: table (raw_contacts, data, sms, calls, events), then column, value pairs. */
    public static void add(String table, Object... columnsAndValues) {
        ready();
        ContentValues row = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) put(row, (String) columnsAndValues[i], columnsAndValues[i + 1]);
        tables.db.insertOrThrow(table, null, row);
    }

    /** A column's value as the tables keep it: a number as an integer, anything else as text. */
    private static void put(ContentValues row, String column, Object value) {
        if (value == null || value == JSONObject.NULL) row.putNull(column);
        else if (value instanceof Number) row.put(column, ((Number) value).longValue());
        else row.put(column, value.toString());
    }

    /** A contact the user has: a raw contact with its name and number. */
    public static void contact(long id, String name, String number) {
        add("raw_contacts", "_id", id);
        add("data", "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/name", "data1", name);
        add("data", "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/phone_v2", "data1", number, "data2", 2);
    }

    /** The rows of a table, as the app and the user left them. */
    public static List<ContentValues> rows(String table) {
        ready();
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = tables.db.query(table, null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /** A file or folder of this phone's beside its storage folder. */
    public static File beside(String suffix) {
        return new File(storage.getParentFile(), storage.getName() + suffix);
    }

    /** The providers of the manifest exist from the start, as on Android. */
    private static void providersOfTheManifest(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(type).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each APK file of the folder is an installed app (of its system/ folder, a system app). */
    private static void installApps(File folder) {
        for (boolean system : new boolean[]{false, true}) {
            File[] apks = new File(folder, system ? "system" : "").listFiles((dir, name) -> name.endsWith(".apk"));
            for (File apk : apks == null ? new File[0] : apks) installApp(apk, system);
        }
    }

    /** The app of this APK file is installed, its package named by the file name. */
    public static void installApp(File apk, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = apk.getName().substring(0, apk.getName().length() - ".apk".length());
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The primary volume reports the space of the file system that holds the storage folder. */
    private static void storageVolume(Application app) {
        StorageVolume volume = new StorageVolumeBuilder("primary", storage, "Internal shared storage",
                UserHandle.getUserHandleForUid(0), "mounted").setIsPrimary(true).setIsEmulated(true).build();
        shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(volume);
        shadowOf(app.getSystemService(StorageStatsManager.class)).setStorageDeviceFreeAndTotalBytes(
                volume.getUuid() == null ? StorageManager.UUID_DEFAULT : UUID.fromString(volume.getUuid()), storage.getUsableSpace(), storage.getTotalSpace());
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (storage.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
    }

    /** The app's private data (preferences, files, databases) lives in FOLDER.data/ from now on. */
    public static void keepAppData(File folder) throws IOException {
        storage = folder.getAbsoluteFile();
        File kept = beside(".data");
        kept.mkdirs();
        File dataDir = RuntimeEnvironment.getApplication().getDataDir();
        File[] made = dataDir.listFiles();
        for (File file : made == null ? new File[0] : made) {
            File target = new File(kept, file.getName());
            if (!target.exists()) Files.move(file.toPath(), target.toPath());
        }
        deleteTree(dataDir);
        Files.createSymbolicLink(dataDir.toPath(), kept.getAbsoluteFile().toPath());
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) deleteTree(child);
        file.delete();
    }

    /** The intent as the activity it starts gets it: a parcelled copy of the sender's. */
    public static Intent handedOver(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Android parcels an intent's extras when the activity is started, so the started screen
     * doesn't see what the starting one changes afterwards (under Robolectric both share them).
     */
    @Implements(Instrumentation.class)
    public static class Handover extends ShadowInstrumentation {
        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, Activity target,
                Intent intent, int requestCode, Bundle options) {
            return super.execStartActivity(who, thread, token, target, handedOver(intent), requestCode, options);
        }

        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, String target,
                Intent intent, int requestCode, Bundle options) {
            return super.execStartActivity(who, thread, token, target, handedOver(intent), requestCode, options);
        }
    }

    /** A cursor as it reaches another app: the rows copied out of the provider. */
    private static Cursor copied(Cursor cursor) {
        MatrixCursor copy = new MatrixCursor(cursor.getColumnNames());
        while (cursor.moveToNext()) {
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER: row[i] = cursor.getLong(i); break;
                    case Cursor.FIELD_TYPE_FLOAT: row[i] = cursor.getDouble(i); break;
                    case Cursor.FIELD_TYPE_BLOB: row[i] = cursor.getBlob(i); break;
                    case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
                    default: row[i] = cursor.getString(i);
                }
            }
            copy.addRow(row);
        }
        cursor.close();
        return copy;
    }

    /**
     * The media store: one row a file (path, name, folder as bucket, size, dates, mime type, media
     * type, duration, album), with the images, video and audio tables as views of it and the
     * audio albums grouped from it. Deleting a row deletes its file, as Android does.
     */
    public static final class MediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, title TEXT,"
                    + " _size INTEGER, mime_type TEXT, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                    + " relative_path TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER,"
                    + " album_id INTEGER, album TEXT, artist TEXT, is_music INTEGER, width INTEGER, height INTEGER)");
            db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type = 1");
            db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type = 2");
            db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = 3");
            db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art,"
                    + " COUNT(*) AS numsongs FROM files WHERE media_type = 2 GROUP BY album_id");
            return true;
        }

        /** Indexes the file, or every file under the folder (hidden ones and .nomedia folders left out). */
        public void scan(File file) {
            if (file.getName().startsWith(".")) return;
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children == null || new File(file, ".nomedia").exists()) return;
                for (File child : children) scan(child);
                return;
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ROOT);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            int type = mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0;
            File folder = file.getParentFile();
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", file.getName());
            row.put("title", file.getName().contains(".") ? file.getName().substring(0, file.getName().lastIndexOf('.')) : file.getName());
            row.put("_size", file.length());
            row.put("mime_type", mime);
            row.put("media_type", type);
            row.put("bucket_id", String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
            row.put("bucket_display_name", folder.getName());
            row.put("relative_path", storage.toPath().relativize(folder.toPath()) + "/");
            row.put("date_added", System.currentTimeMillis() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("datetaken", file.lastModified());
            if (type == 2 || type == 3) row.put("duration", durationMs(file));
            if (type == 2) {
                // untagged audio: its album is its folder
                row.put("album", folder.getName());
                row.put("album_id", (long) folder.getName().hashCode() & 0xffffffffL);
                row.put("artist", "<unknown>");
                row.put("is_music", 1);
            }
            db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /** What the player gives the file too: a sound file's own length, otherwise a minute. */
        public static int durationMs(File file) {
            try {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
                if (format.getFrameLength() > 0) {
                    return (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
                }
            } catch (Exception notSound) {
                // not a format Java reads: the stand-in player's minute
            }
            return 60000;
        }

        /** content://media/external/{images,video,audio}/media, .../audio/albums, .../file; an id last picks one row. */
        private static String table(Uri uri) {
            String path = uri.getPath();
            if (path.contains("/audio/albums")) return "albums";
            if (path.contains("/images/")) return "images";
            if (path.contains("/video/")) return "video";
            if (path.contains("/audio/")) return "audio";
            return "files";
        }

        private static String withId(Uri uri, String selection) {
            String last = uri.getLastPathSegment();
            if (last == null || !last.matches("\\d+")) return selection;
            return "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(table(uri));
            return copied(builder.query(db, projection, withId(uri, selection), args, null, null, order));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String table = table(uri);
            String where = withId(uri, selection);
            String typed = table.equals("files") || table.equals("albums") ? where
                    : "media_type = " + (table.equals("images") ? 1 : table.equals("audio") ? 2 : 3) + (where == null ? "" : " AND (" + where + ")");
            try (Cursor rows = db.query("files", new String[]{"_data"}, typed, args, null, null, null)) {
                while (rows.moveToNext()) new File(rows.getString(0)).delete();
            }
            return db.delete("files", typed, args);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The contacts (raw_contacts and data, with data/phones joined to the name), SMS, call log
     * (calls) and calendar (events) providers in one database. Their rows are read from and
     * written back to a JSON file: an object of tables, each an array of rows of column values.
     */
    public static final class Tables extends ContentProvider {
        private static final String[] SAVED = {"raw_contacts", "data", "sms", "calls", "events"};
        private SQLiteDatabase db;
        private File file;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT)");
            db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, raw_contact_id, raw_contact_id AS contact_id, mimetype,"
                    + " data1, data2, data3, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = data.raw_contact_id"
                    + " AND n.mimetype = 'vnd.android.cursor.item/name') AS display_name"
                    + " FROM data WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
                    + " date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                    + " status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT, service_center TEXT)");
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                    + " type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT, is_read INTEGER)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                    + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER DEFAULT 0,"
                    + " rrule TEXT, eventTimezone TEXT, hasAlarm INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
            return true;
        }

        /** The table a URI names, and for SMS the box (type) it keeps to. */
        private static String table(Uri uri) {
            switch (uri.getAuthority()) {
                case "sms": return "sms";
                case "call_log": return "calls";
                case "com.android.calendar": return "events";
                default: return uri.getPath().startsWith("/data/phones") ? "phones"
                        : uri.getPath().startsWith("/raw_contacts") ? "raw_contacts" : "data";
            }
        }

        private static int smsBox(Uri uri) {
            String box = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
            return box.equals("inbox") ? 1 : box.equals("sent") ? 2 : box.equals("draft") ? 3 : box.equals("outbox") ? 4 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(table(uri));
            if (table(uri).equals("sms") && smsBox(uri) != 0) builder.appendWhere("type = " + smsBox(uri));
            return copied(builder.query(db, projection, selection, args, null, null, order));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = table(uri);
            ContentValues row = new ContentValues(values);
            if (table.equals("sms") && smsBox(uri) != 0) row.put("type", smsBox(uri));
            if (table.equals("events")) {
                if (row.get("dtstart") == null) throw new IllegalArgumentException("DTSTART cannot be empty.");
                boolean recurring = row.getAsString("rrule") != null && !row.getAsString("rrule").isEmpty();
                if (!recurring && row.get("dtend") == null && row.get("duration") == null) {
                    throw new IllegalArgumentException("DTEND and DURATION cannot both be null for an event.");
                }
            }
            long id = db.insertOrThrow(table, null, row);
            save();
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
            db.beginTransaction();
            try {
                ContentProviderResult[] results = super.applyBatch(operations);
                db.setTransactionSuccessful();
                return results;
            } finally {
                db.endTransaction();
                save();
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int count = db.delete(table(uri), selection, args);
            save();
            return count;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int count = db.update(table(uri), values, selection, args);
            save();
            return count;
        }

        @Override public String getType(Uri uri) { return null; }

        /** Reads the rows kept in the file, if it exists, and keeps what changes there. */
        void load(File kept) throws IOException {
            file = kept;
            if (!file.isFile()) return;
            try {
                JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (String table : SAVED) {
                    JSONArray rows = saved.optJSONArray(table);
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        JSONObject fields = rows.getJSONObject(i);
                        ContentValues row = new ContentValues();
                        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            put(row, key, fields.get(key));
                        }
                        db.insertOrThrow(table, null, row);
                    }
                }
            } catch (JSONException e) {
                throw new IOException(file + ": " + e.getMessage(), e);
            }
        }

        /** Writes every table back to the file, a row a line. */
        private void save() {
            if (file == null || db.inTransaction()) return;
            StringBuilder out = new StringBuilder("{");
            try {
                for (String table : SAVED) {
                    out.append(out.length() > 1 ? ",\n" : "\n").append(JSONObject.quote(table)).append(": [");
                    try (Cursor rows = db.query(table, null, null, null, null, null, "_id")) {
                        while (rows.moveToNext()) {
                            JSONObject row = new JSONObject();
                            for (int i = 0; i < rows.getColumnCount(); i++) {
                                if (rows.isNull(i)) continue;
                                row.put(rows.getColumnName(i), rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? rows.getLong(i) : rows.getString(i));
                            }
                            out.append(rows.isFirst() ? "\n  " : ",\n  ").append(row);
                        }
                    }
                    out.append("]");
                }
                Files.write(file.toPath(), out.append("\n}\n").toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
