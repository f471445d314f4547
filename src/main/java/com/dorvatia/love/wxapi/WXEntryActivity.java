/*
 * Receives WeChat SDK callbacks for both sign-in and sharing: onCreate and onNewIntent pass the
 * delivered intent to the IWXAPI, which calls back onReq or onResp. A successful sign-in starts a
 * two-step HTTP chain that exchanges the auth code for an access token and openid, then fetches
 * the user profile. The nickname and avatar are stored in shared preferences before the result
 * goes to LoginStep. Share responses become ShareEvent posts on the default EventBus plus a toast.
 * Every sign-in and share outcome ends in finish, so the activity closes once the result is
 * delivered.
 */
package com.dorvatia.love.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.share.ShareEvent;
import com.dorvatia.love.modul.splash.ui.SplashActivity;
import com.dorvatia.love.modul.user.step.LoginStep;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    /**
     * Static, so its value is shared across instances; onResp reads it to pick the show scene for
     * share results.
     */
    private static int shareScene;   //分享的场景

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.getIntExtra("_wxapi_command_type", 1);

        // wxApi must exist before handleIntent, which dispatches the SDK payload carried by the
        // launching intent to onReq or onResp on this activity.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this delivery rather than the intent that
        // created the activity.
        setIntent(intent);
        if (null != wxApi) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onReq(BaseReq req) {

        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
        // Only a ShowMessageFromWX request whose extInfo contains the marker text opens
        // SplashActivity with ACTION_VIEW and closes this activity. Any exception here, including
        // a ClassCastException when the media object is not a WXAppExtendObject, is printed and
        // swallowed, and finish is not called.
        try {
            if (req != null && req instanceof ShowMessageFromWX.Req) {
                ShowMessageFromWX.Req wxReq = (ShowMessageFromWX.Req) req;
                if (wxReq.message != null && wxReq.message.mediaObject != null) {
                    WXAppExtendObject wxAppExtendObject = (WXAppExtendObject) (wxReq.message.mediaObject);
                    String data = wxAppExtendObject.extInfo;
                    if (!TextUtils.isEmpty(data) && data.contains("app.example")) {
                        FxLogger.debug("WXEntryActivity onreq" + data);
                        Intent i = new Intent(this, SplashActivity.class);
                        i.setAction(Intent.ACTION_VIEW);
                        startActivity(i);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only COMMAND_SENDAUTH is treated as sign-in; every other response type is handled as a
        // share result.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            //登录请求的回调
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // An OK sign-in response carries the one-time code. The activity stays open until
                // the HTTP chain started here reports back.
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                fetchAccessToken(authResp.code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                onLoginCancel();
            } else {
                // Code and message are joined with no separator; for example, code -3 with errStr
                // "x" gives "-3x".
                String errorInfo = "" + resp.errCode + resp.errStr;
                onLoginError(errorInfo);
            }
        } else {
            //分享结果回调
            int showScene;
            // 0 maps to show scene 3 and any other value to 4; for example, shareScene 1 gives 4.
            if (shareScene == 0) {
                showScene = 3;
            } else {
                showScene = 4;
            }

            String message = "";
            // The first ShareEvent argument encodes the outcome: 2 for cancel, 0 for success and 1
            // for any other error code. The same localized message is both posted and shown as a
            // toast.
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                message = this.getString(R.string.fa_share_cancel);
                EventBus.getDefault().post(new ShareEvent(2, showScene, message));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                message = this.getString(R.string.fa_share_success);
                EventBus.getDefault().post(new ShareEvent(0, showScene, message));
            } else {
                message = this.getString(R.string.fa_share_fail);
                EventBus.getDefault().post(new ShareEvent(1, showScene, message));
            }

            ToastUtils.showShort(getApplicationContext(), message);
            finish();
        }
    }

    /**
     * Each sign-in outcome reports qb_third_auth_login_result with first parameter "1" and a
     * result of "3" for error, "1" for cancel or "2" for success. It then notifies LoginStep with
     * code 36 and finishes.
     */
    private void onLoginError(String message) {
        EventReporter.reportEventWithParams("qb_third_auth_login_result", "1", "3", message);
        LoginStep.postLoginError(36, message);
        finish();
    }

    private void onLoginCancel() {
        EventReporter.reportEventWithParams("qb_third_auth_login_result", "1", "1");
        LoginStep.postLoginCode(36);
        finish();
    }

    private void reportLoginSuccess(String token, String openId, String unionId) {
        EventReporter.reportEventWithParams("qb_third_auth_login_result", "1", "2");
        LoginStep.postLoginResult(36, openId, token, unionId);
        finish();
    }


    private void fetchAccessToken(String code) {
        // First step of the chain. Only when the reply holds both access_token and openid does
        // control continue to fetchUserInfo.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        FxHttpClient.getClientWithVerify().setUrl(url).execute(new ResponseCallback<String>() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                // A null response is routed to onFailure, which then reports an empty error
                // string.
                if (response == null) {
                    onFailure(response);
                    return;
                }
                int code = response.code;
                String json = response.data;
                // Any status except 204 is parsed as JSON. A 204 is reported as an error whose
                // message is just the status text "204".
                if (code != 204) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getString throws JSONException when a key is absent, so a payload
                        // without access_token or openid lands in the catch and ends the login.
                        String access_token = jsonObject.getString("access_token");
                        String openid = jsonObject.getString("openid");

                        fetchUserInfo(access_token, openid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onLoginError("获取access_token数据解析异常");
                    }
                } else {
                    onLoginError(code + "");
                }
            }

            @Override
            public void onFailure(HttpResponse<String> response) {
                // With a null response the error text stays empty; otherwise it is the toString of
                // response.error.
                String erroInfo = "";
                if (response != null) {
                    erroInfo = response.error.toString();
                }

                FxLogger.info("--->获取 access token失败:" + erroInfo);
                onLoginError(erroInfo);
            }
        });
    }

    private void fetchUserInfo(final String token, final String openid) {
        // Second step of the chain: the token and openid from fetchAccessToken select the profile
        // to read.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openid;

        FxHttpClient.getClientWithVerify().setUrl(url).execute(new ResponseCallback<String>() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                if (response == null) {
                    onFailure(response);
                    return;
                }

                int code = response.code;
                String json = response.data;
                if (code != 204) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // nickname is required and throws if absent, while headimgurl uses
                        // optString and becomes empty when missing.
                        String nickname = jsonObject.getString("nickname");
                        jsonObject.optInt("sex");
                        String headimgurl = jsonObject.optString("headimgurl");

                        //昵称,头像地址
                        SharedPrefs.writeSharedData(WXEntryActivity.this, "KEY_WEIXIN_NICKNAME", nickname);
                        SharedPrefs.writeSharedData(WXEntryActivity.this, "KEY_WEIXIN_HEAD_IMG_URL", headimgurl);
                        SharedPrefs.writeSharedData(WXEntryActivity.this, "key_parenter_id", 36);
                        // unionid is read after the preferences are written. If it is missing, the
                        // catch blanks nickname and avatar, but key_parenter_id keeps 36.
                        String unionid = jsonObject.getString("unionid");
                        // Token, openid and unionid reach LoginStep only after both requests have
                        // succeeded.
                        reportLoginSuccess(token, openid, unionid);
                    } catch (JSONException e) {
                        SharedPrefs.writeSharedData(WXEntryActivity.this, "KEY_WEIXIN_NICKNAME", "");
                        SharedPrefs.writeSharedData(WXEntryActivity.this, "KEY_WEIXIN_HEAD_IMG_URL", "");
                        e.printStackTrace();
                        onLoginError("获取微信用户信息数据解析异常");
                    }
                } else {
                    onLoginError(code + "");
                }

            }

            @Override
            public void onFailure(HttpResponse<String> response) {
                String erroInfo = "";
                if (response != null) {
                    erroInfo = response.error.toString();
                }

                onLoginError(erroInfo);
            }
        });
    }
}
