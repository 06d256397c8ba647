/*
 * Checks ZhicangWebChromeClient through MainActivity: a page request for camera and microphone
 * triggers a runtime-permission request, and is granted or denied once the activity receives the
 * result. It also checks that results under another request code are ignored, that held
 * permissions grant at once, and that destroying the activity denies a request still waiting.
 * PageRequest records what the client does to it.
 */
package com.galtanix.zhicang;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE;
import static android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class ZhicangWebChromeClientTest {

    /** The page's getUserMedia request, as the WebView hands it to the chrome client. */
    static class PageRequest extends PermissionRequest {
        final String[] resources;
        /**
         * Stays null until grant is called, so a null value shows no grant happened.
         */
        String[] granted;
        boolean denied;

        PageRequest(String... resources) {
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return Uri.parse("https://localhost"); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Every test uses this request for both video and audio capture.
     */
    private final PageRequest request = new PageRequest(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE);

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void pageAsks() {
        // Reaches the client through the bridge WebView, so MainActivity must have installed it as
        // the chrome client.
        activity.getBridge().getWebView().getWebChromeClient().onPermissionRequest(request);
    }

    private void answer(int... results) {
        // Replays the code and permissions of the last runtime request, as the system would
        // deliver them to the activity.
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void cameraAndMicrophoneAreGrantedOnceTheUserAllowsThem() {
        pageAsks();
        assertArrayEquals(new String[] {CAMERA, RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(request.granted);

        // Permissions are granted before the result arrives because the client re-checks held
        // permissions and ignores the result array.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);

        assertArrayEquals(new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}, request.granted);
    }

    @Test
    public void answersOnlyItsOwnRequestCodeAndDeniesWhatIsRefused() {
        pageAsks();
        // Request code 7 is not the client's, so the parked request stays unanswered.
        activity.onRequestPermissionsResult(7, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(request.denied);

        answer(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        // With neither permission held, no resource can be granted, so the whole request is
        // denied.
        assertTrue(request.denied);
        assertNull(request.granted);
    }

    @Test
    public void heldPermissionsGrantAtOnceWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
        pageAsks();
        // No runtime request was made, since both permissions were already held.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}, request.granted);
    }

    @Test
    public void destroyingTheActivityDeniesThePendingRequest() {
        pageAsks();
        // The activity's teardown denies the request that was still waiting for a result.
        controller.pause().stop().destroy();
        assertTrue(request.denied);
    }
}
