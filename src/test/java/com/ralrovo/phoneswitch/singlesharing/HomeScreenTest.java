/*
 * Drives the home screen through Robolectric: the tutorial check on first launch, the four media
 * tabs of the file-transfer picker, the send bar's totals, the send and receive choosers, the
 * drawer and the sharing broadcast. setUp sends RxJava IO work onto the calling thread and clears
 * the static selection counters. Each test launches MainActivity through start(), which marks the
 * tutorial as seen, sets all-files access and lays the window out at 1080x1920 so the lists bind
 * their rows. Every launched controller goes into started, so tearDown can drain the main looper,
 * destroy those screens and reset the statics the tests changed.
 */
package com.ralrovo.phoneswitch.singlesharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.PayloadSigner;
import app.dispatch.TransferManager;
import com.evdadex.share.activity.ReceiverShareActivity;
import com.evdadex.share.activity.SenderDeviceActivity;
import com.evdadex.share.util.FileUtils;
import com.google.android.material.navigation.NavigationView;
import com.ralrovo.phoneswitch.R;
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity;
import com.ralrovo.phoneswitch.singlesharing.ui.activities.TutorialSingleActivity;
import com.ralrovo.phoneswitch.singlesharing.ui.fragments.AudioFragment;
import com.ralrovo.phoneswitch.singlesharing.ui.fragments.DocumentsFragment;
import com.ralrovo.phoneswitch.singlesharing.ui.fragments.ImagesFragment;
import com.ralrovo.phoneswitch.singlesharing.ui.fragments.SingleFileTransferFragment;
import com.ralrovo.phoneswitch.singlesharing.ui.fragments.VideosFragment;
import com.ralrovo.phoneswitch.ui.activities.NotificationActivity;
import com.ralrovo.phoneswitch.ui.activities.TransferHistoryActivity;
import com.ralrovo.phoneswitch.ui.activities.send.SendActivity;
import com.ralrovo.phoneswitch.util.FetchData;
import com.ralrovo.phoneswitch.util.FileSelectionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.PlacedFiles;
import testing.Phone;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The home screen and its file-transfer picker, started as the launcher starts them. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Its root becomes the external storage directory in storage(); JUnit deletes the folder after
     * each test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The Robolectric application, used for preferences, app ops, permission grants and
     * broadcasts.
     */
    private Application app;

    /**
     * The scheduler swap and resets have to run before any screen is launched, because the tabs
     * start loading while the activity is being set up.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Schedulers.io() becomes trampoline, so work subscribed on it runs on the thread that
        // subscribes. RxJavaPlugins.reset() in tearDown undoes this.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Phone.ready();
        // FetchData and FileSelectionHelper hold static state that can outlive a test. A count or
        // byte total left over from an earlier test would break the label and count assertions.
        FetchData.resetData();
        FileSelectionHelper.running = false;
        FileSelectionHelper.itemCount = 0;
        FileSelectionHelper.totalBytes = 0;
    }

    /**
     * Holds each controller that launch() builds, in launch order, so tearDown can take every one
     * of them down.
     */
    private final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        // the global LiveData outlive a test: their posted values are delivered, then its screens
        // go with their observers
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the lifecycle in its normal order for each launched screen: pause, then stop, then
        // destroy.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        // A second drain runs whatever the destroyed screens posted before the statics below are
        // reset.
        shadowOf(Looper.getMainLooper()).idle();
        // The send and receive choosers set this static prefix (the tests expect "ANDROID_SENDER"
        // or "IOS_RECEIVER"), so it is cleared before the next test.
        PayloadSigner.prefix = "";
        // The Sharing-initialized test leaves this shared LiveData at 1.
        com.ralrovo.phoneswitch.util.DataHelper.countData.setValue(0);
        RxJavaPlugins.reset();
    }

    /**
     * setup() takes the activity through create, start, resume and making it visible. The
     * controller is kept for teardown and the activity is returned.
     */
    private <T extends android.app.Activity> T launch(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    /** All-files access, granted or not, for the external storage Robolectric is given. */
    private void storage(boolean granted) {
        // Robolectric has no primary external storage unless one is added, and the all-files
        // access check needs a volume to look at.
        ShadowEnvironment.addExternalDir(dir.getRoot().getAbsolutePath());
        // The app-op is keyed by this process's uid and package. MODE_ERRORED stands in for access
        // that was not granted.
        app.getSystemService(android.app.AppOpsManager.class).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(),
                granted ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
    }

    /**
     * Sets the tutorial flag, storage access and fine location before launch, so the only thing
     * that changes between callers is storage access.
     */
    private MainActivity start(boolean storage) {
        // commit() writes synchronously, so the flag is stored before the activity is launched.
        // With it set, no tutorial screen starts (see the first test).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("single_tutorial", true).commit();
        storage(storage);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity home = launch(MainActivity.class);
        layout(home);
        return home;
    }

    /**
     * Measures the whole window as a 1080x1920 screen and lays it out.
     * findViewHolderForAdapterPosition returns null for rows that have not been laid out, so tick
     * and the header assertions depend on this.
     */
    private static void layout(MainActivity home) {
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Checks the condition before each round. Each round drains the main looper, lays the window
     * out again and sleeps 10 ms. After 500 rounds (about 5 s) the final assertTrue fails if the
     * condition is still false.
     */
    private static void await(MainActivity home, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            layout(home);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The picker is the fragment in fragmentContainerView, and the tabs are its child fragments.
     * The first tab of the requested class is returned; if there is none, an AssertionError names
     * the missing class.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(MainActivity home, Class<T> type) {
        Fragment picker = home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        for (Fragment f : picker.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static RecyclerView list(Fragment tab, int id) {
        return tab.requireView().findViewById(id);
    }

    /**
     * Lays the window out first so a holder exists at that position. The checkbox id is passed in
     * because each tab's rows use their own id. The looper drain afterwards delivers the posted
     * selection updates.
     */
    private static void tick(MainActivity home, RecyclerView list, int position, int checkBoxId) throws InterruptedException {
        layout(home);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        CheckBox box = holder.itemView.findViewById(checkBoxId);
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Text of the send bar's total. The tests match its ending, "count (formatted size)".
     */
    private static String label(MainActivity home) {
        return ((TextView) home.findViewById(R.id.totalSizeText)).getText().toString();
    }

    /**
     * Storage is denied here, which has no effect on the tutorial check.
     */
    @Test
    public void firstRunShowsTheTutorialOnceAndTheFileTransferTab() {
        storage(false);
        MainActivity home = launch(MainActivity.class);
        // getNextStartedActivity consumes the intent, so the later null check looks only at the
        // second screen.
        Intent tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals(TutorialSingleActivity.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView) instanceof SingleFileTransferFragment);
        androidx.appcompat.widget.Toolbar toolbar = home.findViewById(R.id.toolbarView);
        assertEquals("File transfer", String.valueOf(toolbar.getTitle()));

        // The flag is written directly rather than by finishing the tutorial; TutorialTest covers
        // the "Got it" path.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("single_tutorial", true).commit();
        MainActivity again = launch(MainActivity.class);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void tabsListWhatTheMediaStoreHoldsAndTickedFilesAddUp() throws Exception {
        // Two images in one folder, then one video, one audio file and one document. The expected
        // counts are: image grid 3 (one header plus two files), video grid 2 (header plus one
        // file), one row in each list.
        PlacedFiles.sized("Camera", "a.jpg", 1000);
        PlacedFiles.sized("Camera", "b.jpg", 2000);
        PlacedFiles.sized("Movies", "c.mp4", 4000);
        PlacedFiles.sized("Music", "d.mp3", 8000);
        PlacedFiles.sized("Download", "e.pdf", 16000);
        MainActivity home = start(true);
        ImagesFragment images = tab(home, ImagesFragment.class);
        VideosFragment videos = tab(home, VideosFragment.class);
        AudioFragment audio = tab(home, AudioFragment.class);
        DocumentsFragment documents = tab(home, DocumentsFragment.class);
        RecyclerView imageGrid = list(images, R.id.image_grid);
        RecyclerView videoGrid = list(videos, R.id.recyclerView);
        RecyclerView audioList = list(audio, R.id.trash);
        RecyclerView documentList = list(documents, R.id.recyclerView);
        // one folder header and its files per grid; one row per file in the lists
        await(home, () -> imageGrid.getAdapter().getItemCount() == 3 && videoGrid.getAdapter().getItemCount() == 2
                && audioList.getAdapter().getItemCount() == 1 && documentList.getAdapter().getItemCount() == 1);

        // the folder header starts on "Select all", as nothing of the folder is selected
        assertEquals("Select all", text(imageGrid.findViewHolderForAdapterPosition(0).itemView, R.id.selectBtn));
        // Position 1 is the first row after the Camera header. Its 1000 bytes are part of the
        // expected total below.
        tick(home, imageGrid, 1, R.id.checkbox_item_image);
        tick(home, audioList, 0, R.id.checkBox);
        tick(home, documentList, 0, R.id.checkBox);
        // "Select all" on the videos tab adds its only video, 4000 bytes.
        videos.requireView().findViewById(R.id.selectAllCheckBox).performClick();
        // The expected total is four items (one image, the video, the audio file and the document)
        // and 1000+4000+8000+16000 = 29000 bytes, formatted by FileUtils.
        await(home, () -> label(home).endsWith("4 (" + FileUtils.formatFileSize(1000 + 4000 + 8000 + 16000) + ")"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.selectedSizeLayout).getVisibility());
        // While anything is selected, the send bar replaces the receive button.
        assertEquals(View.GONE, home.findViewById(R.id.receiveButton).getVisibility());
        assertEquals("1 items selected", text(images.requireView(), R.id.txtSelectedItem));
        assertEquals("1 selected", text(videos.requireView(), R.id.txt_selected_item));
        // The images tab's "select all" adds b.jpg, which brings that tab to two items.
        images.requireView().findViewById(R.id.selectAll).performClick();
        await(home, () -> text(images.requireView(), R.id.txtSelectedItem).equals("2 items selected"));

        // the history tab has an icon of the same id, so the send bar's X is looked up in the bar
        home.findViewById(R.id.selectedSizeLayout).findViewById(R.id.cancelSelectionIcon).performClick();
        // Clearing the selection has to hide the bar and reset every tab; the following lines
        // check the static count, the video header's link and both select-all boxes.
        await(home, () -> home.findViewById(R.id.selectedSizeLayout).getVisibility() == View.GONE
                && text(videos.requireView(), R.id.txt_selected_item).equals("0 selected"));
        assertEquals(0L, FileSelectionHelper.itemCount);
        // The video folder header shows its label in tvLink, while the image header uses
        // selectBtn.
        assertEquals("Select", text(videoGrid.findViewHolderForAdapterPosition(0).itemView, R.id.tvLink));
        assertFalse(((CheckBox) images.requireView().findViewById(R.id.selectAll)).isChecked()
                || ((CheckBox) videos.requireView().findViewById(R.id.selectAllCheckBox)).isChecked());
    }

    @Test
    public void aFolderHeaderCountsOnlyTheVideosItAdds() throws Exception {
        PlacedFiles.sized("Movies", "c.mp4", 4000);
        PlacedFiles.sized("Movies", "d.mp4", 8000);
        MainActivity home = start(true);
        VideosFragment videos = tab(home, VideosFragment.class);
        RecyclerView videoGrid = list(videos, R.id.recyclerView);
        await(home, () -> videoGrid.getAdapter().getItemCount() == 3);
        tick(home, videoGrid, 1, R.id.check_box);
        videoGrid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvLink).performClick();
        // The header adds only the video that was not yet ticked: 1 ticked + 1 added = 2, not 3.
        assertEquals("2 selected", text(videos.requireView(), R.id.txt_selected_item));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutStorageEachTabAsksForAccess() {
        MainActivity home = start(false);
        for (Class<? extends Fragment> type : java.util.Arrays.asList(ImagesFragment.class, VideosFragment.class, AudioFragment.class, DocumentsFragment.class)) {
            View page = tab(home, type).requireView();
            // The ids differ by tab: cvPermission on audio, allow_doc_permission on videos, and
            // allowDocPermission on images and documents.
            int button = type == AudioFragment.class ? R.id.cvPermission : type == VideosFragment.class ? R.id.allow_doc_permission : R.id.allowDocPermission;
            assertEquals(type.getSimpleName(), View.VISIBLE, page.findViewById(button).getVisibility());
        }
        tab(home, ImagesFragment.class).requireView().findViewById(R.id.allowDocPermission).performClick();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void sendNeedsASelectionThenHandsItToTheChosenPeersScreen() throws Exception {
        PlacedFiles.sized("Music", "d.mp3", 8000);
        PlacedFiles.sized("Download", "e.pdf", 16000);
        MainActivity home = start(true);
        home.findViewById(R.id.sendFile).performClick();
        // With nothing selected, sending shows only a toast and no chooser.
        assertEquals("Please select at least one file", ShadowToast.getTextOfLatestToast());

        RecyclerView audioList = list(tab(home, AudioFragment.class), R.id.trash);
        RecyclerView documentList = list(tab(home, DocumentsFragment.class), R.id.recyclerView);
        await(home, () -> audioList.getAdapter().getItemCount() == 1 && documentList.getAdapter().getItemCount() == 1);
        tick(home, audioList, 0, R.id.checkBox);
        tick(home, documentList, 0, R.id.checkBox);
        // Two files ticked: 8000 + 16000 = 24000 bytes.
        await(home, () -> label(home).endsWith("2 (" + FileUtils.formatFileSize(8000 + 16000) + ")"));
        home.findViewById(R.id.sendFile).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Choosing Android in the chooser dialog starts the sender screen and sets the sender
        // prefix.
        chooser.findViewById(R.id.chooserAndroid).performClick();
        assertEquals(SenderDeviceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ANDROID_SENDER", PayloadSigner.prefix);
        // what the sender serves: one entry per ticked file, the first with the byte total
        java.util.List<com.evdadex.share.models.FileData> sent = TransferManager.instance.getFileListLiveData().getValue();
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (com.evdadex.share.models.FileData d : sent) titles.add(d.title);
        // The titles are compared as a set, because the test does not fix the order of the
        // entries.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("d.mp3", "e.pdf")), titles);
        // 8000 + 16000 = 24000 is expected in lastModified of the first entry.
        assertEquals(8000 + 16000, sent.get(0).lastModified);
        // The LiveData value and getFileDataList() must hold equal lists.
        assertEquals(sent, TransferManager.instance.getFileDataList());
    }

    @Test
    public void receiveOpensThePlatformSheetThenTheReceiver() {
        MainActivity home = start(true);
        Fragment picker = home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        // The receive button is looked up in the picker fragment's own view.
        picker.requireView().findViewById(R.id.receiveButton).performClick();
        assertEquals("Receive from", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.chooserTitle));
        // Choosing iOS in the "Receive from" sheet starts the receiver screen with the iOS
        // receiver prefix.
        ShadowDialog.getLatestDialog().findViewById(R.id.chooserIos).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ReceiverShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("IOS_RECEIVER", PayloadSigner.prefix);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawer() {
        MainActivity home = start(true);
        NavigationView nav = home.findViewById(R.id.navView);
        // performIdentifierAction runs the navigation handler just as tapping the drawer item
        // would.
        nav.getMenu().performIdentifierAction(R.id.category_item_pending_import, 0);
        Intent pending = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), pending.getComponent().getClassName());
        assertTrue(pending.getBooleanExtra("from_pending_import", false));
        nav.getMenu().performIdentifierAction(R.id.category_item_transfer_history, 0);
        assertEquals(TransferHistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // false opens the drawer without animation.
        drawer.openDrawer(GravityCompat.START, false);
        // with the drawer open, back only closes it (the slide is not drawn here, so it is ended by hand)
        home.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(home.isFinishing());
        // Closed without animation, so the next back press reaches the activity.
        drawer.closeDrawer(GravityCompat.START, false);
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void sharingInitializedOpensTheSendScreenInTheGivenMode() {
        MainActivity home = start(true);
        // The broadcast goes to this package only. The looper drain that follows delivers it on
        // the main thread.
        app.sendBroadcast(new Intent("Sharing-initialized").setPackage(app.getPackageName()).putExtra("SharingType", "Send"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SendActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the mode SendActivity opens in (its progress screen for a send)
        assertEquals(Integer.valueOf(1), com.ralrovo.phoneswitch.util.DataHelper.countData.getValue());
    }
}
