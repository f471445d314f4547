/*
 * Turns a batch of GroupIMCommand carriers into IMCommand objects whose content is decoded into
 * contentClass, then hands the whole list to the subclass through onMessages. Each carrier is
 * serialized back to JSON to build the command, and its content is parsed separately as a
 * JSONObject. Content with an empty or missing header is decoded whole; otherwise only its content
 * field is decoded. Parse failures are logged and the entry is still added, possibly null, so the
 * list keeps one entry per carrier in input order.
 */
package com.dorvatia.love.im.callback;

import android.text.TextUtils;

import com.dorvatia.love.common.utils.JsonUtils;
import com.dorvatia.love.im.bean.GroupIMCommand;
import com.dorvatia.love.im.bean.IMCommand;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommandDispatcher<C extends IMCommand<T>,T> {

    public CommandDispatcher(Class<?> contentClass){
        this.contentClass = contentClass;
    }

    public Class<?> contentClass;

    public abstract void onMessages(List<IMCommand<T>> datas);

    public void dispatch(List<GroupIMCommand> carriers) {
        List<IMCommand<T>> commands = new ArrayList<IMCommand<T>>();
        for (GroupIMCommand carrier : carriers) {
            IMCommand command = null;
            JSONObject mCommandJson = null;
            try {
                command = JsonUtils.fromJson(carrier.toJson(), IMCommand.class);
            }catch (Exception e){
                e.printStackTrace();
                FxLogger.error("IMCommandListener", "carrier.toJsonString()" + carrier.toJson());
            }
            try{
                mCommandJson = new JSONObject(carrier.getContent().toString());
            }catch (JSONException e){
                e.printStackTrace();
                FxLogger.error("IMCommandListener","carrier.toJsonString()"+ carrier.toJson());
            }catch (Exception e) {
                FxLogger.error("IMCommandListener", "carrier.toJsonString()" + carrier.toJson());
            }

            // Example: content {"a":1} has no header, so the whole object is decoded;
            // {"header":"h","content":{...}} decodes only the inner content value, read as a
            // string.
            if (mCommandJson != null && TextUtils.isEmpty(mCommandJson.optString("header",""))) {
                try {
                    command.setContent(JsonUtils.fromJson(mCommandJson.toString(), contentClass));
                } catch (Exception e) {
                    e.printStackTrace();
                    FxLogger.error("IMCommandListener", "carrier.getContent().toJsonString()" + carrier.getContent().toString());
                }
            } else if(mCommandJson != null){
                try {
                    command.setContent(JsonUtils.fromJson(mCommandJson.optString("content",""),contentClass));
                } catch (Exception e) {
                    e.printStackTrace();
                    FxLogger.error("IMCommandListener", "carrier.getContent().toJsonString()" + carrier.getContent().toString());
                }
            }
            commands.add(command);
        }

        onMessages(commands);
    }


}
