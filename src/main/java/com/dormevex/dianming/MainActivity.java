/*
 * Hosts the Capacitor web app and lets its JavaScript start a WeChat login, then hands the result
 * back to the page. setupWebView tags the user agent and exposes NativeBridge to scripts as
 * ClassNative. startWxLogin runs WxNativeBridge.startLogin on the UI thread, and a failure to send
 * goes straight to deliver. Otherwise the result arrives later as a broadcast, which the receiver
 * registered in onCreate passes to deliver; deliver calls window.__onWxResult(code, err) if the
 * page defines it. The receiver stays registered from onCreate until onDestroy.
 */
package com.dormevex.dianming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.getcapacitor.BridgeActivity;

import org.json.JSONObject;

public class MainActivity extends BridgeActivity {

    /**
     * The leading space keeps the tag a separate token once it is appended to the existing user
     * agent.
     */
    private static final String UA_TAG = " ClassAndroid/1.0";
    private BroadcastReceiver wxReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWebView();
        registerWxReceiver();
    }

    /**
     * Returns null while the bridge has no WebView, and every caller then skips its work.
     */
    private WebView web() {
        return getBridge() != null ? getBridge().getWebView() : null;
    }

    private void setupWebView() {
        WebView wv = web();
        if (wv == null) return;
        WebSettings s = wv.getSettings();
        String ua = s.getUserAgentString();
        // The contains check keeps the tag from being appended twice if setup runs again.
        if (ua != null && !ua.contains("ClassAndroid")) {
            s.setUserAgentString(ua + UA_TAG);
        }
        s.setJavaScriptEnabled(true);
        wv.addJavascriptInterface(new NativeBridge(), "ClassNative");
    }

    /** 供 WebView JS 调用：安卓端微信登录 */
    public final class NativeBridge {
        @JavascriptInterface
        public void startWxLogin() {
            // WebView calls interface methods on a background thread, so the SDK call and any
            // error delivery are moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    String err = WxNativeBridge.startLogin(MainActivity.this);
                    // A null result only means the request was sent; the code or error comes back
                    // later through the broadcast.
                    if (err != null) {
                        deliver(null, err);
                    }
                }
            });
        }
    }

    private void registerWxReceiver() {
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || !WxNativeBridge.ACTION_WX_RESULT.equals(intent.getAction())) return;
                String code = intent.getStringExtra(WxNativeBridge.EXTRA_CODE);
                String err = intent.getStringExtra(WxNativeBridge.EXTRA_ERR);
                deliver(code, err);
            }
        };
        // Not exported, so only broadcasts from inside this app reach it, matching the package set
        // in broadcastResult.
        ContextCompat.registerReceiver(this, wxReceiver,
                new IntentFilter(WxNativeBridge.ACTION_WX_RESULT),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * For example, code "abc" with no error runs window.__onWxResult("abc",null); a broadcast
     * carrying neither extra passes null for both.
     */
    private void deliver(final String code, final String err) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                WebView w = web();
                if (w == null) return;
                // 参数转义为 JS 字符串字面量，避免注入
                String js = "if (window.__onWxResult) { window.__onWxResult("
                        + (code == null ? "null" : JSONObject.quote(code)) + ","
                        + (err == null ? "null" : JSONObject.quote(err))
                        + "); }";
                w.evaluateJavascript(js, null);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (wxReceiver != null) {
            // Exceptions are ignored so that a receiver which is no longer registered cannot stop
            // the teardown.
            try { unregisterReceiver(wxReceiver); } catch (Exception ignored) {}
            wxReceiver = null;
        }
        super.onDestroy();
    }
}
