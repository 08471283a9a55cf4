package tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.android.material.navigation.NavigationView;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.TreeSet;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.ralrovo.phoneswitch.ui.activities.TransferCompleteActivity;
import com.evdadex.share.connection.ClientScanResult;
import com.evdadex.share.services.IPDetectService;
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import testing.Phone;
import testing.Wifi;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: launches an activity under Robolectric the way `am start` does, runs the
 * main looper, writes a PNG of its window under target/ and prints the texts on screen.
 * Arguments: [--grant] [activity class] [key=value string extras...] [--ei|--ez|--el|--es KEY VALUE
 * typed extras]; the default is the launcher activity, and --grant gives the app its permissions
 * and all-files access first. testing.Phone plays Android's part around the app. --share=PATH
 * (under the storage folder, repeatable) opens the activity with those files as a SEND_MULTIPLE;
 * --hotspot, --wait, --tap and --type run a transfer between two of these processes (see run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartScreen.HotspotWifi.class, StartScreen.HotspotNetwork.class, Phone.Handover.class})
public class StartScreen {
    static final String LAUNCHER = "com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity";

    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\u0000", args));
        Result result = new JUnitCore().run(java.util.Arrays.asList(args).contains("--wait") ? Waiting.class : StartScreen.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String joined = System.getProperty("start.args", "");
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\u0000");
        boolean grant = java.util.Arrays.asList(args).contains("--grant");
        boolean wait = java.util.Arrays.asList(args).contains("--wait");
        List<String> steps = new ArrayList<>();
        List<String> shared = new ArrayList<>();
        Intent intent = new Intent();
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.matches("--e[izls]") && i + 2 < args.length) {
                // typed extras as `am start` takes them: --ei, --ez, --el, --es KEY VALUE
                String key = args[++i], value = args[++i];
                switch (arg.charAt(3)) {
                    case 'i': intent.putExtra(key, Integer.parseInt(value)); break;
                    case 'z': intent.putExtra(key, Boolean.parseBoolean(value)); break;
                    case 'l': intent.putExtra(key, Long.parseLong(value)); break;
                    default: intent.putExtra(key, value);
                }
                continue;
            }
            rest.add(arg);
            if (arg.startsWith("--hotspot=")) {
                hotspot = arg.substring("--hotspot=".length()).split(":", 2);
            } else if (arg.startsWith("--tap=") || arg.startsWith("--type=") || arg.startsWith("--press=")) {
                steps.add(arg);
            } else if (arg.startsWith("--share=")) {
                shared.add(arg.substring("--share=".length()));
            }
        }
        args = rest.stream().filter(arg -> !arg.startsWith("--")).toArray(String[]::new);
        String name = args.length > 0 && !args[0].contains("=") ? args[0] : LAUNCHER;
        // the phone's shared storage is a folder of this machine (start.storage, target/storage by default)
        File storage = new File(System.getProperty("start.storage", "target/storage")).getAbsoluteFile();
        // Android's part around the app: media store, phone data, apps, storage volume, providers
        Phone.keepAppData(storage);
        Phone.start(storage);
        // the user's answer to "all files access" and the runtime permissions: --grant says yes
        RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), grant ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        if (grant) {
            String[] requested = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requested == null ? new String[0] : requested);
        }
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        if (!shared.isEmpty()) {
            // files shared from another app: SEND_MULTIPLE of file Uris under the storage folder
            ArrayList<Uri> streams = new ArrayList<>();
            for (String path : shared) streams.add(Uri.fromFile(new File(storage, path)));
            intent.setAction(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        if (hotspot != null) Wifi.inRange(hotspot[0]);
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                intent.putExtra(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        // The media screens play any file: Robolectric's MediaPlayer decodes none, this gives each a minute.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        // as `am start` hands it over: a parcelled copy (the app's own starts go through Phone.Handover)
        intent = Phone.handedOver(intent);
        if (wait) {
            run(name, intent, steps);
            return;
        }
        // Android's graphics natives are loaded before any app thread decodes (the zygote preloads
        // them); here a first decode on the main thread loads them, or an image thread's aborts.
        File first = File.createTempFile("first", ".png");
        try (FileOutputStream out = new FileOutputStream(first)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(first.getPath());
        first.delete();
        Activity activity = open(name, intent).get();
        // A second for work the screen hands to background threads (image loads, searches) to come
        // back, and as long as each step's view takes to show.
        for (int i = 0; i < 20 || (!steps.isEmpty() && i < 200); i++) {
            tick(50, activity);
            showBesides();
            if (!steps.isEmpty() && step(activity, steps.get(0))) System.out.println("== " + steps.remove(0));
        }
        show(activity);
        notDone(steps);
        // each screen or share started, in order (the host hands the latest first)
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) started.add(0, next);
        for (Intent next : started) System.out.println("== started: " + describe(next, "    "));
    }

    /**
     * Runs the main looper for ms of this machine's time: its clock moves as the machine's, so
     * delayed work comes due, and a task that re-posts itself at once runs again on the next tick.
     * The host's part for the shown window's SurfaceViews: their surfaces are created.
     */
    private static void tick(long ms, Activity top) throws InterruptedException {
        Thread.sleep(ms);
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int n = 0; n < 1000 && !main.isIdle(); n++) main.runOneTask();
        createSurfaces(top.getWindow().getDecorView());
    }

    /** What has been handled once: surfaces created, dialogs and toasts printed. */
    private static final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Creates the surface of each SurfaceView shown (a video's), once, as Android's window does. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView && view.isShown() && seen.add(view)) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            List<SurfaceHolder.Callback> callbacks = ReflectionHelpers.getField(view, "mCallbacks");
            for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) callback.surfaceCreated(holder);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Prints what shows besides the window, each once: the dialogs and bottom sheets showing and the toasts shown. */
    private static void showBesides() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && seen.add(dialog)) {
                System.out.println("== dialog " + dialog.getClass().getName());
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (seen.add(toast)) System.out.println("== toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
    }

    /** An intent as started, with its extras; a chooser's intent inside is given the same way. */
    private static String describe(Intent intent, String indent) {
        StringBuilder text = new StringBuilder(intent.toString().replace(" (has extras)", ""));
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Collections.<String>emptySet() : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            text.append('\n').append(indent).append(key).append('=')
                    .append(value instanceof Intent ? describe((Intent) value, indent + "    ") : value);
        }
        return text.toString();
    }

    /** Creates, starts and resumes the activity named, with intent. */
    private static ActivityController<? extends Activity> open(String className, Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lays the screen's window out on a 1080 x 1920 display. */
    private static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** Writes the screen's window as a PNG and prints its texts, then what shows besides it. */
    private static void show(Activity activity) throws Exception {
        View root = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getName() + " (window: " + png.getAbsolutePath() + ")");
        printTexts(root);
        showBesides();
    }

    /**
     * --wait: the app runs (its launcher first, then the named screen) until a transfer ends on
     * TransferCompleteActivity or start.timeout seconds pass. Screens the app starts are opened in
     * turn, and a screen that finishes hands its result to the one below; the steps (--tap=ID clicks
     * a view, the first entry of a list or radar; --type=ID=TEXT types into a field) are done in
     * order on the screen on top, each once its view shows.
     */
    private void run(String name, Intent intent, List<String> steps) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        if (!name.equals(LAUNCHER)) screens.add(open(name, intent));
        // what the launch itself opens (the first-run tutorial) is left closed
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        show(screens.get(screens.size() - 1).get());
        long end = System.currentTimeMillis() + 1000L * Long.getLong("start.timeout", 600);
        while (System.currentTimeMillis() < end) {
            Activity top = screens.get(screens.size() - 1).get();
            tick(20, top);
            showBesides();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("== started: " + describe(next, "    "));
                    // as on Android, the screen below pauses first
                    screens.get(screens.size() - 1).pause();
                    screens.add(open(next.getComponent().getClassName(), next));
                    tick(500, screens.get(screens.size() - 1).get());
                    show(screens.get(screens.size() - 1).get());
                } else {
                    System.out.println("== started outside the app: " + describe(next, "    "));
                }
                continue;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && hotspot != null && service.getComponent() != null
                    && service.getComponent().getClassName().equals(IPDetectService.class.getName())) {
                // The sweep of the hotspot network: this machine's loopback address is the one host on it.
                app.sendBroadcast(new Intent("IPDetectReceiver").putExtra("device_ip_found", true)
                        .putExtra("hotspot_IP_Client_Result", new ClientScanResult("127.0.0.1", "", "")));
                new Handler(Looper.getMainLooper()).postDelayed(() -> app.sendBroadcast(new Intent("IPDetectReceiver")
                        .putExtra("scan_finished", true)), 1500);
            }
            if (top.isFinishing() && screens.size() > 1) {
                // As Android does, the screen below gets the result it asked for and shows again.
                ActivityController<? extends Activity> done = screens.remove(screens.size() - 1);
                ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
                done.pause();
                // the request code it was started with: none for the command's own screen, -1 for a plain start
                Map<Intent.FilterComparison, Object> started = ReflectionHelpers.getField(Shadow.extract(InstrumentationRegistry.getInstrumentation()), "intentRequestCodeMap");
                Object asked = started.get(new Intent.FilterComparison(top.getIntent()));
                if (asked != null && (int) ReflectionHelpers.getField(asked, "requestCode") >= 0) {
                    shadowOf(below.get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                below.resume();
                done.stop().destroy();
                tick(500, below.get());
                show(below.get());
                continue;
            }
            if (top instanceof TransferCompleteActivity) {
                notDone(steps);
                return;
            }
            if (!steps.isEmpty() && step(top, steps.get(0))) {
                System.out.println("== " + steps.remove(0));
            }
        }
        System.out.println("== timed out");
        notDone(steps);
    }

    /** Prints each step left undone: its view never showed. */
    private static void notDone(List<String> steps) {
        for (String step : steps) System.out.println("== not done: " + step);
    }

    /**
     * Does one step on the screen on top, laid out and drawn as shown (its latest dialog first), on
     * the first view of the id that shows on screen (a pager first turns to the page holding it),
     * or on the item of that id in a menu shown (the toolbar's options, the selection bar's, the
     * drawer's); false while neither shows.
     */
    private static boolean step(Activity top, String step) {
        // drawing moves what slides in (the drawer)
        if (frame == null) frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        layout(top).draw(new Canvas(frame));
        String[] parts = step.substring(step.indexOf('=') + 1).split("=", 2);
        // ID#N: the Nth view of that id in the window (a list's rows repeat their ids); ID: the first on screen
        int nth = parts[0].contains("#") ? Integer.parseInt(parts[0].substring(parts[0].indexOf('#') + 1)) : -1;
        int id = top.getResources().getIdentifier(parts[0].replaceAll("#.*", ""), "id", top.getPackageName());
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] inDialog = {nth};
        if (dialog != null && dialog.isShowing()) view = find(dialog.getWindow().getDecorView(), id, found -> nth < 0 || inDialog[0]-- == 0);
        if (view == null && top instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    View found = ((DialogFragment) fragment).getDialog().findViewById(id);
                    if (found != null) view = found;
                }
            }
        }
        View window = top.getWindow().getDecorView();
        int[] left = {nth};
        if (view == null) view = find(window, id, nth >= 0 ? found -> left[0]-- == 0 : StartScreen::onScreen);
        // none on screen: the first shown on a pager's page beside it, which the user turns to
        if (view == null && nth < 0) view = find(window, id, View::isShown);
        if (view != null && !onScreen(view) && turnPager(view)) return false;
        if (view == null || !onScreen(view)) return menuItem(window, id);
        if (step.startsWith("--type=")) {
            ((TextView) view).setText(parts[1]);
            return true;
        }
        if (view instanceof ViewGroup && !view.hasOnClickListeners() && !step.startsWith("--press=")) {
            if (((ViewGroup) view).getChildCount() == 0) return false;
            view = ((ViewGroup) view).getChildAt(0);
        }
        // a row of a list (a dialog's choices) is picked through its list, as the user's tap is
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners() && !step.startsWith("--press=")) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
            return true;
        }
        if (step.startsWith("--press=")) view.performLongClick(); else view.performClick();
        return true;
    }

    /** The window drawn by step. */
    private static Bitmap frame;

    /** Picks the item of that id, shown and enabled, from a toolbar's, selection bar's or drawer's menu on screen. */
    private static boolean menuItem(View view, int id) {
        if (!view.isShown()) return false;
        Menu menu = view instanceof Toolbar ? ((Toolbar) view).getMenu() : view instanceof NavigationView ? ((NavigationView) view).getMenu()
                : view instanceof ActionMenuView ? ((ActionMenuView) view).getMenu() : null;
        MenuItem item = menu == null || !onScreen(view) ? null : menu.findItem(id);
        if (item != null && item.isVisible() && item.isEnabled()) {
            menu.performIdentifierAction(id, 0);
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (menuItem(((ViewGroup) view).getChildAt(i), id)) return true;
        }
        return false;
    }

    /**
     * Whether the view is shown within its window's width: a pager's other pages lie beside it,
     * while rows below the window are a scroll away.
     */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && at[0] < view.getRootView().getWidth() && at[0] + view.getWidth() > 0;
    }

    /**
     * --wait runs with legacy graphics: in a long run the app's image threads call native graphics
     * off the main thread, which aborts the process. Its PNGs are blank; the texts are printed.
     */
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public static class Waiting extends StartScreen {
    }

    /** Android's Wi-Fi for --hotspot=SSID:KEY. */
    static String[] hotspot;

    /** The local-only hotspot the app asks for starts as SSID with KEY. */
    @Implements(WifiManager.class)
    public static class HotspotWifi extends ShadowWifiManager {
        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            if (hotspot == null) return;
            WifiManager.LocalOnlyHotspotReservation reservation = Wifi.reservation(hotspot[0], hotspot[1]);
            new Handler(handler == null ? Looper.getMainLooper() : handler.getLooper()).post(() -> callback.onStarted(reservation));
        }
    }

    /**
     * Asked to join a network, Android joins the hotspot when the name and key match it: this
     * phone then has 127.0.0.1 on it. Otherwise the request fails.
     */
    @Implements(ConnectivityManager.class)
    public static class HotspotNetwork extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            if (hotspot == null) return;
            WifiConfiguration wanted = request.getNetworkSpecifier() instanceof WifiNetworkSpecifier
                    ? ReflectionHelpers.getField(request.getNetworkSpecifier(), "wifiConfiguration") : null;
            boolean joins = wanted != null && ("\"" + hotspot[0] + "\"").equals(wanted.SSID)
                    && ("\"" + hotspot[1] + "\"").equals(wanted.preSharedKey);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!joins) {
                    callback.onUnavailable();
                    return;
                }
                Network network = Wifi.joined(hotspot[0]);
                callback.onAvailable(network);
            });
        }
    }

    /** The first view of the id in the window that matches. */
    private static View find(View view, int id, java.util.function.Predicate<View> matches) {
        if (view.getId() == id && matches.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, matches);
            if (found != null) return found;
        }
        return null;
    }

    /** Turns the pager whose page beside the shown one holds the view to that page, as the user's swipe does. */
    private static boolean turnPager(View view) {
        for (View page = view; page.getParent() instanceof View; page = (View) page.getParent()) {
            if (page.getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) page.getParent();
                Object info = ReflectionHelpers.callInstanceMethod(pager, "infoForChild", ReflectionHelpers.ClassParameter.from(View.class, page));
                int position = ReflectionHelpers.getField(info, "position");
                if (position != pager.getCurrentItem()) {
                    pager.setCurrentItem(position, false);
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
