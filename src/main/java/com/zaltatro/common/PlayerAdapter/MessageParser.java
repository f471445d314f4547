/*
 * Sorts incoming player messages by arg1. Most codes get their byte payload decoded as UTF-8 and
 * the message returned. Code 8 is parsed as an info message, code 10 is posted raw on the default
 * EventBus, and code 9 or an unlisted code yields null. An info payload is JSON followed by an
 * 8-byte little-endian timestamp. Info types 4 and 5 go to the EventBus, and only type 6 comes
 * back to the caller.
 */
package com.zaltatro.common.PlayerAdapter;

import com.dorvatia.love.modul.liveroom.entity.ByteArrayHolder;
import com.dorvatia.love.modul.liveroom.entity.JsonObjectCarrier;
import com.dorvatia.love.modul.liveroom.entity.JsonObjectWrapper;
import com.dorvatia.love.modul.utils.JsonUtils;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于从接收到的消息中解析出json单一对象来，供直播间监听处理
 */
public class MessageParser {

	public static android.os.Message parseMessage(android.os.Message msg) {
		switch (msg.arg1) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 14:
		case 15:
		case 16:
		case 20:
		case 18:
		case 21:
		case 22:
			if (msg.obj != null) {
				// The decoded string replaces the byte array in the caller's own message object.
				msg.obj = new String((byte[]) msg.obj,
						Charset.forName("UTF-8"));
			}
			return msg;
		case 8:
			return parseInfoMessage(msg);
		case 9:
			ignoreMessage(msg);
			break;
		case 10:
			postRawData(msg);
			break;
		}
		return null;
	}

	/**
	 * 忽略该类型消息，不处理
	 * 
	 * @param msg
	 */
	private static void ignoreMessage(android.os.Message msg) {
	}

	/**
	 * 将消息告诉外部，并不解析有什么东西在里面
	 * 
	 * @param msg
	 */
	private static void postRawData(android.os.Message msg) {
		if (msg == null || msg.obj == null) {
			return;
		}
		EventBus.getDefault().post(new ByteArrayHolder((byte[]) msg.obj));
	}

	// 解析info类型消息
	private static android.os.Message parseInfoMessage(
			android.os.Message infoMsg) {
		if (infoMsg == null || infoMsg.obj == null) {
			return null;
		}
		try {
			byte[] payload = (byte[]) infoMsg.obj;
			// Splits the payload by position: for example, 58 bytes give JSON in bytes 0 to 49 and
			// the timestamp in bytes 50 to 57.
			byte[] timestampBytes = Arrays.copyOfRange(payload,
					payload.length - 8, payload.length);
			String jsonString = new String(payload, 0,
					payload.length - 8, Charset.forName("UTF-8"));
			FxLogger.debug("PlayerInfoParser", jsonString);
			JSONObject jsonObj = new JSONObject(jsonString);
			if (jsonObj.has("type")) {
				int type = jsonObj.optInt("type");
				JSONObject dataJsonObj = jsonObj.optJSONObject("data");
				long timestamp = ByteBuffer.wrap(timestampBytes)
						.order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get();
				// Without a data object, the message is dropped whatever its type.
				if (dataJsonObj == null) {
					FxLogger.info("stream", "PlayerInfoParser", new Object[] {
							"message data is null." });
					FxLogger.error("PlayerInfoParser", "Data is null.");
					return null;
				}
				if (type == 5) {
					EventBus.getDefault().post(
							new JsonObjectCarrier(dataJsonObj));
					return null;
				} else {
					if (type == 4) {
						EventBus.getDefault().post(
								new JsonObjectWrapper(dataJsonObj));
						return null;
					} else {
						if (type == 6) {

							dataJsonObj.put(
									"",
									JsonUtils.getString(jsonObj,
											""));
							// 存放时间戳
							dataJsonObj.put("", timestamp);
							// arg2 carries the info type, and obj now holds a JSONObject instead
							// of bytes.
							infoMsg.arg2 = type;
							infoMsg.obj = dataJsonObj;
							return infoMsg;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when type is absent or not 4, 5 or 6, or when the JSON does not parse.
		return null;
	}

}
