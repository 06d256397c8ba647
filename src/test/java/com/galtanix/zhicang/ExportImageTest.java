/*
 * Drives ZhicangPrint's exportImage from the page side and checks the helper WebView's width and
 * loaded markup, the height-poll handshake, the PNG offered through a chooser, and each rejection
 * path. The page is simulated: the test fires onPageFinished and answers the plugin's last
 * JavaScript evaluation with a JSON-quoted "height|n" string 120 ms later. Every test starts a
 * fresh MainActivity after clearing FileProvider's cached roots.
 */
package com.galtanix.zhicang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExportImageTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // FileProvider keeps each authority's roots in a static map, and each test has a new data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so reflection must open it before it can be read and
        // cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Every export carries the same fixed html, and the result is the helper WebView the call
     * added last to the content view.
     */
    private WebView export(JSONObject options) throws Exception {
        WebPage.call(activity, "exportImage", options.put("html", "<p>收据</p>"));
        return WebPage.helper(activity);
    }

    /** 120 ms on, the page answers the plugin's height poll as a WebView does, JSON-quoted. */
    private static void pageAnswers(WebView helper, String value) {
        WebPage.idleFor(120);
        shadowOf(helper).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page finishes loading and reports the same 300 px height twice, so the plugin draws. */
    private static void pageSettlesAt300Px(WebView helper) {
        helper.getWebViewClient().onPageFinished(helper, "");
        pageAnswers(helper, "\"300|1\"");
        pageAnswers(helper, "\"300|2\"");
    }

    /**
     * Checks the next started activity is a chooser and unwraps the VIEW intent it carries.
     */
    private Intent chooserView() {
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void exportsAPngThatCarriesItsWidthInMillimetresAndOffersItToAChooser() throws Exception {
        WebView helper = export(new JSONObject().put("widthMm", 58).put("fileName", "收据 1.png"));
        // At xhdpi the density is 2, so 58 mm gives 58 × 8 = 464 CSS px, laid out as 928 physical
        // px.
        assertEquals(464 * 2, helper.getLayoutParams().width);
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(helper).getLastLoadDataWithBaseURL();
        assertEquals(activity.getBridge().getLocalUrl(), load.baseUrl);
        assertTrue(load.data.contains("width=464,"));
        assertTrue(load.data.contains("<body><p>收据</p></body>"));

        helper.getWebViewClient().onPageFinished(helper, "");
        pageAnswers(helper, "\"1200|3\"");
        // One height answer is not enough; the second answer with the same 1200 height, though its
        // second field differs, is what makes the plugin draw and share.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        pageAnswers(helper, "\"1200|5\"");

        Intent view = chooserView();
        Uri uri = view.getData();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertEquals("content", uri.getScheme());
        assertEquals("com.galtanix.zhicang.fileprovider", uri.getAuthority());
        // "收据 1.png" comes out as "---1.png": each of the three characters before "1" becomes '-'.
        assertEquals("---1.png", uri.getLastPathSegment());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(WebPage.answer(activity).contains("\"success\":true"));

        byte[] png;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            png = in.readAllBytes();
        }
        ByteBuffer bytes = ByteBuffer.wrap(png);
        List<String> chunks = new ArrayList<>();
        // Walks the PNG chunks after the 8-byte signature; each chunk is a 4-byte length, 4-byte
        // type, data and a 4-byte CRC, hence the step of 12 plus the length.
        for (int pos = 8; pos < png.length; pos += 12 + bytes.getInt(pos)) {
            String type = new String(png, pos + 4, 4, "US-ASCII");
            chunks.add(type);
            if (type.equals("IHDR")) {
                // The bitmap is 464 × 1200, one pixel per CSS px, even though the device density
                // is 2.
                assertEquals(464, bytes.getInt(pos + 8));
                assertEquals(1200, bytes.getInt(pos + 12));
            } else if (type.equals("pHYs")) {
                // 8000 pixels per metre on both axes with unit byte 1 (metre) is 8 px per mm,
                // matching 464 px across 58 mm.
                assertEquals(8000, bytes.getInt(pos + 8));
                assertEquals(8000, bytes.getInt(pos + 12));
                assertEquals(1, png[pos + 16]);
            }
        }
        // Exactly one pHYs chunk, placed directly before the first IDAT chunk.
        assertEquals(chunks.indexOf("pHYs"), chunks.lastIndexOf("pHYs"));
        assertEquals(chunks.indexOf("IDAT") - 1, chunks.indexOf("pHYs"));
    }

    @Test
    public void missingHtmlIsRejectedAndTheWidthIsClampedTo40To210Millimetres() throws Exception {
        WebPage.call(activity, "exportImage", new JSONObject().put("widthMm", 58));
        assertTrue(WebPage.answer(activity).contains("missing html"));
        assertNull(WebPage.helper(activity));

        // Robolectric's default density is 1, so 30 mm clamps to 40 mm = 320 px and 300 mm clamps
        // to 210 mm = 1680 px.
        assertEquals(40 * 8, export(new JSONObject().put("widthMm", 30)).getLayoutParams().width);
        assertEquals(210 * 8, export(new JSONObject().put("widthMm", 300)).getLayoutParams().width);
    }

    @Test
    public void emptyOrDotLeadingFileNamesBecomeTheDefaultName() throws Exception {
        // An empty name and one that starts with a dot both fall back to the default file name.
        for (String fileName : new String[] {"", ".png"}) {
            WebView helper = export(new JSONObject().put("fileName", fileName));
            pageSettlesAt300Px(helper);
            assertEquals("zhicang-print.png", chooserView().getData().getLastPathSegment());
        }
    }

    @Test
    public void aPageThatNeverReportsAHeightIsRejected() throws Exception {
        WebView helper = export(new JSONObject());
        helper.getWebViewClient().onPageFinished(helper, "");
        // No answer arrives during the first 41 zero-height polls; the rejection comes only after
        // the 41st.
        for (int poll = 0; poll < 41; poll++) {
            assertNull(WebPage.answer(activity));
            pageAnswers(helper, "\"0|" + poll + "\"");
        }
        assertTrue(WebPage.answer(activity).contains("export page never became ready"));
        assertNull(WebPage.helper(activity));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDrawingThatStaysBlankIsRetriedThenRejected() throws Exception {
        WebView helper = export(new JSONObject());
        pageSettlesAt300Px(helper);
        // The blank result comes exactly 4 × 300 ms after the height settles, not a millisecond
        // earlier, which shows the drawing being retried on a 300 ms step.
        WebPage.idleFor(4 * 300 - 1);
        assertNull(WebPage.answer(activity));
        WebPage.idleFor(1);
        assertTrue(WebPage.answer(activity).contains("exported image is blank"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewerCallSettlesTheEarlierExportAndKeepsItsOwnView() throws Exception {
        WebView first = export(new JSONObject());
        first.getWebViewClient().onPageFinished(first, "");
        pageAnswers(first, "\"300|1\"");
        WebView second = export(new JSONObject());
        WebPage.idleFor(120);
        // Within 120 ms of the second exportImage call, the first call has been answered with a
        // rejection.
        assertTrue(WebPage.answer(activity).contains("export replaced by a newer call"));

        pageSettlesAt300Px(second);
        WebPage.call(activity, "printA4", new JSONObject().put("html", "<p>单据</p>"));
        WebView print = WebPage.helper(activity);
        WebPage.idleFor(4 * 300);
        assertTrue(WebPage.answer(activity).contains("exported image is blank"));
        // When the second export fails, its cleanup leaves the print helper added after it
        // attached and undestroyed, so it removes only its own view.
        assertEquals(print, WebPage.helper(activity));
        assertFalse(shadowOf(print).wasDestroyCalled());
    }
}
