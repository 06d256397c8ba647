package com.galtanix.zhicang;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    // 持有当前的 WebChromeClient，
    // 在 onRequestPermissionsResult 和 onDestroy 时分派给它。
    private ZhicangWebChromeClient zhicangWebChromeClient;

    /**
     * Plugins must be registered before super.onCreate, which builds the Capacitor bridge from
     * them; the bridge and its WebView exist only after that call, so the chrome client is swapped
     * in afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 注册自定义插件 ZhicangPrint（原生 A4 打印）
        registerPlugin(ZhicangPrint.class);
        // 注册自定义插件 ZhicangUpdater
        registerPlugin(ZhicangUpdater.class);
        super.onCreate(savedInstanceState);

        // Only a debuggable build lets a connected computer inspect the web content.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // 替换 Bridge 默认的 WebChromeClient
        zhicangWebChromeClient = new ZhicangWebChromeClient(bridge, this);
        bridge.getWebView().setWebChromeClient(zhicangWebChromeClient);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将运行时权限结果转发给 WebChromeClient
        if (zhicangWebChromeClient != null) {
            zhicangWebChromeClient.onRuntimePermissionsResult(requestCode);
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are torn down while the activity is still alive, before
        // super.onDestroy.
        if (zhicangWebChromeClient != null) {
            zhicangWebChromeClient.destroyPendingRequest();
        }
        super.onDestroy();
    }
}
