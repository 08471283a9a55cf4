/*
 * Imports a received transfer into the phone's providers. A transfer record is saved with four
 * importable categories written as JSON by Gson, plus one media category, and
 * ReceivedFilesActivity is opened with that record's key. The test clicks each import button; for
 * SMS it confirms the dialog and takes the SMS role, since another package is set as the default
 * SMS app. It then waits until calls, events, messages and contact data rows appear in the Phone
 * fake and the record is marked imported. Finally it checks the values written, the enabled
 * SmsReceiver and the cleared import flags.
 */
package com.ralrovo.phoneswitch.after;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.model.CategoryData;
import app.transfer.model.FileItem;
import app.transfer.model.FileItemList;
import app.transfer.model.TransferDevice;
import app.transfer.model.TransferRecord;
import calllogs.CallLogEntry;

import com.evdadex.share.models.SMS;
import com.evdadex.share.models.TransferFileData;
import com.evdadex.share.util.TransferPrefs;
import com.google.gson.Gson;
import com.ralrovo.phoneswitch.R;
import com.ralrovo.phoneswitch.sms.receivers.SmsReceiver;
import com.ralrovo.phoneswitch.ui.activities.ReceivedFilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import testing.Phone;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

// A sandbox of its own (graphics mode): app statics such as AppUtils.externalStoragePath, read once,
// then hold this test's storage and not another test class's.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ImportReceivedDataTest {
    /**
     * Writes the export files in the JSON form the import reads back.
     */
    private final Gson gson = new Gson();

    @Test
    public void importWritesTheReceivedContactsCallLogsCalendarAndSmsIntoTheirProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TransferPrefs.getHistoryFile().delete(); // AppUtils keeps the first test's storage path: empty its history
        // Prepares the Phone fake whose provider rows the assertions read.
        Phone.ready();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALL_LOG, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_SMS);

        // the exports the sender made, and the record the receive left in the history
        HashMap<String, CategoryData> received = new HashMap<>();
        // The true flag marks the category as one to import; Images below is false, so four rows
        // are expected in the import list.
        received.put("Call Logs", Screens.category("Call Logs", Screens.write("CallLogs_1.json",
                gson.toJson(Arrays.asList(call("5551", "Ann", 1000L), call("5552", "Bob", 2000L)))), true));
        FileItemList people = new FileItemList();
        people.items = new ArrayList<>(Arrays.asList(person("Ann", "5551"), person("Bob", "5552")));
        received.put("Contacts", Screens.category("Contacts", Screens.write("Contacts_1.json", gson.toJson(people)), true));
        received.put("Calendar", Screens.category("Calendar", Screens.write("Calendar1.json",
                gson.toJson(Arrays.asList(event("Dentist", 5000L), event("Party", 6000L)))), true));
        received.put("SMS", Screens.category("SMS", Screens.write("Messages1.json",
                gson.toJson(Arrays.asList(message("5551", "hi"), message("5552", "hello")))), true));
        received.put("Images", Screens.category("Images", "/sdcard/a.jpg", false));
        // Saves the received record and returns the key under which ReceivedFilesActivity finds
        // it.
        String key = Screens.saveReceived(received);

        ReceivedFilesActivity activity = Robolectric.buildActivity(ReceivedFilesActivity.class,
                new Intent(app, ReceivedFilesActivity.class).putExtra("key", key)).setup().get();
        RecyclerView list = activity.findViewById(R.id.importRecyclerView);
        Screens.until(() -> list.getAdapter().getItemCount() == 4);
        TextView images = Screens.row(activity.findViewById(R.id.receivedRecyclerView), 0).findViewById(R.id.subtitle);
        // The media category is shown in a separate received list, not in the import list.
        assertEquals("1 items | 2.00 KB", images.getText().toString());

        // Some other package is the default SMS app, so the SMS import has to request the role
        // first.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        for (int i = 0; i < 4; i++) {
            TextView name = Screens.row(list, i).findViewById(R.id.name);
            Screens.row(list, i).findViewById(R.id.button).performClick();
            // The rows come in no fixed order, so the SMS row is found by its name.
            if (name.getText().toString().equals("SMS")) {
                // confirm, take the SMS role, then the import runs
                Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
                Intent roleRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
                // The role is granted before the result arrives, so the activity finds it held
                // when it checks.
                shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_SMS);
                shadowOf(activity).receiveResult(roleRequest, Activity.RESULT_OK, null);
            }
        }
        // Waits for at least two data rows, since each contact may add more than one.
        Screens.until(() -> Phone.rows("calls").size() == 2 && Phone.rows("events").size() == 2 && Phone.rows("sms").size() == 2
                && Phone.rows("data").size() >= 2 && receivedImported(key));

        assertEquals("5552", Phone.rows("calls").get(1).getAsString("number"));
        assertEquals("Party", Phone.rows("events").get(1).getAsString("title"));
        // The event ends one hour after its start: 6000 + 3600000 = 3606000.
        assertEquals(Long.valueOf(6000L + 3600000L), Phone.rows("events").get(1).getAsLong("dtend"));
        assertEquals("hello", Phone.rows("sms").get(1).getAsString("body"));
        assertEquals("Bob", Phone.rows("data").get(2).getAsString("data1"));
        // After taking the SMS role, the import has enabled the app's SmsReceiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, SmsReceiver.class)));
        // all four imported: the transfer leaves the pending imports
        assertTrue(record(key).isImportData());
        // No category is still flagged for import.
        for (CategoryData category : record(key).getTransferList().values()) assertFalse(category.getImport());
    }

    /**
     * False while the record is not yet saved, so it can be polled safely.
     */
    private static boolean receivedImported(String key) {
        TransferFileData record = record(key);
        return record != null && record.isImportData();
    }

    /**
     * Finds the device whose peer name equals the key and returns the first record stored under
     * that key, or null if there is none.
     */
    private static TransferFileData record(String key) {
        for (Object device : TransferPrefs.getDeviceTransferInfoList()) {
            TransferDevice d = (TransferDevice) device;
            if (key.equals(d.getPeerName())) return d.getTransferMap().get(key).get(0);
        }
        return null;
    }

    private static CallLogEntry call(String number, String name, long date) {
        CallLogEntry entry = new CallLogEntry();
        entry.setNumber(number);
        entry.setName(name);
        entry.setType("INCOMING");
        entry.setDate(date);
        return entry;
    }

    /**
     * The phone number goes in the path field of the contact item.
     */
    private static FileItem person(String name, String phone) {
        FileItem item = new FileItem();
        item.name = name;
        item.path = phone;
        return item;
    }

    /**
     * Events are stored in TransferRecord fields: path holds the title, size the start and end one
     * hour later.
     */
    private static TransferRecord event(String title, long start) {
        TransferRecord event = new TransferRecord();
        event.path = title;
        event.size = start;
        event.end = start + 3600000L;
        event.name = "1";
        event.type = "";
        return event;
    }

    private static SMS message(String address, String body) {
        SMS sms = new SMS();
        sms.address = address;
        sms.body = body;
        sms.date = 1000L;
        return sms;
    }
}
