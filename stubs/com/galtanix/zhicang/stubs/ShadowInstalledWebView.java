package com.galtanix.zhicang.stubs;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView package a device has installed, which Robolectric lacks (null), so that
 * Capacitor's minimum WebView version check can read one. It also keeps whether the app last let a
 * debug connection inspect web content, which Robolectric ignores. Otherwise Robolectric's WebView.
 */
@Implements(WebView.class)
public class ShadowInstalledWebView extends ShadowWebView {

    public static boolean webContentsDebuggingEnabled;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        webContentsDebuggingEnabled = enabled;
    }

    @Implementation
    protected static PackageInfo getCurrentWebViewPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = "130.0.6723.0";
        return info;
    }
}
