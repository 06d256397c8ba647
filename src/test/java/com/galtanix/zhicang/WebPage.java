package com.galtanix.zhicang;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

/** The web page's side of a ZhicangPrint call: the message it posts to the bridge, and the answer. */
final class WebPage {

    private WebPage() {}

    /** Posts the call as the page does, lets the plugin thread and then the UI thread run it. */
    static void call(MainActivity activity, String method, JSONObject options) throws Exception {
        Bridge bridge = activity.getBridge();
        MessageHandler handler = (MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge");
        handler.postMessage(new JSONObject()
                .put("type", "message")
                .put("callbackId", method)
                .put("pluginId", "ZhicangPrint")
                .put("methodName", method)
                .put("options", options)
                .toString());
        CountDownLatch ran = new CountDownLatch(1);
        bridge.execute(ran::countDown);
        assertTrue(ran.await(5, SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last answer native code sent to the page, {@code window.Capacitor.fromNative({...})}. */
    static String answer(MainActivity activity) {
        return shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
    }
}
