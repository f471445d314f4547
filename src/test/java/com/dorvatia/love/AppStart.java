package com.dorvatia.love;

import static com.dorvatia.love.MainThread.runMain;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.love.im.DeviceMicrophone;
import com.dorvatia.love.modul.photo.DeviceAlbum;
import com.dorvatia.love.modul.recordvideo.DeviceCamera;
import com.dorvatia.love.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayEventReceiver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The start command (README): starts the app as its host would, with the stand-in server
 * running. Robolectric creates the manifest's application (CPApplication); then the manifest's
 * launcher activity is created, started and resumed, and every activity it (or a later one)
 * opens follows, the one before pausing and stopping, a finished one being destroyed. After each
 * step it prints what the screen shows (the texts of the views on screen, with their ids) and saves
 * a screenshot (PNG) in target/app-start.
 *
 * <pre>
 * mvn -B -o test -Dtest=AppStart -Dstart.steps="tap:fa_agreement_ok;tap:fa_splash_permission_intro_confirm_btn;grant;wait:3;tap:age_selector;tap:cp_login_policy_checkbox;tap:btn_login_account_item_layout;type:fx_username_edit=13800000000;back"
 * </pre>
 * Steps, separated by ";": {@code tap:ID-or-text}, {@code type:ID=text}, {@code hold:ID-or-text=SECONDS},
 * {@code back}, {@code wait:SECONDS}, and {@code grant} or {@code deny} for the system's permission dialog.
 * A dialog or popup of the screen in front is printed with it and takes the taps, typing and back;
 * one of a screen behind stays with that screen. A screen started with FLAG_ACTIVITY_CLEAR_TOP
 * finishes those above one of its class, as on a phone. The phone has
 * the devices the tests give theirs: a front camera (DeviceCamera), a microphone that writes what
 * it records (DeviceMicrophone) and two pictures in its album (DeviceAlbum).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceMicrophone.class, AppStart.PhoneApps.class, AppStart.PhoneKeyboard.class, AppStart.PhoneScreen.class,
        AppStart.PhoneDownloads.class, AppStart.PhoneDownloads.Archives.class})
public class AppStart {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File out = new File(System.getProperty("start.out", "target/app-start"));
    private final Map<String, Service> services = new HashMap<>();
    private final List<PopupWindow> popups = new ArrayList<>();
    private android.view.ViewRootImpl focused;
    private int shot;
    private int toasts;
    private int startId;
    private Object answered;

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("== application " + app.getClass().getName());
            // A phone at home: a connected Wi-Fi network.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ConnectivityManager net = app.getSystemService(ConnectivityManager.class);
            shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(net).setActiveNetworkInfo(wifi);
            PhoneDownloads.install(app);
            // Its screen's frames come as its clock moves (every 15 ms) and move it no further.
            ShadowChoreographer.setPaused(true);
            // Its front camera, and two pictures (plain colours) in its album.
            DeviceCamera.addFront();
            Robolectric.setupContentProvider(DeviceAlbum.class, MediaStore.AUTHORITY);
            File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            dcim.mkdirs();
            for (int i = 1; i <= 2; i++) {
                BufferedImage picture = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = picture.getGraphics();
                g.setColor(i == 1 ? java.awt.Color.ORANGE : java.awt.Color.CYAN);
                g.fillRect(0, 0, 800, 600);
                File file = new File(dcim, "IMG_" + i + ".jpg");
                ImageIO.write(picture, "jpg", file);
                DeviceAlbum.addImage(file, false);
            }
            // The manifest's services bind as the system binds them.
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Intent bind = new Intent().setClassName(app, info.name);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder(bind));
                if (!info.processName.equals(app.getApplicationInfo().processName)) {
                    // Its own process runs apart; in this one JVM it shares the app's statics, so it
                    // is created first and the app's own setup (e.g. the downloader's receiver) wins.
                    service(bind);
                }
            }
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
            launch.setClassName(app, launchers.get(0).activityInfo.name);
            try {
                open(launch);
                settle(3);
                show();
                for (String step : System.getProperty("start.steps", "").split(";")) {
                    if (!step.trim().isEmpty()) {
                        run(step.trim());
                        show();
                    }
                }
            } catch (RuntimeException crash) {
                // The app crashed: what the host would report, then the run ends as failed.
                System.out.println("== the app crashed: " + crash);
                for (StackTraceElement e : crash.getStackTrace()) {
                    if (e.getClassName().startsWith("com.dorvatia") || e.getClassName().startsWith("com.zaltatro")) {
                        System.out.println("   at " + e);
                    }
                }
                throw crash;
            }
        } finally {
            StubServer.stop();
        }
    }

    private void run(String step) throws Exception {
        System.out.println("== step " + step);
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (stack.isEmpty() && !step.startsWith("wait:")) {
            System.out.println("   no screen");
        } else if (step.startsWith("tap:")) {
            View v = find(front(), arg);
            if (v == null) {
                System.out.println("   no view " + arg);
            } else {
                tap(v);
            }
        } else if (step.startsWith("type:")) {
            String[] kv = arg.split("=", 2);
            View v = find(front(), kv[0]);
            EditText edit = v instanceof EditText ? (EditText) v : firstEdit(v);
            if (edit == null) {
                System.out.println("   no text field " + kv[0]);
            } else {
                edit.requestFocus();
                edit.setText(kv.length > 1 ? kv[1] : "");
            }
        } else if (step.startsWith("hold:")) {
            // A finger held on the view (a record button) for the seconds given, then lifted.
            String[] kv = arg.split("=", 2);
            View v = find(front(), kv[0]);
            if (v == null) {
                System.out.println("   no view " + kv[0]);
            } else {
                float[] at = middle(v);
                long down = SystemClock.uptimeMillis();
                // The screen's getCurrentFocus() is its window's focused view, as on a phone
                // (Robolectric's keeps the one a test sets): a touch outside a field may close it.
                shadowOf(top()).setCurrentFocus(top().getWindow().getDecorView().findFocus());
                v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
                settle(kv.length > 1 ? Double.parseDouble(kv[1]) : 1);
                v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
            }
        } else if (step.equals("back")) {
            Dialog dialog = dialog();
            PopupWindow popup = popup();
            View window = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
            android.view.inputmethod.InputMethodManager keyboard = top().getSystemService(android.view.inputmethod.InputMethodManager.class);
            if (popup != null && popup.isFocusable()) {
                popup.dismiss();
            } else if (shadowOf(keyboard).isSoftInputVisible()) {
                // While the keyboard shows, the key (down and up) goes first to the window's focused
                // field (its onKeyPreIme); where the field leaves it, the keyboard closes and takes it.
                boolean taken = window.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                taken |= window.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                if (!taken) {
                    keyboard.hideSoftInputFromWindow(window.getWindowToken(), 0);
                }
            } else if (dialog != null) {
                dialog.onBackPressed();
            } else {
                // The phone's back key: down and up to the screen (its onKeyDown); the activity's
                // onKeyUp calls onBackPressed when onKeyDown left the key to it, as the system's does.
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (step.equals("grant") || step.equals("deny")) {
            answerPermissions(step.equals("grant"));
        } else if (!step.startsWith("wait:")) {
            System.out.println("   unknown step");
        }
        settle(step.startsWith("wait:") ? Double.parseDouble(arg) : 1);
    }

    /**
     * A tap as a touch gives it: it lands where a finger on the view's middle lands, on the deepest
     * view there (the one drawn on top first) that takes clicks, e.g. the field inside a frame, else
     * on the nearest one around it that does (e.g. a tab around its label), or on an item of a list
     * or gallery; a disabled view takes none, and a text field that has no focus takes the focus. A
     * text field it leaves focused shows the keyboard for it (unless it shows none on focus), as a
     * phone's touch does.
     */
    private static void tap(View v) {
        float[] at = middle(v);
        View under = under(v, at[0], at[1]);
        v = under != null ? under : v;
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (!v.isEnabled()) {
            System.out.println("   (not enabled)");
        } else if (v.isFocusableInTouchMode() && !v.isFocused()) {
            v.requestFocus();
        } else if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        if (v.isEnabled() && v.isFocused() && v instanceof TextView && v.onCheckIsTextEditor() && ((TextView) v).getShowSoftInputOnFocus()) {
            v.getContext().getSystemService(android.view.inputmethod.InputMethodManager.class).showSoftInput(v, 0);
        }
    }

    /** The middle of the view, in its window. */
    private static float[] middle(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** The deepest view (the one drawn on top first) at x, y in the window inside v that takes clicks, if any. */
    private static View under(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
            return null;
        }
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View under = under(((ViewGroup) v).getChildAt(i), x, y);
            if (under != null) {
                return under;
            }
        }
        return v.isClickable() ? v : null;
    }

    /**
     * Runs the main thread (and lets background work and the stand-in answer) for a while: the
     * app's clock moves with the real one, by the step's seconds in all. A screen, dialog or popup
     * that opened too late in it for a frame has its first frame then (the choreographer's, at once),
     * and so does one that such a frame opens, until the front one is laid out.
     */
    private void settle(double seconds) throws Exception {
        long clock = SystemClock.uptimeMillis();
        long start = System.currentTimeMillis();
        long ms = (long) (seconds * 1000);
        long passed;
        do {
            passed = Math.min(ms, System.currentTimeMillis() - start);
            runMain(clock + passed);
            follow();
            Thread.sleep(20);
        } while (passed < ms);
        for (int i = 0; i < 10 && !stack.isEmpty() && !front().isLaidOut(); i++) {
            // As on a phone before the user sees it: the vsync comes now (the clock stays), the
            // frame measures, lays out and draws it; the frames after it keep their times. A
            // screen that a first frame opens gets its own, until the front one is laid out.
            Object vsync = ReflectionHelpers.getField(Choreographer.getInstance(), "mDisplayEventReceiver");
            ReflectionHelpers.callInstanceMethod(ShadowDisplayEventReceiver.class, Shadow.extract(vsync), "onVsync",
                    ClassParameter.from(long.class, 0L), ClassParameter.from(int.class, 0),
                    ClassParameter.from(Object.class, ReflectionHelpers.getField(vsync, "mLastVsyncEventData")));
            runMain(SystemClock.uptimeMillis());
            follow();
        }
    }

    /**
     * Shows the window of a resumed screen (ActivityController.visible() without its idle, which
     * would never end while a task keeps posting itself; runMain runs what it would have).
     */
    private static void makeVisible(ActivityController<? extends Activity> c) {
        Activity a = c.get();
        a.getWindow().getAttributes().type = android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(a, "mDecor", a.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(a, "makeVisible");
        c.topActivityResumed(true);
    }

    /** Opens the activities that were started, and drops the finished ones, as the system would. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Robolectric hands the latest first: the screens open in the order the app started them.
        Deque<Intent> started = new ArrayDeque<>();
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.push(next);
        }
        for (Intent intent : started) {
            if (intent.getComponent() == null) {
                System.out.println("== (outside the app) " + intent);
                continue;
            }
            open(intent);
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            stopService(next.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name)).isStoppedBySelf()) {
                stopService(name);
            }
        }
        // A screen that finished under the top one is destroyed too (e.g. the permission screen
        // under the one it led to), so a result goes to the screen that asked for it.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c != stack.peek() && c.get().isFinishing()) {
                stack.remove(c);
                c.destroy();
            }
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.peek().restart(); // restart() starts it too
                // As the system does before onResume: the result of a screen started for one.
                org.robolectric.shadows.ShadowActivity finished = shadowOf(done.get());
                try {
                    shadowOf(below.get()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // no result was asked for
                }
                makeVisible(below.resume());
            }
        }
        focus();
    }

    /**
     * Window focus as the phone's window manager gives it: the window in front has it once it is
     * laid out (a popup that takes the focus, else a dialog of the screen in front, else that
     * screen), and the one that had it loses it, e.g. a screen while another opens over it or its
     * own dialog shows, and it has it again when that one is gone (onWindowFocusChanged, and
     * hasWindowFocus() answers so). Robolectric gives no window focus. As the input method service
     * does, the keyboard hides when a window whose soft-input state is unspecified (a screen or a
     * dialog; a popup's is unchanged) and that may use it (not an AlertDialog with no text field:
     * FLAG_ALT_FOCUSABLE_IM) gains the focus with no text field focused.
     */
    private void focus() {
        View front = null;
        if (!stack.isEmpty()) {
            PopupWindow popup = popup();
            Dialog dialog = dialog();
            front = popup != null && popup.isFocusable() ? popup.getContentView().getRootView()
                    : dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        }
        android.view.ViewRootImpl root = front != null && front.isLaidOut() ? front.getViewRootImpl() : null;
        if (root != focused) {
            windowFocus(focused, false);
            windowFocus(root, true);
            focused = root;
            android.view.WindowManager.LayoutParams attrs = root != null ? (android.view.WindowManager.LayoutParams) front.getLayoutParams() : null;
            if (attrs != null && (attrs.softInputMode & android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) == android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                    && android.view.WindowManager.LayoutParams.mayUseInputMethod(attrs.flags) && !(front.findFocus() != null && front.findFocus().onCheckIsTextEditor())) {
                front.getContext().getSystemService(android.view.inputmethod.InputMethodManager.class).hideSoftInputFromWindow(front.getWindowToken(), 0);
            }
        }
    }

    /** The window manager's word, at once, to a window (still shown) that it has the focus or lost it. */
    private static void windowFocus(android.view.ViewRootImpl root, boolean has) {
        if (root != null && root.getView() != null) {
            ((org.robolectric.shadows.ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(has);
            ReflectionHelpers.callInstanceMethod(root, "handleWindowFocusChanged");
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // FLAG_ACTIVITY_CLEAR_TOP: the screens above the top one of that class are finished.
            ActivityController<? extends Activity> old = null;
            for (ActivityController<? extends Activity> c : stack) {
                if (old == null && c.get().getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    old = c;
                }
            }
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            while (old != null && stack.peek() != old) {
                finish(stack.pop());
            }
            if (old != null) {
                ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
                if (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    // It gets the intent, then resumes (restart() starts it too).
                    System.out.println("== new intent to " + cls.getSimpleName());
                    makeVisible(old.newIntent(intent).restart().resume());
                    return;
                }
                // A standard one (without FLAG_ACTIVITY_SINGLE_TOP) is finished and opened anew.
                finish(stack.pop());
            }
            System.out.println("== open " + cls.getSimpleName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.push(c);
            makeVisible(c.create().start().postCreate(null).resume());
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            System.out.println("== cannot open " + intent.getComponent());
        }
    }

    private static void finish(ActivityController<? extends Activity> c) {
        System.out.println("== finish " + c.get().getClass().getSimpleName());
        c.get().finish();
        c.destroy();
    }

    /** A started service runs as the system runs it: created once, then each start's command. */
    private void startService(Intent intent) {
        Service service = service(intent);
        if (service != null) {
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** The running service that the intent names, created if it is not running. */
    @SuppressWarnings("unchecked")
    private Service service(Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        Service service = services.get(name);
        if (service == null) {
            try {
                // Robolectric's ServiceController.create() idles the main thread: onCreate is called here.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).get();
            } catch (ClassNotFoundException | NullPointerException e) {
                System.out.println("== cannot start service " + intent);
                return null;
            }
            System.out.println("== service " + name + " created");
            services.put(name, service);
            service.onCreate();
        }
        return service;
    }

    /**
     * What a bound service of the manifest hands to bindService: the service is created (if it is not
     * running) and bound when the app first uses the binder.
     */
    private IBinder binder(Intent intent) {
        IBinder[] bound = new IBinder[1];
        return (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode")
                        ? System.identityHashCode(proxy) : "binder of " + intent.getComponent();
            }
            if (bound[0] == null) {
                System.out.println("== service " + intent.getComponent().getClassName() + " bound");
                bound[0] = service(intent).onBind(intent);
            }
            try {
                return m.invoke(bound[0], args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    private void stopService(String name) {
        Service service = services.remove(name);
        if (service != null) {
            System.out.println("== service " + name + " stopped");
            service.onDestroy();
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** The system's permission dialog (the host's part): grants or denies what the screen asked for. */
    private void answerPermissions(boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answered) {
            System.out.println("   no permission was asked for");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED
                : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        answered = request;
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The dialog showing over the screen in front, if any (a dialog belongs to its screen). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && ofTop(shown.get(i).getContext())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * The popup showing over the screen in front, if any: the last shown of the showing ones that
     * take touches (one that takes none, as the app's keyboard watcher's, lets them through).
     */
    private PopupWindow popup() {
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (latest != null && latest.isShowing()) {
            popups.remove(latest);
            popups.add(latest);
        }
        popups.removeIf(p -> !p.isShowing());
        for (int i = popups.size() - 1; i >= 0; i--) {
            if (popups.get(i).isTouchable() && ofTop(popups.get(i).getContentView().getContext())) {
                return popups.get(i);
            }
        }
        return null;
    }

    /** Whether a window of this context is the front screen's (one of no screen shows over all). */
    private boolean ofTop(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || c == top();
    }

    /** What the user sees in front: the showing popup, else the showing dialog, else the screen. */
    private View front() {
        Dialog dialog = dialog();
        PopupWindow popup = popup();
        return popup != null ? popup.getContentView().getRootView()
                : dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("== no screen");
            return;
        }
        Activity a = top();
        View root = a.getWindow().getDecorView();
        System.out.println("== screen " + a.getClass().getSimpleName());
        print(root, "   ");
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (asked != null && asked != answered) {
            System.out.println("   -- the system asks for " + java.util.Arrays.toString(asked.requestedPermissions) + " (steps: grant, deny)");
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("   -- dialog " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), "      ");
            root = dialog.getWindow().getDecorView();
        }
        PopupWindow popup = popup();
        if (popup != null) {
            System.out.println("   -- popup");
            print(popup.getContentView().getRootView(), "      ");
            root = popup.getContentView().getRootView();
        }
        if (shadowOf(a.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible()) {
            System.out.println("   -- keyboard");
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Toast toast = shown.get(toasts);
            System.out.println("   -- toast " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
        }
        out.mkdirs();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, String.format("%02d-%s%s.png", ++shot, a.getClass().getSimpleName(),
                popup != null ? "-popup" : dialog != null ? "-dialog" : ""));
        try (FileOutputStream fos = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("   screenshot " + png.getPath());
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            String hint = t.getHint() == null ? "" : t.getHint().toString();
            if (!text.isEmpty() || !hint.isEmpty()) {
                System.out.println(indent + "[" + v.getClass().getSimpleName() + idName(v) + "] " + text
                        + (text.isEmpty() ? "(" + hint + ")" : ""));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        }
    }

    /** The texts of a view and its children (a toast's own view is in no window). */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(all.length() > 0 ? " " : "").append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString().trim();
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The first view on the screen whose id name or text is the key, else the first visible one
     * whose id name is the key (it may lie outside the window); "KEY@ID" looks inside the view
     * with that id (one of several seats that share their views' ids).
     */
    private static View find(View root, String key) {
        int at = key.lastIndexOf('@');
        if (at > 0) {
            View in = find(root, key.substring(at + 1));
            return in == null ? null : find(in, key.substring(0, at));
        }
        View v = find(root, key, true);
        return v != null ? v : find(root, key, false);
    }

    private static View find(View v, String key, boolean onScreen) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        boolean shown = v.getGlobalVisibleRect(new android.graphics.Rect());
        if ((idName(v).equals(" #" + key) && (shown || !onScreen))
                || (onScreen && shown && v instanceof TextView && key.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key, onScreen);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = firstEdit(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * The phone's apps: a screen of an app the phone doesn't have (an explicit component of a
     * package that is not installed, e.g. WeChat's launcher) is not found, as the system answers.
     */
    @org.robolectric.annotation.Implements(android.app.Instrumentation.class)
    public static class PhoneApps extends org.robolectric.shadows.ShadowInstrumentation {
        @org.robolectric.annotation.Implementation
        @Override
        protected android.app.Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread,
                IBinder token, Activity target, Intent intent, int requestCode, android.os.Bundle options) {
            installed(intent);
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected android.app.Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread,
                IBinder token, String target, Intent intent, int requestCode, android.os.Bundle options) {
            installed(intent);
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }

        private static void installed(Intent intent) {
            if (intent.getComponent() != null) {
                try {
                    RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(intent.getComponent().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new android.content.ActivityNotFoundException("No Activity found to handle " + intent);
                }
            }
        }
    }

    /**
     * The phone's keyboard: isActive() answers as a phone's does, true while a field of the app has
     * the input (the focused view in the window of the view the keyboard was last shown for is a
     * text field), so the app's hideKeyboard closes it; Robolectric's answers false always. It
     * hides when the window it was shown for goes away (and on the back key, the step, and as
     * another window takes the focus: focus()), and while it shows it takes the bottom 40% of the
     * screen (PhoneScreen): as it shows or hides, the app's windows lay out again, those in
     * adjustResize mode above it.
     */
    @org.robolectric.annotation.Implements(android.view.inputmethod.InputMethodManager.class)
    public static class PhoneKeyboard extends org.robolectric.shadows.ShadowInputMethodManager {
        private static View shownFor;
        private static final View.OnAttachStateChangeListener WINDOW_GONE = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View window) {
            }

            @Override
            public void onViewDetachedFromWindow(View window) {
                window.removeOnAttachStateChangeListener(this);
                if (shownFor != null && shownFor.getRootView() == window) {
                    window.getContext().getSystemService(android.view.inputmethod.InputMethodManager.class)
                            .hideSoftInputFromWindow(window.getWindowToken(), 0);
                }
            }
        };

        @org.robolectric.annotation.Implementation
        @Override
        protected boolean showSoftInput(View view, int flags, android.os.ResultReceiver resultReceiver) {
            shownFor = view;
            view.getRootView().removeOnAttachStateChangeListener(WINDOW_GONE);
            view.getRootView().addOnAttachStateChangeListener(WINDOW_GONE);
            setSoftInputVisibilityHandler(shown -> {
                for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                    if (window.getViewRootImpl() != null && !resize(window, shown)) {
                        window.requestLayout();
                    }
                }
            });
            return super.showSoftInput(view, flags, resultReceiver);
        }

        /**
         * A window in adjustResize mode, as on a phone: the system's insets of the window (those
         * Robolectric's window session gives it) take the keyboard's frame while it shows, and the
         * window's content lays out above it. False for any other window.
         */
        private static boolean resize(View window, boolean shown) {
            Object info = ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                    org.robolectric.shadows.ShadowWindowManagerGlobal.class, "getWindowSessionDelegate"), "windows"))
                    .get(ReflectionHelpers.getField(window.getViewRootImpl(), "mWindow"));
            if (info == null || (ReflectionHelpers.<android.view.WindowManager.LayoutParams>getField(info, "attrs").softInputMode
                    & android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) != android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                return false;
            }
            android.view.InsetsState insets = ReflectionHelpers.getField(info, "insetsState");
            if (shown) {
                android.graphics.Point screen = new android.graphics.Point();
                window.getDisplay().getRealSize(screen);
                insets.getOrCreateSource(android.view.InsetsSource.ID_IME, android.view.WindowInsets.Type.ime())
                        .setFrame(0, screen.y - screen.y * 2 / 5, screen.x, screen.y).setVisible(true);
            } else {
                insets.removeSource(android.view.InsetsSource.ID_IME);
            }
            Shadow.<org.robolectric.shadows.ShadowViewRootImpl>extract(window.getViewRootImpl()).callDispatchResized();
            return true;
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected boolean isActive() {
            View field = shownFor != null && shownFor.isAttachedToWindow() ? shownFor.getRootView().findFocus() : null;
            return field != null && field.onCheckIsTextEditor();
        }
    }

    /**
     * The phone's screen as its windows see it: while the keyboard shows, the visible display frame
     * (Robolectric's views read it from the display's getRectSize) ends above the keyboard.
     */
    @org.robolectric.annotation.Implements(android.view.Display.class)
    public static class PhoneScreen extends org.robolectric.shadows.ShadowDisplay {
        @org.robolectric.annotation.RealObject
        private android.view.Display display;

        @org.robolectric.annotation.Implementation
        protected void getRectSize(android.graphics.Rect frame) {
            Shadow.directlyOn(display, android.view.Display.class, "getRectSize", ClassParameter.from(android.graphics.Rect.class, frame));
            if (shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible()) {
                android.graphics.Point screen = new android.graphics.Point();
                display.getRealSize(screen);
                frame.bottom = Math.min(frame.bottom, screen.y - screen.y * 2 / 5);
            }
        }
    }

    /**
     * The phone's DownloadManager (Robolectric's keeps a request and never downloads): a request
     * the app enqueues is fetched from its URL over the phone's network (the stand-in), at a
     * phone's pace; its row gives the bytes so far, the total and the status as it goes (the status
     * also as a long, as a phone's cursor gives it); the file lands at the request's destination and
     * ACTION_DOWNLOAD_COMPLETE goes to the app with the download's id, after a failure too (an HTTP
     * error). remove() drops the row and deletes its file, as a phone's does.
     */
    @org.robolectric.annotation.Implements(android.app.DownloadManager.class)
    public static class PhoneDownloads extends org.robolectric.shadows.ShadowDownloadManager {

        /**
         * The app as a phone holds it: installed with its maker's signer (the stand-in's release
         * key), and the shared storage's public folders (Download, DCIM) under the external storage
         * root, where its FileProvider's external-path finds a download.
         */
        public static void install(Application app) throws Exception {
            org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            android.content.pm.Signature[] maker = {new android.content.pm.Signature(
                    StubServer.get().area(com.dorvatia.love.stubserver.AppHandler.class).releaseSigner())};
            android.content.pm.PackageInfo installed = shadowOf(app.getPackageManager())
                    .getInternalMutablePackageInfo(app.getPackageName());
            installed.signatures = maker;
            installed.signingInfo = new android.content.pm.SigningInfo();
            org.robolectric.shadows.ShadowSigningInfo signing = Shadow.extract(installed.signingInfo);
            signing.setSignatures(maker);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected long enqueue(android.app.DownloadManager.Request request) {
            long id = super.enqueue(request);
            ShadowRequest row = Shadow.extract(request);
            row.setStatus(android.app.DownloadManager.STATUS_PENDING);
            row.setTotalSize(-1);
            Thread t = new Thread(() -> download(id, row), "download " + id);
            t.setDaemon(true);
            t.start();
            return id;
        }

        private void download(long id, ShadowRequest row) {
            File file = new File(row.getDestination().getPath());
            int status = android.app.DownloadManager.STATUS_FAILED;
            try {
                java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(row.getUri().toString()).openConnection();
                if (http.getResponseCode() / 100 == 2) {
                    row.setTotalSize(http.getContentLengthLong());
                    row.setStatus(android.app.DownloadManager.STATUS_RUNNING);
                    file.getParentFile().mkdirs();
                    try (java.io.InputStream in = http.getInputStream(); FileOutputStream to = new FileOutputStream(file)) {
                        byte[] buf = new byte[64 * 1024];
                        for (int n; (n = in.readNBytes(buf, 0, buf.length)) > 0 && getRequest(id) != null; ) {
                            to.write(buf, 0, n);
                            row.setBytesSoFar(row.getBytesSoFar() + n);
                            Thread.sleep(100); // a phone's pace: 640 KB a second
                        }
                    }
                    status = getRequest(id) != null ? android.app.DownloadManager.STATUS_SUCCESSFUL : status;
                }
                http.disconnect();
            } catch (Exception e) {
                System.out.println("== download " + id + " failed: " + e);
            }
            row.setStatus(status);
            System.out.println("== download " + id + " " + (status == android.app.DownloadManager.STATUS_SUCCESSFUL
                    ? "done: " + row.getBytesSoFar() + " bytes in " + file : "failed: " + row.getUri()));
            Application app = RuntimeEnvironment.getApplication();
            new android.os.Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(
                    new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                            .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id)));
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected android.database.Cursor query(android.app.DownloadManager.Query query) {
            return new android.database.CursorWrapper(super.query(query)) {
                @Override
                public long getLong(int column) {
                    return column == getColumnIndex(android.app.DownloadManager.COLUMN_STATUS) ? getInt(column) : super.getLong(column);
                }
            };
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected int remove(long... ids) {
            for (long id : ids) {
                android.app.DownloadManager.Request request = getRequest(id);
                if (request != null) {
                    new File(((ShadowRequest) Shadow.extract(request)).getDestination().getPath()).delete();
                }
            }
            return super.remove(ids);
        }

        /**
         * The phone's package manager reads a downloaded archive's signer (v1, META-INF): each entry
         * verified against the signed manifest, all by one signer, as the phone's jar verifier does.
         * Robolectric's parser reads no signer: its StrictJarFile is native, and
         * getPackageArchiveInfo(path, GET_SIGNATURES) gives null for every archive.
         */
        @org.robolectric.annotation.Implements(value = android.app.ApplicationPackageManager.class, isInAndroidSdk = false)
        public static class Archives extends org.robolectric.shadows.ShadowApplicationPackageManager {
            @org.robolectric.annotation.Implementation
            @Override
            protected android.content.pm.PackageInfo getPackageArchiveInfo(String path, int flags) {
                int signers = PackageManager.GET_SIGNATURES | PackageManager.GET_SIGNING_CERTIFICATES;
                android.content.pm.PackageInfo info = super.getPackageArchiveInfo(path, flags & ~signers);
                if (info == null || (flags & signers) == 0) {
                    return info;
                }
                java.security.cert.Certificate signer = null;
                try (java.util.jar.JarFile jar = new java.util.jar.JarFile(path, true)) {
                    for (java.util.jar.JarEntry e : java.util.Collections.list(jar.entries())) {
                        if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) {
                            try (java.io.InputStream in = jar.getInputStream(e)) {
                                in.readAllBytes(); // checks the entry's digest
                            }
                            java.security.cert.Certificate[] by = e.getCertificates();
                            if (by == null || (signer != null && !signer.equals(by[0]))) {
                                return null; // an entry unsigned or signed by another: no package
                            }
                            signer = by[0];
                        }
                    }
                    info.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature(signer.getEncoded())};
                } catch (Exception notVerified) {
                    return null;
                }
                return info;
            }
        }
    }
}
