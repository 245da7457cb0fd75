/*
 * Wraps the WeChat OpenSDK for sign-in. api lazily creates and registers one shared IWXAPI;
 * startLogin sends a SendAuth request through it; broadcastResult returns the outcome to this app
 * as an ACTION_WX_RESULT broadcast with optional code and err extras.
 */
package com.dormevex.dianming;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Android 微信登录桥接。
 * 包名/AppID 需与本应用微信开放平台一致。
 */
public final class WxNativeBridge {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String ACTION_WX_RESULT = "com.class.cyci.WX_RESULT";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_ERR = "err";

    /**
     * Volatile together with the synchronized getter gives one instance per process, built from
     * the application context so that no activity is held.
     */
    private static volatile IWXAPI api;

    private static final String AUTH_STATE = "class_login";

    private WxNativeBridge() {}

    public static synchronized IWXAPI api(Context ctx) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), APP_ID, true);
            api.registerApp(APP_ID);
        }
        return api;
    }

    public static String startLogin(Context ctx) {
        IWXAPI wxApi = api(ctx);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = AUTH_STATE;
        // A failed send is split into a not-installed case and a generic failure; these strings
        // reach JavaScript unchanged as err.
        if (wxApi.sendReq(req)) return null;
        if (!wxApi.isWXAppInstalled()) return "wechat_not_installed";
        return "send_req_failed";
    }

    public static void broadcastResult(Context ctx, String code, String err) {
        Intent intent = new Intent(ACTION_WX_RESULT);
        // The package restriction keeps the broadcast inside this app; any extra that is left
        // unset reads as null in the receiver.
        intent.setPackage(ctx.getPackageName());
        if (code != null) intent.putExtra(EXTRA_CODE, code);
        if (err != null) intent.putExtra(EXTRA_ERR, err);
        ctx.sendBroadcast(intent);
    }
}
