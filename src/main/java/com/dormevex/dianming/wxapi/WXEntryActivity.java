/*
 * Receives WeChat's callback after the user acts on the auth request. It turns the SendAuth
 * response into either a code or an error string, broadcasts that through
 * WxNativeBridge.broadcastResult, and closes. onCreate and onNewIntent both pass their intent to
 * handleIntent, which then calls onReq or onResp.
 */
package com.dormevex.dianming.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevex.dianming.WxNativeBridge;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Android 微信授权回调入口（包名须为 com.dormevex.dianming.wxapi.WXEntryActivity）。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A separate instance for this activity, created with the same APP_ID as the shared one.
        api = WXAPIFactory.createWXAPI(this, WxNativeBridge.APP_ID, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes getIntent return the latest callback rather than the one that
        // launched the activity.
        setIntent(intent);
        if (api != null) api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started by WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 登录授权回调
        if (resp instanceof SendAuth.Resp && resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp r = (SendAuth.Resp) resp;
            // Success also needs a non-empty code, so ERR_OK without a code falls to the
            // auth_failed_ branch; for example, errCode -4 becomes "auth_failed_-4".
            if (r.errCode == BaseResp.ErrCode.ERR_OK && r.code != null && !r.code.isEmpty()) {
                WxNativeBridge.broadcastResult(this, r.code, null);
            } else if (r.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                WxNativeBridge.broadcastResult(this, null, "user_cancel");
            } else {
                WxNativeBridge.broadcastResult(this, null, "auth_failed_" + r.errCode);
            }
        }
        // The activity closes after every response, including ones that are not auth responses, so
        // it never stays on screen.
        finish();
    }
}
