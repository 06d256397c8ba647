/*
 * Bridges the page's getUserMedia camera and microphone requests to Android runtime permissions.
 * onPermissionRequest maps each requested resource to a permission and grants at once when every
 * mapped permission is already held. Otherwise it parks the request and asks the activity under a
 * fixed request code. The activity must forward its permission result to
 * onRuntimePermissionsResult, which re-checks what is held and grants that part or denies.
 * destroyPendingRequest answers a still-parked request with a denial.
 */
package com.galtanix.zhicang;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebChromeClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge's WebChromeClient, with the web page's camera and microphone requests (getUserMedia)
 * asked for through runtime permissions; MainActivity hands the answer back to
 * onRuntimePermissionsResult.
 */
public class ZhicangWebChromeClient extends BridgeWebChromeClient {

    /**
     * onRuntimePermissionsResult matches this code, so results of other permission requests the
     * activity makes leave the parked web request alone.
     */
    private static final int WEB_PERMISSION_REQUEST_CODE = 1001;

    /**
     * Serves both as the host of the runtime-permission dialog and as the context that
     * checkSelfPermission queries.
     */
    private final Activity activity;
    // 网页当前等待运行时权限结果的请求
    private PermissionRequest pendingRequest;

    public ZhicangWebChromeClient(Bridge bridge, Activity activity) {
        super(bridge);
        this.activity = activity;
    }

    /**
     * Collects only permissions not yet held, e.g. camera held and microphone not gives a request
     * for RECORD_AUDIO alone.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        List<String> missing = new ArrayList<>();
        for (String resource : request.getResources()) {
            String permission = permissionFor(resource);
            if (permission != null && !isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            grantHeldResources(request);
            return;
        }
        // Kept until the activity forwards the result; only one request is parked at a time.
        pendingRequest = request;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), WEB_PERMISSION_REQUEST_CODE);
    }

    /**
     * Ignores the grant results themselves and re-checks each permission, so if the user allows
     * the camera but refuses the microphone, only video capture is granted.
     */
    public void onRuntimePermissionsResult(int requestCode) {
        if (requestCode != WEB_PERMISSION_REQUEST_CODE || pendingRequest == null) {
            return;
        }
        PermissionRequest request = pendingRequest;
        // Cleared before granting, so a repeated result with the same code finds nothing to
        // answer.
        pendingRequest = null;
        grantHeldResources(request);
    }

    public void destroyPendingRequest() {
        if (pendingRequest != null) {
            // Denying answers the page's request, which would otherwise stay open with no result
            // arriving.
            pendingRequest.deny();
            pendingRequest = null;
        }
    }

    /** Grants the resources whose permissions the app holds, or denies the request when none is. */
    private void grantHeldResources(PermissionRequest request) {
        List<String> granted = new ArrayList<>();
        for (String resource : request.getResources()) {
            String permission = permissionFor(resource);
            // Resources with no mapped permission (anything but video or audio capture) are
            // granted without a check.
            if (permission == null || isGranted(permission)) {
                granted.add(resource);
            }
        }
        if (granted.isEmpty()) {
            request.deny();
        } else {
            request.grant(granted.toArray(new String[0]));
        }
    }

    /**
     * Returns null for every resource other than video and audio capture, which callers treat as
     * needing no runtime permission.
     */
    private static String permissionFor(String resource) {
        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
            return Manifest.permission.CAMERA;
        }
        if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
            return Manifest.permission.RECORD_AUDIO;
        }
        return null;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
