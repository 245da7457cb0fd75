/*
 * Checks what MainActivity sets up under Robolectric. The user agent gets " ClassAndroid/1.0"
 * appended exactly once, JavaScript is on and the ClassNative interface is attached. One
 * not-exported receiver for WxNativeBridge.ACTION_WX_RESULT exists after setup and is gone after
 * destroy. A second test presets a default user agent that already carries the tag and checks that
 * it stays unchanged.
 */
package com.dormevex.dianming;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Counts the application's receivers whose filter has the WeChat result action and whose flags
     * include RECEIVER_NOT_EXPORTED, so a receiver registered without that flag is not counted.
     */
    private static int notExportedWxReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w :
                shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(WxNativeBridge.ACTION_WX_RESULT)
                    && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0) n++;
        }
        return n;
    }

    @Test
    public void launchTagsUserAgentOnceEnablesJavaScriptAndRegistersBridgeAndReceiver() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = c.get().getBridge().getWebView();
        String ua = web.getSettings().getUserAgentString();
        assertTrue(ua.endsWith(" ClassAndroid/1.0"));
        // Equal first and last positions mean the tag occurs once, so setup did not append it
        // twice.
        assertEquals(ua.indexOf("ClassAndroid"), ua.lastIndexOf("ClassAndroid"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getJavascriptInterface("ClassNative"));
        assertEquals(1, notExportedWxReceivers());
        c.destroy();
        assertEquals(0, notExportedWxReceivers());
    }

    @Test
    public void userAgentAlreadyTaggedIsLeftAsItIs() {
        RoboWebSettings.setDefaultUserAgentOverride("Agent ClassAndroid/1.0");
        try {
            WebView web = Robolectric.buildActivity(MainActivity.class).setup().get()
                    .getBridge().getWebView();
            assertEquals("Agent ClassAndroid/1.0", web.getSettings().getUserAgentString());
        } finally {
            // The override is static, so it is cleared in finally to keep it from reaching later
            // tests.
            RoboWebSettings.setDefaultUserAgentOverride(null);
        }
    }
}
