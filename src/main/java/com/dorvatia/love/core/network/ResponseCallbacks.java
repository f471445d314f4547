/*
 * Turns an HTTP result wrapped in ResponseEntity into callbacks: code 0 goes to onSuccess(T),
 * anything else to onFail or onNetworkError, and onFinish follows each path that starts from an
 * HttpResponse. Before dispatch, the cache flag, update time, error type, throwable and fail data
 * are stored in fields, so callbacks can read them through the getters. BaseCallback receives the
 * data as a JsonElement and turns it into text. Its subclasses parse that text into a JSONArray,
 * one Gson entity or a list of entities, and report empty or unparsable text as onFail(200001,
 * ...).
 */
package com.dorvatia.love.core.network;

import android.text.TextUtils;

import com.dorvatia.love.core.network.entity.ResponseEntity;
import com.dorvatia.love.core.network.exceptions.FxNetErrorException;
import com.dorvatia.love.core.network.json.JsonUtils;
import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.HttpCallback;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 协议响应回调
 */
public interface ResponseCallbacks {

    /**
     * 协议响应回调
     */
    public abstract static class ResponseCallback<T> implements HttpCallback<ResponseEntity<T>> {

        /**
         * Set before dispatch on the code-0 path, on the business-error path of onFailure, and by
         * BaseCallback's text entry point and five-argument onFail.
         */
        public boolean fromCache;           // 本地缓存标志
        /**
         * Taken from entity.times on success, or from lastLocalUpdateTime when the result arrives
         * as text.
         */
        public long lastUpdateTime;         // 最后一次更新时间
        /**
         * Filled with String.valueOf(entity.data), so a null data becomes the text "null"; read by
         * subclasses through getFailData.
         */
        public String failData;            // 错误额外数据
        /**
         * Cleared on a business error in onSuccess and set to response.throwable in onFailure;
         * exposed by BaseCallback.getThrowable.
         */
        Throwable throwable;
        /**
         * Copied from entity.errorType before onFail; BaseCallback's five-argument onFail
         * overwrites it with its message argument.
         */
        String errorType;

        /**
         * Read and written only through BaseCallback's isFromDisasterRecovery and
         * setFromDisasterRecovery.
         */
        @Deprecated
        volatile boolean isFromDisasterRecovery; // 是否来自灾备

        /**
         * Each path calls exactly one of onFail or onSuccess(T) and then onFinish, so cleanup
         * placed in onFinish runs once per response.
         */
        @Override
        public void onSuccess(HttpResponse<ResponseEntity<T>> response) {

            // 数据异常
            if (response == null || response.entity == null) {
                // 200001 is the local code for a missing response or entity; the text subclasses
                // reuse it for empty or unparsable data.
                onFail(200001, "数据异常");
                onFinish();
                return;
            }

            // 数据成功
            if (response.entity.code == 0) {
                // Fields are assigned before onSuccess(data) so the callback can read isFromCache
                // and getLastUpdateTime while it runs.
                fromCache = response.fromCache;
                lastUpdateTime = response.entity.times;
                onSuccess(response.entity.data);
                onFinish();
                return;
            }

            // 业务错误
            throwable = null;
            errorType = response.entity.errorType;
            failData = String.valueOf(response.entity.data);
            onFail(response.entity.code, response.entity.msg);
            onFinish();
        }

        /**
         * HTTP响应
         */
        @Override
        public void onFailure(HttpResponse<ResponseEntity<T>> response) {

            // 数据异常
            if (response == null) {
                onFail(200001, "数据异常");
                onFinish();
                return;
            }

            // 网络错误
            throwable = response.throwable;
            // Checked before the entity, so a network exception goes to onNetworkError even when
            // an entity is present; onFail is not called then.
            if (throwable instanceof FxNetErrorException) {
                onNetworkError();
                onFinish();
                return;
            }

            // 数据异常
            if (response.entity == null) {
                onFail(200001, "数据异常");
                onFinish();
                return;
            }

            // 业务错误
            fromCache = response.fromCache;
            errorType = response.entity.errorType;
            failData = String.valueOf(response.entity.data);
            onFail(response.entity.code, response.entity.msg);
            onFinish();
        }

        /**
         * 成功回调
         *
         * @param data 数据
         */
        public abstract void onSuccess(T data);

        /**
         * 失败回调
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        public abstract void onFail(Integer code, String msg);

        /**
         * 网络错误
         */
        public abstract void onNetworkError();

        /**
         * 完成回调
         */
        public void onFinish() {
        }

        /**
         * 错误类型
         */
        public String getErrorType() {
            return errorType;
        }


        /**
         * 是否来自本地缓存
         *
         * @return 为true若来自本地缓存
         */
        public boolean isFromCache() {
            return fromCache;
        }


        /**
         * 获取最后一次更新时间
         *
         * @return 最后一次更新时间
         */
        public long getLastUpdateTime() {
            return lastUpdateTime;
        }
    }

    /**
     * 包装为JsonElement
     */
    public abstract class BaseCallback extends ResponseCallback<JsonElement> {

        public Throwable getThrowable() {
            return throwable;
        }

        public void setErrorType(String errorType) {
            this.errorType = errorType;
        }

        /**
         * 得到结果是否来自灾备（兜底）
         */
        public boolean isFromDisasterRecovery() {
            return isFromDisasterRecovery;
        }

        public void setFromDisasterRecovery(boolean fromDisasterRecovery) {
            isFromDisasterRecovery = fromDisasterRecovery;
        }

        /**
         * This is the entry point for results that arrive as text instead of an HttpResponse. The
         * cache flag and time are set before dispatch. onFinish is not called here.
         */
        public void onSuccess(final String data, long lastLocalUpdateTime, boolean fromCache) {
            this.lastUpdateTime = lastLocalUpdateTime;
            this.fromCache = fromCache;
            this.setSuccessData(data);
        }


        /**
         * Package-private step between the text entry point and onSuccess(String); it passes the
         * text on unchanged.
         */
        void setSuccessData(final String data) {
            onSuccess(data);
        }

        @Override
        public void onSuccess(JsonElement jsonElement) {
            // A primitive is unwrapped, so the JSON string "abc" becomes abc without quotes;
            // objects and arrays are serialized back to JSON text. A conversion error or a null
            // element yields "", which the parsing subclasses report as 200001.
            if (jsonElement != null) {
                String data;
                try {
                    if (jsonElement.isJsonPrimitive()) {
                        data = jsonElement.getAsJsonPrimitive().getAsString();
                    } else {
                        data = JsonUtils.toJson(jsonElement);
                    }
                } catch (Exception e) {
                    data = "";
                }
                onSuccess(data);
            } else {
                onSuccess("");
            }
        }

        /**
         * The message argument is stored as errorType and the data argument becomes the msg of
         * onFail(Integer, String); onFinish is not called here.
         */
        public void onFail(Integer code, String message, String data, Throwable t, boolean isFromCache) {
            throwable = t;
            fromCache = isFromCache;
            errorType = message;
            onFail(code, data);
        }

        /**
         * True only for code 1100008; a null code gives false.
         */
        boolean isShowServerErrorMessage(Integer code) {
            if (code == null) {
                return false;
            }
            return code.intValue() == 1100008;
        }

        public abstract void onSuccess(String data);

        protected String getFailData(){
            return failData;
        }
    }

    /**
     * 直接返回JsonArray
     */
    public abstract class JsonArrayCallback extends BaseCallback {

        /**
         * This method is final, so subclasses only receive the parsed array through onJsonArray.
         * Empty text fails with 200001. Invalid JSON fails with the parser's message. When reached
         * from onSuccess(HttpResponse), onFinish still follows.
         */
        @Override
        public final void onSuccess(String data) {
            if (TextUtils.isEmpty(data)) {
                onFail(200001, "数据异常");
                return;
            }

            try {
                // A JSONException thrown inside onJsonArray is caught here too and reported as
                // onFail.
                onJsonArray(new JSONArray(data));
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(200001, e.getMessage());
            }
        }

        /**
         * JSONArray 数据
         *
         * @param jsonArray 数据
         */
        public abstract void onJsonArray(JSONArray jsonArray);
    }

    /**
     * 映射Object
     */
    public abstract class ObjectCallback<T extends Entity> extends BaseCallback {

        /**
         * The target type comes from getEntityClass when it is overridden. Otherwise it is the
         * first type argument of the direct superclass: an anonymous new ObjectCallback<X>(){}
         * gives X. If the direct superclass is a plain class, the RuntimeException below is caught
         * and reported as 200001.
         */
        @Override
        public final void onSuccess(String data) {
            if (TextUtils.isEmpty(data)) {
                onFail(200001, "数据异常");
                return;
            }

            Gson gson = new Gson();
            T t;
            try {
                Class<T> clazz = getEntityClass();
                if(clazz == null) {
                    // 获取泛型的Class对象
                    Type genType = getClass().getGenericSuperclass();
                    if (genType instanceof Class) {
                        throw new RuntimeException("Missing type parameter.");
                    }
                    t = gson.fromJson(data, ((ParameterizedType) genType).getActualTypeArguments()[0]);
                } else {
                    t = gson.fromJson(data, clazz);
                }
            } catch (Exception e) {
                // Any parse or reflection error is logged and reported as 200001, and onEntity is
                // not called.
                FxLogger.error("FxHttp", "协议解析错误", e);
                onFail(200001, "数据异常");
                return;
            }

            // 分发
            onEntity(t);
        }

        /**
         * 如果要获得泛型的class，则需要重写此方法返回
         *
         * @return null或这个泛型的class
         */
        public Class<T> getEntityClass(){
            // Returning null makes onSuccess fall back to reading the type argument by reflection.
            return null;
        }

        /**
         * GSON 数据
         *
         * @param t 数据
         */
        public abstract void onEntity(T t);
    }

    /**
     * 映射List
     */
    public abstract class ListCallback<T extends Entity> extends BaseCallback {

        /**
         * Not final, unlike the other two parsing callbacks, so subclasses may replace the
         * parsing. There is no getEntityClass hook, so the type argument must be on the direct
         * superclass.
         */
        @Override
        public void onSuccess(String data) {
            if (TextUtils.isEmpty(data)) {
                onFail(200001, "数据异常");
                return;
            }

            Gson gson = new Gson();
            Type type;
            List<T> list;

            try {
                Type genType = getClass().getGenericSuperclass();

                if (genType instanceof Class) {
                    throw new RuntimeException("Missing type parameter.");
                }

                type = ((ParameterizedType) genType).getActualTypeArguments()[0];

                // Every element must be a JSON object: "[{...},{...}]" gives two entities, "[]"
                // dispatches an empty list, and "[1]" makes getJSONObject throw, so the whole list
                // fails with 200001.
                JSONArray jsonArray = new JSONArray(data);
                list = new ArrayList<T>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(gson.<T>fromJson(jsonArray.getJSONObject(i).toString(), type));
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
                return;
            }

            // 分发
            onDataList(list);
        }

        /**
         * GSON 数据List
         *
         * @param list 数据List
         */
        public abstract void onDataList(List<T> list);
    }

    /**
     * 映射 data 为 T 的回调
     */
    public abstract class DataCallback<T> extends ResponseCallback<T> {
    }

    /**
     * data 不定类型的回调 (raw: it stands for a ResponseCallback of any data type)
     */
    @SuppressWarnings("rawtypes")
    public abstract class ResultCallback extends ResponseCallback {
    }

    /**
     * data 原样交回的回调
     */
    public abstract class RawCallback extends ResultCallback {
    }

    /**
     * 只关心成功与否的回调
     */
    public abstract class SimpleCallback extends ResultCallback {
    }

    /**
     * data 为文本的回调
     */
    public abstract class StringCallback extends ResponseCallback<String> {
    }
}
