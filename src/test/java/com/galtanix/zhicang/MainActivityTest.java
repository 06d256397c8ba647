/*
 * Starts MainActivity under Robolectric and checks the Capacitor bridge it builds: both
 * ZhicangPrint and ZhicangUpdater are registered, the bridge WebView uses ZhicangWebChromeClient,
 * and WebView content debugging is left off.
 */
package com.galtanix.zhicang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtanix.zhicang.stubs.ShadowInstalledWebView;
import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBuildsTheBridgeWithBothPluginsAndTheChromeClient() {
        // Try-with-resources closes the controller once the checks finish.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            Bridge bridge = controller.get().getBridge();
            assertNotNull(bridge.getPlugin("ZhicangPrint"));
            assertNotNull(bridge.getPlugin("ZhicangUpdater"));
            // ZhicangWebChromeClient depends on this wiring, because it only answers web
            // permission requests that reach it as the bridge's chrome client.
            assertTrue(bridge.getWebView().getWebChromeClient() instanceof ZhicangWebChromeClient);
            // this build is not debuggable, so no debug connection may inspect the page
            assertFalse(ShadowInstalledWebView.webContentsDebuggingEnabled);
        }
    }
}
