/*
 * Sends an incoming launch to a live room or to the home page, then closes itself. onCreate picks
 * the path: a Bundle under "extra_datas" with a non-empty "KEY_ROOMID" opens that room, and any
 * other Bundle opens the home page with it. A launch without that extra is treated as a deep link
 * from its data URI and always ends on the home page. The activity stays registered with the
 * default EventBus from onCreate to onDestroy, so while it is not finishing, an event with code
 * 257 runs the deep-link path again.
 */
package com.dorvatia.love;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;
import com.dorvatia.love.modul.liveroom.giftanim.HomeNavigator;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

public class FxCoreLiveActivity extends Activity {

    private Uri dataUri;


    /**
     * @param datas 放入Extra的bundle，key为extra_datas
     */
    public static Intent createIntent(Context context, boolean isOpenHomePage, Bundle datas) {
        Intent intent = new Intent(context, FxCoreLiveActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as an Application or Service.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_datas",datas);
        intent.putExtra("extra_homepage",isOpenHomePage);

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();

        try {
            if (intent.hasExtra("extra_datas")) {
                Bundle bundle = intent.getBundleExtra("extra_datas");
                // The extra can be present yet hold a null Bundle; the room id is then null and
                // the home page opens with a null Bundle.
                String string = bundle != null ? bundle.getString("KEY_ROOMID") : null;
                if (!TextUtils.isEmpty(string)) {
                    HomeNavigator.openRoom(this, string);
                    finish();
                    return;
                } else {
                    HomeNavigator.openHomePage(this, bundle);
                    finish();
                }
            } else {
                this.dataUri = intent.getData();
                handleDeepLink();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 解析外部跳转的Uri，之后打开首页
    private void handleDeepLink() {
        try {
            if (dataUri != null) {
                String scheme = dataUri.getScheme();
                String host = dataUri.getHost();
                if (("http".equals(scheme) || "qianban".equals(scheme)) && "link.example".equals(host)) {
                    dataUri.getQueryParameter("action");
                }
            }
        } catch (Exception e) {
            FxLogger.error(e.toString(), e);
        }
        // This runs whether the URI matched or parsing threw, so every call ends on the home page.
        HomeNavigator.openHomePage(this, null);
        finish();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(IntObjectPair pair) {
        if (pair == null) {
            return;
        }
        if (pair.code == 257) {
            // An event that arrives after finish() has run is ignored, so the home page does not
            // open a second time.
            if (isFinishing()) {
                return;
            }
            handleDeepLink();
        }
    }



    /**
     * onCreate reads the room id under "KEY_ROOMID" to open the room directly; pass this Bundle as
     * datas to createIntent.
     */
    public static Bundle createRoomBundle(String roomId) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ROOMID", roomId);
        bundle.putString("extra_action","action_open_liveroom");
        return bundle;
    }

}
