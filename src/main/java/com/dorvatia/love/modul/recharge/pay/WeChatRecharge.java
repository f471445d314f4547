/*
 * Starts a WeChat recharge through RechargeBase, which posts the request to the endpoint chosen by
 * the pay type returned here. The data object from the reply is turned into a CPPayInfo for the
 * caller's WeChatCallback, and base errors are passed on unchanged.
 */
package com.dorvatia.love.modul.recharge.pay;

import android.content.Context;
import android.text.TextUtils;

import com.dorvatia.love.modul.recharge.entity.CPPayInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信充值
 */
public class WeChatRecharge extends RechargeBase
{
    
   
    
    public WeChatRecharge(Context context)
    {
        super(context);
    }
    
    @Override
    protected String getPayType()
    {
        return "40";
    }

    public interface WeChatCallback
    {

        public void onSuccess(CPPayInfo cpPayInfo);

        public void onError(String msg, Integer code, String type);
    }
    

    
    /**
     * 微信充值方法
     *
     * @param receiveId
     *            充值至用户id
     * @param money
     *            充值金额
     * @param other
     *            其它参数
     */
    public void requestWeChatRecharge(String source, String receiveId, String money, Map<String, String> other, final WeChatCallback callback)
    {
        // RechargeBase copies this map with the HashMap copy constructor, which throws on null, so
        // an absent map becomes an empty one.
        if (other == null)
        {
            other=new HashMap<>();
        }

        requestRecharge(source, receiveId, money, other, new RechargeBase.RechargeCallback()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                CPPayInfo info = new CPPayInfo();
                info.rechargeOrderId = data.optString("rechargeOrderId");
                // optString and optInt give an empty string or 0 for missing keys, so a reply
                // without the weixin key falls into the error branch.
                info.orderTime = data.optInt("orderTime");
                info.actionUrl = data.optString("weixin");
                if (!TextUtils.isEmpty(info.actionUrl))
                {
                    if (callback != null)
                    {
                        callback.onSuccess(info);
                    }
                }
                else
                {
                    if (callback != null)
                    {
                        // An empty payment string counts as a failure even though the server
                        // answered with code 0: the message is empty, the code is 200001 and the
                        // type is E2.
                        callback.onError("", 200001, "E2");
                    }
                }
            }

            @Override
            public void onError(Integer code, String type, String msg)
            {
                if (callback != null)
                {
                    // The argument order differs between the two interfaces: this callback takes
                    // the message first, then the code and the type.
                    callback.onError(msg, code, type);
                }
            }
        });

    }

}
