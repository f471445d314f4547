package com.dorvatia.love;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.love.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The start command (README): starts the app as its host would, with the stand-in server
 * running. Robolectric creates the manifest's application (CPApplication); then the manifest's
 * launcher activity is created, started and resumed, and every activity it (or a later one)
 * opens follows, the one before pausing and stopping, a finished one being destroyed. After each
 * step it prints what the screen shows (the texts of the views on screen, with their ids) and saves
 * a screenshot (PNG) in target/app-start.
 *
 * <pre>
 * mvn -B -o test -Dtest=AppStart -Dstart.steps="wait:2;tap:cp_login_btn;type:fx_username_edit=13800000000;back"
 * </pre>
 * Steps, separated by ";": {@code tap:ID-or-text}, {@code type:ID=text}, {@code back},
 * {@code wait:SECONDS}, and {@code grant} or {@code deny} for the system's permission dialog.
 * A dialog showing over the screen is printed with it and takes the taps and typing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File out = new File(System.getProperty("start.out", "target/app-start"));
    private int shot;
    private Object answered;

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("== application " + app.getClass().getName());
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
        if (step.startsWith("tap:")) {
            View v = find(front(), arg);
            if (v == null) {
                System.out.println("   no view " + arg);
            } else {
                // A tap lands on the nearest view that takes clicks (e.g. a tab around its label).
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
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
        } else if (step.equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if (step.equals("grant") || step.equals("deny")) {
            answerPermissions(step.equals("grant"));
        } else if (!step.startsWith("wait:")) {
            System.out.println("   unknown step");
        }
        settle(step.startsWith("wait:") ? Double.parseDouble(arg) : 1);
    }

    /** Runs the main thread (and lets background work and the stand-in answer) for a while. */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            runMain(100);
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main thread for ms of its clock as a phone's runs: the tasks that are due, the clock
     * moving on to the next one; while a task keeps posting itself for the same moment (a Gallery's
     * fling), the clock moves on a frame (16 ms) now and then, as a phone's does.
     */
    private static void runMain(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        int same = 0;
        while (true) {
            if (!main.isIdle()) {
                main.runOneTask();
                if (++same > 100) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                    same = 0;
                }
                continue;
            }
            same = 0;
            long now = SystemClock.uptimeMillis();
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next <= now || next > end) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - now)));
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(next - now));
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
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("== (outside the app) " + next);
                continue;
            }
            open(next);
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.peek().restart().start();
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
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            System.out.println("== open " + cls.getSimpleName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.push(c);
            makeVisible(c.create().start().postCreate(null).resume());
        } catch (ClassNotFoundException e) {
            System.out.println("== cannot open " + intent.getComponent());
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

    /** The dialog showing over the screen, if any. */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** What the user sees in front: the showing dialog, else the screen. */
    private View front() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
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
        out.mkdirs();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, String.format("%02d-%s%s.png", ++shot, a.getClass().getSimpleName(), dialog != null ? "-dialog" : ""));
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

    /** The visible view whose id name is the key, else the first whose text is the key. */
    private static View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (idName(v).equals(" #" + key) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key);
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
}
