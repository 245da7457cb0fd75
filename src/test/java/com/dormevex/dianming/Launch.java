/*
 * Starts the app through the package manager's launch intent, the way a device launcher does, and
 * prints the WebView's user agent, its JavaScript setting and whether the ClassNative interface is
 * attached. It then calls startWxLogin on that interface, drains the main looper and prints the
 * last script evaluated in the page. Nothing is asserted, so the output is meant to be read.
 */
package com.dormevex.dianming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: launches the app as Android's launcher does and prints what the page would see. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast fails with ClassCastException if the manifest's launcher activity is not
        // MainActivity.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(type, launcher).setup().get();
        WebView web = activity.getBridge().getWebView();
        System.out.println("user agent: " + web.getSettings().getUserAgentString());
        System.out.println("JavaScript on: " + web.getSettings().getJavaScriptEnabled());
        Object classNative = shadowOf(web).getJavascriptInterface("ClassNative");
        System.out.println("window.ClassNative: " + (classNative != null ? "present" : "missing"));
        ((MainActivity.NativeBridge) classNative).startWxLogin();
        // Idling runs anything startWxLogin posted to the main looper before the page's last
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("page received: " + shadowOf(web).getLastEvaluatedJavascript());
    }
}
