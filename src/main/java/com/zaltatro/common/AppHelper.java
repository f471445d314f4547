/*
 * Holds process-wide state for code that cannot reference the host app's classes: init stores the
 * Application, which nearly every other method reads, so it must run first or those calls fail.
 * Host screens are reached through screen(), which builds an explicit Intent from a class name
 * string, and start(), which launches it and only logs when the class is absent. Session queries
 * go through callStatic reflection, whose null on any failure the callers read as false. The image
 * loader, RenderScript and push config are created lazily once under the class lock and then
 * shared.
 */
package com.zaltatro.common;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.renderscript.RenderScript;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.common.image.GlideImageLoader;
import com.dorvatia.love.common.image.ImageLoader;
import com.dorvatia.love.modul.user.event.CheckPhoneEvent;
import com.zaltatro.common.utils.AppStatus;
import com.zaltatro.common.utils.DeviceIdHelper;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushConfig;

import org.json.JSONObject;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

/**
 * The library's link to the host app: it keeps the Application, the app's identity (version,
 * channel, device ids), the shared image loader, and opens the host's screens (login, browser,
 * binding, real-name) by their class names, so the library needs none of them to compile.
 */
public class AppHelper {

    private static final String TAG = "AppHelper";

    /**
     * Every host screen and session class is named from this prefix and resolved at run time, so a
     * renamed host class shows up only as a logged warning, not a build error.
     */
    private static final String APP = "com.dorvatia.love.";
    private static final String LOGIN_ACTIVITY = APP + "modul.user.ui.LoginActivity";
    private static final String FAST_LOGIN_ACTIVITY = APP + "modul.user.ui.FastLoginActivity";
    private static final String PHONE_FAST_LOGIN_ACTIVITY = APP + "modul.user.ui.PhoneFastLoginActivity";
    private static final String ACCOUNT_LOGIN_ACTIVITY = APP + "modul.user.ui.AccountLoginActivity";
    private static final String MOBILE_CODE_ACTIVITY = APP + "modul.user.ui.MobileCodeActivity";
    private static final String NEW_MOBILE_CODE_ACTIVITY = APP + "modul.user.ui.NewMobileCodeActivity";
    private static final String VERIFY_POPUP_ACTIVITY = APP + "modul.user.ui.KgVerifyPopupActivity";
    private static final String BIND_PHONE_ACTIVITY = APP + "modul.user.ui.BindPhoneMobileCodeActivity";
    private static final String MODIFY_PASS_ACTIVITY = APP + "modul.me.ui.ModifyPassActivity";
    private static final String REAL_NAME_ACTIVITY = APP + "modul.authen.RealNameAuthActivity";
    private static final String BROWSER_ACTIVITY = APP + "common.browser.ui.BrowserActivity";
    /**
     * Only logout goes through this session class; login state, restore and the phone check go
     * through USER_SESSION.
     */
    private static final String LOGIN_SESSION = APP + "modul.user.session.UserSession";
    private static final String USER_SESSION = APP + "modul.user.UserSession";
    /**
     * Built by createUserView through a public constructor taking an Activity.
     */
    private static final String LOGIN_STEPS = APP + "modul.user.session.LoginPluginDispatcher";
    private static final String AUTH_MIDDLE_STATE_ACTIVITY = APP + "modul.auth.ui.AuthMiddleStateActivity";

    /** The app's id at the server (the "appid" every request carries). */
    private static final int APP_ID = 3130;
    /** Platform code of Android clients ("std_plat"). */
    private static final int APP_KIND = 1;

    /** True once the real-name SDK has been initialized; face scans start only then. */
    public static boolean enabled;

    /**
     * Set once by init and read by nearly every method below; the other three fields start null
     * and are filled on first use.
     */
    private static Application application;
    private static ImageLoader imageLoader;
    private static RenderScript renderScript;
    private static FAPushConfig pushConfig;

    /**
     * Must run before any other call that touches the application; it also passes the app to
     * AppStatus.track, and AppStatus.frontScreen() is what showLogin consults.
     */
    public static void init(Application app) {
        application = app;
        AppStatus.track(app);
    }

    public static Application getApplication() {
        return application;
    }

    // ---- images ----

    public static synchronized ImageLoader getLoginListener() {
        // The method is synchronized, so callers racing on the first call still share a single
        // GlideImageLoader; getImageLoader and getInstance return the same object.
        if (imageLoader == null) {
            imageLoader = new GlideImageLoader();
        }
        return imageLoader;
    }

    public static ImageLoader getImageLoader() {
        return getLoginListener();
    }

    public static ImageLoader getInstance() {
        return getLoginListener();
    }

    public static synchronized RenderScript getRenderScript() {
        if (renderScript == null) {
            // Created from the application context and kept for the life of the process, so one
            // RenderScript context serves all callers.
            renderScript = RenderScript.create(application);
        }
        return renderScript;
    }

    public static Bitmap getAppIcon() {
        Drawable icon = application.getApplicationInfo().loadIcon(application.getPackageManager());
        if (icon instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned as is, shared with the drawable.
            return ((BitmapDrawable) icon).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no fixed size;
        // clamping to 1 keeps createBitmap from throwing, so such an icon is drawn into a 1x1
        // bitmap.
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }

    // ---- identity ----

    public static int getAppId() {
        return APP_ID;
    }

    public static int getAppKind() {
        return APP_KIND;
    }

    public static String getAppName() {
        ApplicationInfo info = application.getApplicationInfo();
        return String.valueOf(info.loadLabel(application.getPackageManager()));
    }

    private static PackageInfo packageInfo() {
        try {
            // Flags 0 asks for the basic record only; the NameNotFoundException branch maps to
            // null, which the version getters turn into 0 and "".
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static int getVersion() {
        return getVersionCode();
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // A missing package record or a manifest without versionName both give the empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The channel the build was made for: manifest meta-data "CHANNEL", 0 when absent. */
    public static int getChannelId() {
        Bundle meta = metaData();
        // Bundle.getInt also returns the default when the stored value has another type, so a
        // CHANNEL value that is not a plain integer, such as "abc", is kept as a String and reads
        // as 0.
        return meta == null ? 0 : meta.getInt("CHANNEL", 0);
    }

    /** The device id (mid) the server knows this install by. */
    public static String getChannel() {
        return getDeviceId();
    }

    public static String getDeviceId() {
        return DeviceIdHelper.getDeviceUuid(application);
    }

    /**
     * Returns the device uuid from getDeviceId, the same value as getChannel and getLastUserId.
     */
    public static String getImei() {
        return getDeviceId();
    }

    public static String getLastUserId() {
        return getDeviceId();
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString gives null when there is no value; this maps it to "", so
        // callers never get null.
        return id == null ? "" : id;
    }

    private static Bundle metaData() {
        try {
            // GET_META_DATA is required, since without it ApplicationInfo.metaData stays null;
            // metaData is also null when the manifest declares no meta-data, which callers check
            // for.
            return application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The vendor push keys, read from the manifest meta-data (FA_PUSH_APP_ID, FA_PUSH_APP_KEY,
     * FA_PUSH_{OPPO,VIVO,HW,MI}_ID / _KEY).
     */
    public static synchronized FAPushConfig getPushConfig() {
        // Built once from the manifest; a missing meta-data bundle is swapped for an empty one so
        // every key reads as null instead of failing.
        if (pushConfig == null) {
            Bundle m = metaData();
            if (m == null) {
                m = new Bundle();
            }
            pushConfig = new FAPushConfig.Builder()
                    .kugou(meta(m, "FA_PUSH_APP_ID"), meta(m, "FA_PUSH_APP_KEY"))
                    .oppo(meta(m, "FA_PUSH_OPPO_ID"), meta(m, "FA_PUSH_OPPO_KEY"))
                    .vivo(meta(m, "FA_PUSH_VIVO_ID"), meta(m, "FA_PUSH_VIVO_KEY"))
                    .hw(meta(m, "FA_PUSH_HW_ID"), meta(m, "FA_PUSH_HW_KEY"))
                    .mi(meta(m, "FA_PUSH_MI_ID"), meta(m, "FA_PUSH_MI_KEY"))
                    .build();
        }
        return pushConfig;
    }

    private static String meta(Bundle m, String key) {
        // Uses get rather than getString because the manifest parser stores an all-digit value as
        // an Integer; String.valueOf turns 12345 back into "12345", while an absent key stays
        // null.
        Object v = m.get(key);
        return v == null ? null : String.valueOf(v);
    }

    // ---- state ----

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether requests may go out now: the network is up. */
    public static boolean isCustomFlagEnabled() {
        return isNetworkAvailable();
    }

    /** Whether the user is logged in; a guest is shown the login screen, and her caller stays where she was. */
    public static boolean checkLoginState() {
        // callStatic returns null when the session class or method cannot be reached, and
        // Boolean.TRUE.equals reads that null as not logged in, so such a failure opens the login
        // screen.
        boolean loggedIn = Boolean.TRUE.equals(callStatic(USER_SESSION, "isLoggedIn", new Class[0]));
        if (!loggedIn) {
            // Uses the application context, so screen adds FLAG_ACTIVITY_NEW_TASK.
            showLogin(application);
        }
        return loggedIn;
    }

    public static boolean canOpenProfile() {
        return checkLoginState();
    }

    /** Copies the stored login into the session, as at each start. */
    public static void requestAutoLogin(Activity activity, Runnable onDone) {
        // restore runs synchronously on the calling thread, and onDone runs right after, even when
        // the reflective call failed and was only logged.
        callStatic(USER_SESSION, "restore", new Class[0]);
        if (onDone != null) {
            onDone.run();
        }
    }

    public static void logoutUser(Context context) {
        // The parameter types must match the declared signature exactly, boolean.class for a
        // primitive; the boxed false is unboxed by Method.invoke.
        callStatic(LOGIN_SESSION, "logout", new Class[]{Context.class, boolean.class}, context, false);
    }

    /** The login steps (primary, secondary) for the given screen. */
    @SuppressWarnings("unchecked")
    public static <T> T createUserView(Activity activity) {
        try {
            // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
            // assignment, not here; any construction failure gives null.
            return (T) Class.forName(LOGIN_STEPS).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            Log.w(TAG, "createUserView", e);
            return null;
        }
    }

    // ---- login screens ----

    /** Opens the login, unless a screen that logs in is in front (its own failed login ends there). */
    public static void showLogin(Context context) {
        // Checks whether AppStatus.frontScreen() equals one of these six class names, so a second
        // login screen is not stacked over one already showing.
        if (Arrays.asList(LOGIN_ACTIVITY, ACCOUNT_LOGIN_ACTIVITY, FAST_LOGIN_ACTIVITY, PHONE_FAST_LOGIN_ACTIVITY,
                MOBILE_CODE_ACTIVITY, NEW_MOBILE_CODE_ACTIVITY).contains(AppStatus.frontScreen())) {
            return;
        }
        start(context, screen(context, LOGIN_ACTIVITY));
    }

    public static void goToLogin(Context context) {
        showLogin(context);
    }

    public static void showLoginDialog(Activity activity, int from) {
        start(activity, screen(activity, FAST_LOGIN_ACTIVITY));
    }

    /** The phone screen; {@code from} is its kind (FastLoginActivity's EXTRA_CAPTCHA_TYPE: 3 login, 2/4/5 bind). */
    public static void startFastLogin(Context context, int from) {
        start(context, screen(context, FAST_LOGIN_ACTIVITY).putExtra("EXTRA_CAPTCHA_TYPE", from));
    }

    public static void startAccountLogin(Context context) {
        start(context, screen(context, ACCOUNT_LOGIN_ACTIVITY));
    }

    public static void startMobileCode(Activity activity, String mobile, boolean isRegister, boolean fromThirdPage) {
        start(activity, mobileCode(activity, MOBILE_CODE_ACTIVITY, mobile, isRegister, fromThirdPage));
    }

    public static void startNewMobileCode(Activity activity, String mobile, boolean isRegister, boolean fromThirdPage) {
        start(activity, mobileCode(activity, NEW_MOBILE_CODE_ACTIVITY, mobile, isRegister, fromThirdPage));
    }

    private static Intent mobileCode(Context context, String cls, String mobile, boolean isRegister, boolean fromThirdPage) {
        // The host screen reads these extras by their exact key strings, so the keys must stay as
        // written here.
        Intent intent = screen(context, cls);
        intent.putExtra("key_mobile_number", mobile);
        intent.putExtra("key_is_register", isRegister);
        intent.putExtra("IS_LAUCH_FROM_THIRD_PAGE", fromThirdPage);
        return intent;
    }

    public static void openVerifyPopup(Fragment fragment, String url, int requestCode) {
        // The result comes back to this fragment's onActivityResult under requestCode; the url
        // travels as the "jsurl" extra.
        Intent intent = screen(fragment.getActivity(), VERIFY_POPUP_ACTIVITY);
        intent.putExtra("jsurl", url);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startPhoneBinding(Fragment fragment, Activity activity, int scene, boolean fromThirdPage) {
        Intent intent = screen(activity, FAST_LOGIN_ACTIVITY);
        // scene serves both as the screen's kind and as the request code, so the result handler
        // can tell which binding finished by its request code.
        intent.putExtra("EXTRA_CAPTCHA_TYPE", scene);
        intent.putExtra("IS_LAUCH_FROM_THIRD_PAGE", fromThirdPage);
        // Starting from the fragment routes the result to the fragment's onActivityResult; with no
        // fragment it goes to the activity.
        if (fragment != null) {
            fragment.startActivityForResult(intent, scene);
        } else {
            activity.startActivityForResult(intent, scene);
        }
    }

    /**
     * Called after a login. A user whose phone is bound (UserSession.isMale: a code login or a
     * binding proved it) goes on to the main frame's checks (CheckPhoneEvent: a user who must
     * supply a profile fills it in); any other user is asked to bind the phone first, and the
     * binding's SwitchEvent leads to the same checks.
     */
    public static void checkBoundPhone(Fragment fragment, Activity activity, int scene, boolean fromThirdPage) {
        // A null from callStatic counts as not bound, so a session that cannot be reached sends
        // the user to binding.
        if (Boolean.TRUE.equals(callStatic(USER_SESSION, "isMale", new Class[0]))) {
            EventBus.getDefault().post(new CheckPhoneEvent());
        } else {
            startPhoneBinding(fragment, activity, scene, fromThirdPage);
        }
    }

    public static void startModifyPassword(Activity activity, int mode) {
        Intent intent = screen(activity, MODIFY_PASS_ACTIVITY);
        // mode travels unchanged as SET_OR_MODIFY_KEY; its values are read only by the host
        // screen.
        intent.putExtra("SET_OR_MODIFY_KEY", mode);
        start(activity, intent);
    }

    // ---- real name ----

    public static void startRealNameAuth(Activity activity) {
        start(activity, screen(activity, REAL_NAME_ACTIVITY));
    }

    public static void startRealNameCertification(Context context) {
        // Same screen as startRealNameAuth; given a non-activity context, screen adds
        // FLAG_ACTIVITY_NEW_TASK.
        start(context, screen(context, REAL_NAME_ACTIVITY));
    }

    public static void showRealNameCertification(Context context) {
        start(context, screen(context, REAL_NAME_ACTIVITY));
    }

    /**
     * Opens the auth result screen for the certification the server handed out: it runs the face
     * scan (FaceAuthFlow) with itself as listener, shows the result and posts it (AuthEvent).
     */
    public static void startAuthState(Activity activity, Parcelable certification, int scene) {
        Intent intent = screen(activity, AUTH_MIDDLE_STATE_ACTIVITY);
        // The certification travels as a Parcelable, so the host screen must read it back with the
        // same class.
        intent.putExtra("auth_cert_info", certification);
        intent.putExtra("auth_from_type", scene);
        start(activity, intent);
    }

    // ---- browser ----

    public static void openBrowser(Context context, String url) {
        // Defaults: no title, more button shown, no navigation back, title may update, back
        // navigation allowed.
        start(context, browser(context, url, null, true, false, true, true));
    }

    public static void openBrowserWithMore(Context context, String url, boolean showMore) {
        start(context, browser(context, url, null, showMore, false, true, true));
    }

    public static void openBrowserWithSource(Context context, String url, boolean showMore) {
        // Builds the same intent as openBrowserWithMore.
        start(context, browser(context, url, null, showMore, false, true, true));
    }

    public static void openBrowserWithSource(Context context, String url, String title, boolean showMore) {
        start(context, browser(context, url, title, showMore, false, true, true));
    }

    public static void openBrowserWithOptions(Context context, String url, String title, boolean showMore,
                                              boolean navigationBack, boolean canUpdateTitle) {
        start(context, browser(context, url, title, showMore, navigationBack, canUpdateTitle, true));
    }

    public static void openWebPage(Context context, String url, String title, boolean showMore,
                                   boolean navigationBack, boolean canUpdateTitle) {
        openBrowserWithOptions(context, url, title, showMore, navigationBack, canUpdateTitle);
    }

    public static void openBrowserFull(Context context, String url, String title, boolean showMore,
                                       boolean navigationBack, boolean canUpdateTitle, boolean canGoBack) {
        start(context, browser(context, url, title, showMore, navigationBack, canUpdateTitle, canGoBack));
    }

    private static Intent browser(Context context, String url, String title, boolean showMore,
                                  boolean navigationBack, boolean canUpdateTitle, boolean canGoBack) {
        Intent intent = screen(context, BROWSER_ACTIVITY);
        // A null url becomes an empty Uri, so the screen always receives data rather than none.
        intent.setData(Uri.parse(url == null ? "" : url));
        if (!TextUtils.isEmpty(title)) {
            // Only a non-empty title is put, so the browser keeps its own default title otherwise.
            intent.putExtra("KEY_SET_DEFAULT_TITLE", title);
        }
        intent.putExtra("show_more_button", showMore);
        intent.putExtra("navigation_back", navigationBack);
        intent.putExtra("KEY_IS_CAN_UPDATE_TITLE", canUpdateTitle);
        intent.putExtra("can_go_back", canGoBack);
        return intent;
    }

    /** A notice from a web page: its "url" opens in the browser. */
    public static void handleNotice(Activity activity, JSONObject json) {
        if (json == null) {
            return;
        }
        // optString gives "" for a missing key, so a notice without url does nothing.
        String url = json.optString("url");
        if (!TextUtils.isEmpty(url)) {
            openBrowser(activity, url);
        }
    }

    /** The app has no free-draw live screen; the request is only logged. */
    public static void startFreeDrawLive() {
        Log.i(TAG, "startFreeDrawLive: not available in this app");
    }

    // ---- plumbing ----

    private static Intent screen(Context context, String cls) {
        // A null context falls back to the application, which is not an Activity and so takes the
        // NEW_TASK flag below.
        Context ctx = context != null ? context : application;
        Intent intent = new Intent();
        // The package comes from the context, so the class name is looked up inside the running
        // app's own package.
        intent.setClassName(ctx.getPackageName(), cls);
        if (!(ctx instanceof Activity)) {
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so every service, receiver or application caller gets it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        Context ctx = context != null ? context : application;
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing screen is caught and logged; other failures such as a
            // SecurityException reach the caller.
            Log.w(TAG, "no screen " + intent.getComponent(), e);
        }
    }

    private static Object callStatic(String cls, String method, Class<?>[] types, Object... args) {
        try {
            // getMethod sees only public methods, and a null receiver invokes them as static; a
            // missing class or method, a wrong signature, or an exception thrown inside the method
            // is logged and turned into null.
            return Class.forName(cls).getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            Log.w(TAG, cls + "." + method, e);
            return null;
        }
    }
}
