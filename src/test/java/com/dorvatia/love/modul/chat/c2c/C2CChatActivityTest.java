package com.dorvatia.love.modul.chat.c2c;

import static com.dorvatia.love.im.ImTestUsers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.MainProcessApplication;
import com.dorvatia.love.im.callback.TypedListener;
import com.dorvatia.love.im.face.FaceManager;
import com.dorvatia.love.modul.chat.adapter.ChatMessageAdapter;
import com.dorvatia.love.modul.chat.bean.BaseChatItem;
import com.dorvatia.love.stubserver.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * One-to-one chat: an empty input sends nothing, a text with an emoji reaches the peer, and the
 * peer's answer shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainProcessApplication.class)
public class C2CChatActivityTest extends WithStandInServer {

    @After
    public void logOutOfIm() {
        IMManager.getInstance().logout(null);
    }

    @Test
    public void sendsReceivesAndLoadsHistory() throws Exception {
        State.User amy = user(server, "13800000021", "Amy", 2);
        State.User bob = user(server, "13800000022", "Bob", 1);
        loginApp(amy);
        final String[] login = {""};
        IMManager.getInstance().login(new TypedListener<Void>() {
            public void onContent(Void v) { login[0] = "ok"; }
            public void onError(int code, String msg) { login[0] = msg; }
        });
        waitFor(() -> "ok".equals(login[0]));
        String bobId = String.valueOf(bob.id);
        String bobSession = imLogin(bobId, "sig-" + bob.token);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), C2CChatActivity.class)
                .putExtra("user_id", bobId).putExtra("conversation_id", bobId).putExtra("title", "Bob");
        C2CChatActivity activity = Robolectric.buildActivity(C2CChatActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.liveroom_publicchat_et);

        input.setText("   ");
        activity.findViewById(R.id.chat_edit_send_btn).performClick();
        input.setText("hello [smile]");
        activity.findViewById(R.id.chat_edit_send_btn).performClick();
        final JSONArray[] got = {new JSONArray()};
        waitFor(() -> {
            try {
                JSONArray a = poll(bobId, bobSession);
                for (int i = 0; i < a.length(); i++) got[0].put(a.get(i));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return got[0].length() > 0;
        });
        assertEquals(1, got[0].length());
        JSONObject content = new JSONObject(got[0].getJSONObject(0).getJSONArray("elems").getJSONObject(0).getString("text"));
        assertEquals("hello [smile]", content.getString("content"));
        assertTrue(FaceManager.hasBitmap("[smile]"));

        JSONObject reply = new JSONObject().put("content", "hi Amy").put("senderId", bobId).put("senderName", "Bob").put("bizId", 0);
        sendText(bobId, bobSession, "C2C", String.valueOf(amy.id), reply.toString());
        RecyclerView list = activity.findViewById(R.id.chat_record_list);
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();
        waitFor(() -> {
            for (BaseChatItem item : adapter.getItems()) {
                if (item.getBaseContent() != null && "hi Amy".equals(item.getBaseContent().getContent())) return true;
            }
            return false;
        });
    }
}
