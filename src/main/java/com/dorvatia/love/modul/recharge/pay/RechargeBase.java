/*
 * Shared flow for a recharge request. requestRecharge checks the network, picks the endpoint from
 * the subclass's pay type, and posts the receiver, the amount, the source and any extra
 * parameters. It then hands the reply to RechargeResponseHandler, which turns it into a
 * RechargeCallback call: onSuccess with the body's data object, or onError with a numeric code, a
 * type string and a message.
 */
package com.dorvatia.love.modul.recharge.pay;

import android.content.Context;
import android.text.TextUtils;

import com.dorvatia.love.common.utils.NetworkUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

public abstract class RechargeBase
{
    protected static final String TAG = "b";
    protected final Context context;
    
    /**
     * In requestRecharge, "30" selects the Alipay endpoint and "40" the WeChat endpoint.
     * AlipayRecharge and WeChatRecharge return these two values.
     */
    protected abstract String getPayType();


    
    public interface RechargeCallback
    {
        public void onSuccess(JSONObject data);
        
        public void onError(Integer code, String type, String msg);
    }
    
    public RechargeBase(Context context)
    {
        this.context = context;
    }
    
    /**
     * 充值方法
     *
     * @param other
     *         其他参数
     */
    public final void requestRecharge(String source, String receiveId, String money, Map<String, String> other,
                                      RechargeCallback callback)
    {
        // With no network nothing is sent, and the callback gets code 100000, type E1 and a
        // no-network message.
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            if (callback != null)
            {
                callback.onError(100000, "E1", "当前没有网络,请检查网络设置");
            }
            return;
        }
        String url;
        switch (getPayType())
        {
        case "30":
            url = ApiEndpoints.RECHARGE_ALIPAY.getUrl();
            break;

        case "40":
            url = ApiEndpoints.RECHARGE_WEIXIN.getUrl();
            break;
        
        default:
            url = null;
            break;
        }
        // The extra map is copied into a new HashMap here, so other must not be null. The
        // subclasses replace a null map with an empty one before they call this method.
        FxHttpClient.getClientWithInterceptors().setUrl(url)
            .addParam("receiveId", receiveId)
            .addParam("money", money)
            .addParam("source", source)
            .putAllParams(new HashMap<String, Object>(other))
            .execute(new RechargeResponseHandler(callback));
    }
    
    protected static class RechargeResponseHandler implements ResponseCallback<String>
    {
        
        private RechargeCallback callback;
        
        public RechargeResponseHandler(RechargeCallback callback)
        {
            this.callback = callback;
        }
        
        /**
         * Success means the transport succeeded. The body must still hold code 0 and a "data"
         * object before onSuccess is called.
         */
        @Override
        public void onSuccess(HttpResponse<String> response)
        {
            if (response == null)
            {
                onFailure(response);
                return;
            }
            
            String arg = response.data;
            
            if (callback == null)
            {
                return;
            }

            // An empty body is reported as 200000, while a body that fails to parse as JSON
            // reaches the catch and is reported as 200001.
            if (TextUtils.isEmpty(arg))
            {
                callback.onError(200000, "E2", "数据异常");
                return;
            }
            
            try
            {
                JSONObject json = new JSONObject(arg);

                // A missing code defaults to 200000 and so goes to onError. For example,
                // {"code":0,"data":{...}} reaches onSuccess, and {"code":5,"error":"x"} gives
                // onError(5, "E2", "x").
                int code = json.optInt("code", 200000);
                // On code 0, getJSONObject throws if "data" is missing or not an object. That lands
                // in the catch and is reported as 200001.
                JSONObject data = code == 0 ? json.getJSONObject("data") : json.optJSONObject("data");

                if (code == 0 && data != null)
                {
                    callback.onSuccess(data);
                }
                else
                {
                    String msg = json.optString("error");
                    callback.onError(code, "E2", msg);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                callback.onError(200001, "E2", "数据异常");
            }
        }
        
        @Override
        public void onFailure(HttpResponse<String> response)
        {
            if (response == null)
            {
                return;
            }
            
            // Only an HttpResponseException keeps this HTTP status code, with type E3. Every other
            // case sets its own code with type E1: no error object gives 100000, a timeout 100001,
            // an unknown host 100002, a refused host connection 100003, and anything else 100000.
            int code = response.statusCode;
            Throwable error = response.error;
            
            String msg = "";
            String type = "E1";
            
            if (error == null)
            {
                code = 100000;
            }
            else
            {//异常情况处理
                
                if (error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException)
                {//超时
                    code = 100001;
                    msg = "请求超时";
                }
                else if (error instanceof HttpResponseException)
                {//httpstatus异常
                    msg = "连接服务器失败,请稍候再试";
                    type = "E3";
                }
                else if (error instanceof HttpHostConnectException)
                {
                    code = 100003;
                    msg = "连接服务器失败,请稍候再试";
                }
                else if (error instanceof UnknownHostException)
                {
                    code = 100002;
                    msg = "连接服务器失败,请稍候再试";
                }
                else
                {
                    code = 100000;
                }
            }
            if (callback != null)
                callback.onError(code, type, msg);

        }
    }
    
}
