/*
 * Drives the photo flows from the main screen. A tap on the Me tab, then on the photo or avatar
 * area, opens the source dialog, and its album item starts an album activity through the main
 * screen. The test builds that activity from the captured intent and picks images from it. For
 * photos, the album's result is handed back to the main screen, and the test waits on the server's
 * record of the user and on the session's current user. For the avatar, the crop intent that the
 * album starts is checked instead.
 */
package com.dorvatia.love.modul.photo;

import static com.dorvatia.love.im.ImTestUsers.*;
import static com.dorvatia.love.modul.photo.DeviceAlbum.addImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.crop.CropImageActivity;
import com.dorvatia.love.modul.photo.ui.PhotoMultiSelectActivity;
import com.dorvatia.love.modul.photo.ui.PhotoSelectActivity;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Me, photos from the device's images, from the app's start: the album lists them (a row whose
 * file is gone is left out), the two picked are returned to the Me tab, which uploads them to the
 * user's photos on the server; for the avatar one image is picked and handed to the crop (an
 * album without the storage permission closes).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest extends WithStandInServer {

    @Test
    public void picksDeviceImagesAndUploadsThem() throws Exception {
        // The user is created on the server first and logged in before the main screen is built,
        // so the app starts with a session.
        State.User me = user(server, "13800000101", "Mia", 2);
        loginApp(me);
        // The provider is registered before any image is added, because addImage inserts through
        // the content resolver.
        Robolectric.setupContentProvider(DeviceAlbum.class, MediaStore.AUTHORITY);
        File camera = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        addImage(new File(camera, "a.jpg"), true);
        // This row has no file behind it, so the album is expected to hold 2 of the 3 rows.
        addImage(new File(camera, "gone.jpg"), false);
        addImage(new File(camera, "b.jpg"), true);

        Activity main = FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_me).performClick();
        waitFor(() -> main.findViewById(R.id.cp_main_me_upload_img_layout).isShown());
        main.findViewById(R.id.cp_main_me_upload_img_layout).performClick();
        Dialog source = ShadowDialog.getLatestDialog();
        source.findViewById(R.id.cp_photo_select_album_tv).performClick();
        // The album is captured as a started intent, not launched, so the test builds the activity
        // itself from this same intent.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoMultiSelectActivity.class.getName(), request.getComponent().getClassName());

        Activity album = Robolectric.buildActivity(PhotoMultiSelectActivity.class, request).setup().get();
        RecyclerView grid = album.findViewById(R.id.fx_recycler_view);
        // The adapter is filled after setup, so the test polls until it exists and holds exactly
        // the two images whose files exist.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        grid.measure(0, 0);
        // Without a measure and layout the grid has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            // Each of the two images is ticked through its select area before confirming.
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.fx_rl_click_select).performClick();
        }
        album.findViewById(R.id.fa_tv_confirm).performClick();
        assertTrue(album.isFinishing());
        // Passes the album's result code and intent back to the main screen as if it had returned,
        // which starts the upload.
        shadowOf(main).receiveResult(request, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        // The server keeps the uploaded pictures under "pics" on the user's record; the wait ends
        // when it is a list of two.
        waitFor(() -> me.extra.get("pics") instanceof List && ((List<?>) me.extra.get("pics")).size() == 2);
        List<String> names = new ArrayList<>();
        for (Object pic : (List<?>) me.extra.get("pics")) {
            names.add(String.valueOf(((Map<?, ?>) pic).get("fileName")));
        }
        // The list of names is the failure message, so a wrong name shows in the report.
        assertTrue(names.toString(), names.get(0).endsWith(".jpg") && names.get(1).endsWith(".jpg"));
        // Me's photo row shows the two photos the server holds.
        waitFor(() -> UserSession.getCurrentUser().getPicsEntity() != null
                && UserSession.getCurrentUser().getPicsEntity().size() == 2);
        // After the session holds two photos, Me's photo list is expected to show the same count.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.cp_main_me_photo_list)).getAdapter().getItemCount());
    }

    @Test
    public void theAvatarIsPickedFromTheDeviceImagesAndCropped() throws Exception {
        State.User me = user(server, "13800000102", "Mia", 2);
        // The user starts with an avatar link set on the server.
        me.userLogo = "http://upload.example/files/logo.jpg";
        loginApp(me);
        Robolectric.setupContentProvider(DeviceAlbum.class, MediaStore.AUTHORITY);
        File camera = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        addImage(new File(camera, "a.jpg"), true);
        addImage(new File(camera, "b.jpg"), true);

        Activity main = FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_me).performClick();
        // The avatar area is clicked only after the current user's logo counts as verified.
        waitFor(() -> UserSession.getCurrentUser().isUserLogoVerify());
        main.findViewById(R.id.cp_main_me_avatar_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_photo_select_album_tv).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), request.getComponent().getClassName());

        // Without the storage permission the album tells so and closes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first album is built while the permission is denied; it finishes on its own and
        // never gets an adapter.
        Activity refused = Robolectric.buildActivity(PhotoSelectActivity.class, request).setup().get();
        waitFor(refused::isFinishing);
        assertNull(((RecyclerView) refused.findViewById(R.id.photo_list)).getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A second album is built from the same request once the permission is granted.
        Activity album = Robolectric.buildActivity(PhotoSelectActivity.class, request).setup().get();
        RecyclerView grid = album.findViewById(R.id.photo_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // Position 1 is the second image; its click starts the crop with that image's path as
        // data.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent crop = shadowOf(album).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.getData().getPath().endsWith(".jpg"));
    }
}
