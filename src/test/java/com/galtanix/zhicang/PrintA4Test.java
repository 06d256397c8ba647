/*
 * Drives ZhicangPrint's printA4 from the page side against the recording print-service shadow. It
 * checks the wrapped markup and base URL the helper WebView loads, that exactly one A4 job starts
 * once the page finishes or a 2500 ms fallback fires, the attributes of that job, rejection of
 * missing html, and that a second call swaps out the helper.
 */
package com.galtanix.zhicang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.print.PrintAttributes;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galtanix.zhicang.stubs.ShadowPrintService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PrintA4Test {

    private MainActivity activity;
    private ViewGroup content;
    private ShadowPrintService printService;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        // The PrintManager's shadow collects each print call as a Job, so tests can count jobs and
        // read their attributes.
        printService = Shadow.extract(activity.getSystemService(Context.PRINT_SERVICE));
    }

    @Test
    public void printsTheWrappedPageAsOneA4JobOnceLoaded() throws Exception {
        WebPage.call(activity, "printA4", new JSONObject().put("html", "<p>单据</p>").put("css", "p{color:red}"));
        // The call is answered with success right away, before the helper page has loaded and
        // before any job exists.
        assertTrue(WebPage.answer(activity).contains("\"success\":true"));

        WebView helper = WebPage.helper(activity);
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(helper).getLastLoadDataWithBaseURL();
        assertEquals(activity.getBridge().getLocalUrl(), load.baseUrl);
        assertTrue(load.data.contains("<div id=\"printRoot\"><p>单据</p></div>"));
        // The caller's css comes after the built-in #printRoot rule in the page.
        assertTrue(load.data.indexOf("p{color:red}") > load.data.indexOf("#printRoot{display:block!important;}"));
        assertTrue(printService.jobs.isEmpty());

        shadowOf(helper).getWebViewClient().onPageFinished(helper, load.baseUrl);
        // Two finish events and a further 2500 ms still leave a single job, so neither a duplicate
        // finish nor the fallback timer prints a second time.
        shadowOf(helper).getWebViewClient().onPageFinished(helper, load.baseUrl);
        WebPage.idleFor(400);
        assertEquals(1, printService.jobs.size());
        WebPage.idleFor(2500);
        assertEquals(1, printService.jobs.size());

        ShadowPrintService.Job job = printService.jobs.get(0);
        assertEquals("智仓单据", job.name());
        // The job is named "智仓单据" and asks for A4 at 300 × 300 dpi with no minimum margins.
        assertEquals(PrintAttributes.MediaSize.ISO_A4, job.attributes().getMediaSize());
        assertEquals(300, job.attributes().getResolution().getHorizontalDpi());
        assertEquals(300, job.attributes().getResolution().getVerticalDpi());
        assertEquals(PrintAttributes.Margins.NO_MARGINS, job.attributes().getMinMargins());
    }

    @Test
    public void theFallbackPrintsWhenThePageNeverFinishes() throws Exception {
        WebPage.call(activity, "printA4", new JSONObject().put("html", "<p>单据</p>"));
        // With no finish event, nothing prints at 2499 ms and exactly one job starts at 2500 ms.
        WebPage.idleFor(2499);
        assertTrue(printService.jobs.isEmpty());
        WebPage.idleFor(1);
        assertEquals(1, printService.jobs.size());
    }

    @Test
    public void missingOrBlankHtmlIsRejectedWithoutAHelperWebView() throws Exception {
        int children = content.getChildCount();
        WebPage.call(activity, "printA4", new JSONObject());
        assertTrue(WebPage.answer(activity).contains("missing html"));
        // Html that is only whitespace counts as missing.
        WebPage.call(activity, "printA4", new JSONObject().put("html", "  "));
        assertTrue(WebPage.answer(activity).contains("missing html"));
        // A rejected call adds no child to the content view.
        assertEquals(children, content.getChildCount());
        assertNull(WebPage.helper(activity));
    }

    @Test
    public void aSecondCallReplacesTheFirstHelperWebView() throws Exception {
        WebPage.call(activity, "printA4", new JSONObject().put("html", "<p>1</p>"));
        WebView first = WebPage.helper(activity);
        int children = content.getChildCount();
        WebPage.call(activity, "printA4", new JSONObject().put("html", "<p>2</p>"));
        assertNotSame(first, WebPage.helper(activity));
        // The first helper is detached, and the new one takes its place, so the content view's
        // child count stays the same.
        assertNull(first.getParent());
        assertEquals(children, content.getChildCount());
        assertSame(content, WebPage.helper(activity).getParent());
    }
}
