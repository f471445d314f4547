/*
 * Plays two new-user journeys against the test server. In the first, a code login from the main
 * frame is followed by reading every started activity, which must include the profile screen and
 * not the phone binding screen. In the second, a newWeChatUser opens another user's page and is
 * sent to bind a phone. That user fails and then succeeds with two numbers, fills in the profile,
 * and uploads a camera shot through the crop screen. Each step builds the next activity from the
 * intent the previous one recorded.
 */
package com.dorvatia.love.modul.user.ui;

import static com.dorvatia.love.modul.user.ui.LoginScreens.await;
import static com.dorvatia.love.modul.user.ui.MobileCodeLoginTest.lastToast;
import static com.dorvatia.love.modul.user.ui.MobileCodeLoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.core.utils.TakingUserImageUtil;
import com.dorvatia.love.modul.crop.CropImageActivity;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.State;
import com.dorvatia.love.stubserver.UserHandler;
import com.zaltatro.common.FromAppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A new user (logged in by WeChat, no phone) who wants to chat is sent to bind a phone: a number
 * that another account holds and a wrong code are refused, the right code binds the number; the
 * main frame then asks for the profile, where a nickname without Chinese is refused and the
 * profile filled in is kept by the server; a photo shot with the camera and cropped becomes the
 * avatar that the server keeps. A new user logged in by code is only asked for the profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewUserTest extends WithStandInServer {

    @After
    public void logOut() {
        // JUnit runs this after every test, passed or failed, so one test's login cannot carry
        // into the next.
        com.dorvatia.love.modul.user.session.UserSession.logout(RuntimeEnvironment.getApplication(), true);
    }

    /** A new user logged in by code from the main frame has proved the phone: only the profile is asked. */
    @Test
    public void aNewUserLoggedInByCodeIsAskedForTheProfile() throws Exception {
        FromAppStart.mainScreen();
        LoginScreens.loggedInByCode(server, "13700137000");
        List<String> asked = new ArrayList<>();
        // The loop drains the recorded starts until none is left, so the order in which the app
        // opens screens does not matter.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            asked.add(next.getComponent().getClassName());
        }
        assertTrue(asked.toString(), asked.contains(CompleteInfoActivity.class.getName()));
        assertFalse(asked.toString(), asked.contains(FastLoginActivity.class.getName()));
    }

    @Test
    public void aNewUserBindsAPhoneAndFillsTheProfile() throws Exception {
        LoginScreens.newWeChatUser(server, "Mei");
        long mei = UserSession.getAccountId();
        State.User lin = server.state.newUser("13600136000", "Lin");
        lin.sex = 1;

        // Lin's page, as a card of the main frame opens it; "chat" sends Mei to bind a phone.
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<UserInfoActivity> page = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(app, UserInfoActivity.class).putExtra("KEY_KUGOU_ID", lin.id)).setup();
        UserInfoActivity info = page.get();
        TextView nickname = info.findViewById(R.id.user_info_nickname);
        // Chat is pressed only after Lin's nickname has arrived, so the page already holds her
        // data when it reacts.
        await(() -> "Lin".contentEquals(nickname.getText()));
        info.findViewById(R.id.user_info_group_bottom_cl).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        page.pause().stop();
        assertEquals(FastLoginActivity.class.getName(), next.getComponent().getClassName());
        FastLoginActivity bind = Robolectric.buildActivity(FastLoginActivity.class, next).setup().get();
        FXInputEditText phone = bind.findViewById(R.id.kg_fastlogin_phonenumber);
        FXInputEditText code = bind.findViewById(R.id.kg_fastlogin_code);
        UserHandler sms = server.area(UserHandler.class);

        // The first number already belongs to Lin and the second is free. For each number, a wrong
        // code first gets the "绑定失败" toast while the button still reads "确定", and then the right
        // code is sent. On Lin's number this ends in "手机号已被占用" and the loop goes on; the free
        // number binds and closes the screen.
        for (String number : new String[] {"13600136000", "13500135000"}) {
            phone.getEditText().setText(number);
            tap(bind.findViewById(R.id.get_code_btn));
            await(() -> sms.codeSentTo(number) != null);
            String sent = sms.codeSentTo(number);
            // The wrong code can never match the one sent: it is 111111 unless the sent code is
            // 111111, in which case it is 222222.
            code.getEditText().setText(sent.equals("111111") ? "222222" : "111111");
            tap(bind.findViewById(R.id.fx_btn_fastlogin_login));
            await(() -> "绑定失败".equals(lastToast()));
            assertEquals("绑定失败", lastToast());
            assertEquals("确定", ((Button) bind.findViewById(R.id.fx_btn_fastlogin_login)).getText().toString());
            code.getEditText().setText(sent);
            tap(bind.findViewById(R.id.fx_btn_fastlogin_login));
            if (number.equals(lin.phone)) {
                await(() -> "手机号已被占用".equals(lastToast()));
                assertEquals("手机号已被占用", lastToast());
            }
        }
        await(() -> bind.isFinishing());
        assertEquals("绑定手机号成功", lastToast());
        // The server's own record for Mei, found by account id, must now hold the second number.
        assertEquals("13500135000", server.state.users.get(mei).phone);

        Intent asked = shadowOf(app).getNextStartedActivity();
        // Other screens may be started before the profile screen, so they are skipped until
        // CompleteInfoActivity appears or the queue runs dry.
        while (asked != null && !CompleteInfoActivity.class.getName().equals(asked.getComponent().getClassName())) {
            asked = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(asked != null);

        CompleteInfoActivity profile = Robolectric.buildActivity(CompleteInfoActivity.class, asked).setup().get();
        EditText nick = profile.findViewById(R.id.nickname_et);
        TextView nickError = profile.findViewById(R.id.nickname_error);
        // WeChat's nickname comes filled in; without Chinese it is refused.
        assertEquals("Mei", nick.getText().toString());
        assertEquals("昵称需包括中文哦", nickError.getText().toString());
        // Focus is requested before the text is set and cleared after it, so the field goes
        // through a focus loss with the Chinese nickname in it.
        nick.requestFocus();
        nick.setText("美美");
        nick.clearFocus();
        ((RadioButton) profile.findViewById(R.id.cp_sex_female)).setChecked(true);
        tap(profile.findViewById(R.id.area_tv));
        Dialog area = ShadowDialog.getLatestDialog();
        // The area dialog is accepted with its positive button without choosing anything in it.
        area.findViewById(android.R.id.button1).performClick();
        Button submit = profile.findViewById(R.id.submit_btn);
        await(submit::isEnabled);
        tap(submit);
        await(profile::isFinishing);
        State.User me = server.state.users.get(mei);
        assertEquals("美美", me.nickName);
        assertEquals(2, me.sex);
        // The test never sets birthDay, so the value 19900101 comes from the profile screen as it
        // was opened.
        assertEquals("19900101", me.extra.get("birthDay"));
        Intent logo = shadowOf(profile).getNextStartedActivity();
        assertEquals(UploadUserLogoActivity.class.getName(), logo.getComponent().getClassName());

        // The avatar: a shot from the device's camera, cropped, then uploaded as "logo".
        UploadUserLogoActivity upload = Robolectric.buildActivity(UploadUserLogoActivity.class, logo).setup().get();
        // Camera and storage permissions are granted, and a camera activity is registered that
        // answers ACTION_IMAGE_CAPTURE in the default category. This gives the camera choice an
        // activity it can start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        tap(upload.findViewById(R.id.user_header_iv));
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_photo_select_camera_tv).performClick();
        Intent shoot = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(200, 80, 120));
        // The shot is written to TakingUserImageUtil.TEMP_IMAGE_PATH as a 400x300 JPEG at quality
        // 90, before the OK result arrives with an empty intent.
        try (FileOutputStream out = new FileOutputStream(TakingUserImageUtil.TEMP_IMAGE_PATH)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(upload).receiveResult(shoot, Activity.RESULT_OK, new Intent());
        Intent cut = shadowOf(upload).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cut.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cut).setup().get();
        // The crop button is reached by position: the second child of the second child of the
        // content root.
        ViewGroup cropScreen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) cropScreen.getChildAt(1)).getChildAt(1).performClick(); // "使用"
        await(crop::isFinishing);
        // The crop activity's result code and intent are handed back to the upload screen by hand.
        shadowOf(upload).receiveResult(cut, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        String before = me.userLogo;
        // A compressed file gone before its upload (the cache cleared) is refused; the loading goes.
        tap(upload.findViewById(R.id.go_on_btn));
        File[] made;
        // The first upload tap produces a file in the cache's LubanImage folder. The loop waits
        // for that file, then deletes the first one found so that this upload fails.
        while ((made = new File(upload.getCacheDir(), "LubanImage").listFiles()) == null || made.length == 0) {
            Thread.sleep(5);
        }
        made[0].delete();
        await(() -> "图片上传失败，请重试或者更换新的图片".equals(lastToast()));
        // After the failure the loading dialog must be gone; the second tap then starts over and
        // is expected to finish the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(upload.findViewById(R.id.go_on_btn));
        await(upload::isFinishing);
        // The avatar must differ from the value read before both uploads, so a failed first upload
        // alone cannot pass this check.
        assertTrue(me.userLogo, me.userLogo.startsWith("http://upload.example/files/") && !me.userLogo.equals(before));
    }
}
