package com.galtanix.zhicang;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import org.json.JSONObject;

import java.time.Duration;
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

    /** The helper WebView that ZhicangPrint added last to the content view, or null. */
    static WebView helper(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof WebView && last != activity.getBridge().getWebView() ? (WebView) last : null;
    }

    static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The last answer native code sent to the page, {@code window.Capacitor.fromNative({...})}. */
    static String answer(MainActivity activity) {
        return shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
    }
}
