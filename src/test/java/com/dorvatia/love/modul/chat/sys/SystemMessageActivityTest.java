package com.dorvatia.love.modul.chat.sys;

import static com.dorvatia.love.im.ImTestUsers.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.MainProcessApplication;
import com.dorvatia.love.im.callback.TypedListener;
import com.dorvatia.love.modul.chat.adapter.ChatMessageAdapter;
import com.dorvatia.love.modul.chat.bean.BaseChatItem;
import com.dorvatia.love.stubserver.State;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** System messages: a notice from the system account shows in the system message screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainProcessApplication.class)
public class SystemMessageActivityTest extends WithStandInServer {

    @After
    public void logOutOfIm() {
        IMManager.getInstance().logout(null);
    }

    @Test
    public void showsNoticeOfSystemAccount() throws Exception {
        State.User amy = user(server, "13800000041", "Amy", 2);
        loginApp(amy);
        final String[] login = {""};
        IMManager.getInstance().login(new TypedListener<Void>() {
            public void onContent(Void v) { login[0] = "ok"; }
            public void onError(int code, String msg) { login[0] = msg; }
        });
        waitFor(() -> "ok".equals(login[0]));
        String system = IMManager.getInstance().getDevKey();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemMessageActivity.class)
                .putExtra("user_id", system).putExtra("conversation_id", system).putExtra("title", "系统消息");
        SystemMessageActivity activity = Robolectric.buildActivity(SystemMessageActivity.class, intent).setup().get();

        String session = imLogin(system, "system");
        JSONObject notice = new JSONObject().put("content", "您的头像已通过审核").put("senderId", system).put("bizId", 0);
        sendText(system, session, "C2C", String.valueOf(amy.id), notice.toString());
        RecyclerView list = activity.findViewById(R.id.chat_record_list);
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();
        waitFor(() -> {
            for (BaseChatItem item : adapter.getItems()) {
                if (item.getBaseContent() != null && "您的头像已通过审核".equals(item.getBaseContent().getContent())) return true;
            }
            return false;
        });
    }
}
