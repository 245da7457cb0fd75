/*
 * Drives the WeChat login flow. Calling ClassNative.startWxLogin from the page either reports
 * wechat_not_installed or starts WeChat's auth activity. Replies delivered by the WeChat stub to
 * the app's WXEntryActivity come back as a window.__onWxResult(code, error) call evaluated in the
 * WebView. page() idles the main looper and reads the last evaluated script, so null means nothing
 * reached the page. Every reply's entry activity must finish, whatever the reply type.
 */
package com.dormevex.dianming;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mm.WeChat;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WxLoginTest {

    private WebView web;

    @Before
    public void launch() {
        web = Robolectric.buildActivity(MainActivity.class).setup().get().getBridge().getWebView();
    }

    private void startWxLogin() {
        ((MainActivity.NativeBridge) shadowOf(web).getJavascriptInterface("ClassNative")).startWxLogin();
    }

    private String page() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /**
     * Serializes the response the way the SDK does and hands the bundle to the stub, which starts
     * WXEntryActivity with it and returns that started activity.
     */
    private static Activity send(BaseResp resp) throws Exception {
        Bundle b = new Bundle();
        resp.toBundle(b);
        return WeChat.send(b);
    }

    @Test
    public void startLoginReportsMissingWeChatOrSendsTheAuthRequest() throws Exception {
        startWxLogin();
        assertEquals("if (window.__onWxResult) { window.__onWxResult(null,\"wechat_not_installed\"); }",
                page());

        // Relaunching gives a fresh WebView with no script left from the first call, and install()
        // then makes WeChat present with the signature the SDK checks.
        launch();
        WeChat.install();
        startWxLogin();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm/.plugin.base.stub.WXEntryActivity",
                sent.getComponent().flattenToShortString());
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("class_login", sent.getStringExtra("_wxapi_sendauth_req_state"));
        // Sending the request evaluates nothing in the page; a result only arrives later through
        // WXEntryActivity.
        assertNull(page());
    }

    @Test
    public void loginAnswersReachThePageQuoted() throws Exception {
        // Each row holds errCode, code and the expected arguments: 0 with a non-empty code passes
        // the code quoted and escaped, -2 gives user_cancel, and -4 or 0 with an empty code give
        // auth_failed_ plus errCode.
        String[][] cases = {
            {"0", "a\"b", "\"a\\\"b\",null"},
            {"-2", "x", "null,\"user_cancel\""},
            {"-4", null, "null,\"auth_failed_-4\""},
            {"0", "", "null,\"auth_failed_0\""},
        };
        for (String[] c : cases) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = Integer.parseInt(c[0]);
            resp.code = c[1];
            Activity entry = send(resp);
            assertEquals("if (window.__onWxResult) { window.__onWxResult(" + c[2] + "); }", page());
            assertTrue(entry.isFinishing());
        }
    }

    @Test
    public void otherAnswersAreDroppedAndTheEntryFinishes() throws Exception {
        // A share response is not an auth response, so nothing is evaluated, yet the entry still
        // finishes.
        assertTrue(send(new SendMessageToWX.Resp()).isFinishing());
        assertNull(page());
    }

    @Test
    public void requestFromWeChatJustFinishes() throws Exception {
        Bundle b = new Bundle();
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.toBundle(b);
        assertTrue(WeChat.send(b).isFinishing());
    }
}
