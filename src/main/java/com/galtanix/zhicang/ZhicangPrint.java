package com.galtanix.zhicang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

/**
 * Native "zhicang" print plugin: prints A4 documents through the system
 * PrintDocumentAdapter and exports receipts as PNG images.
 */
@CapacitorPlugin(name = "ZhicangPrint")
public class ZhicangPrint extends Plugin {

    /**
     * Receive print A4 request from the web side and start system printing.
     */
    @PluginMethod
    public void printA4(final PluginCall call) {
        final String html = call.getString("html");
        if (html == null || html.trim().isEmpty()) {
            call.reject("missing html");
            return;
        }
        final String css = call.getString("css", "");
        Log.i(TAG, "printA4 called, htmlLen=" + html.length() + ", cssLen=" + css.length());
        // WebView must be created and driven on the UI thread; parameters are checked first so a
        // rejection touches no views.
        getActivity().runOnUiThread(() -> printA4OnUiThread(call, html, css));
    }

    private void printA4OnUiThread(PluginCall call, String rawHtml, String rawCss) {
        final View contentView = getActivity().findViewById(android.R.id.content);
        if (contentView == null) {
            call.reject("no view anchor");
            return;
        }
        // Only one helper WebView exists at a time; this replaces whichever view the previous
        // print or export call created.
        destroyPreviousWebView();
        // Mount WebView into content tree.
        final WebView wv = new WebView(getActivity());
        printWebView = wv;
        wv.setVisibility(View.INVISIBLE); // occupies layout, invisible
        ((ViewGroup) contentView).addView(wv, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final String html = wrapA4(rawHtml, rawCss);
        final AtomicBoolean fired = new AtomicBoolean(false);
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable doPrint = () -> {
            // onPageFinished, onReceivedError and the 2.5 s fallback all post doPrint, and
            // onPageFinished can fire more than once; only the first run prints.
            if (!fired.compareAndSet(false, true)) {
                return;
            }
            startSystemPrint(wv, call);
        };

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Single shot print after layout queued.
                handler.postDelayed(doPrint, 400);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                handler.postDelayed(doPrint, 400);
            }
        });
        wv.getSettings().setJavaScriptEnabled(false);
        // baseURL uses the local app URL so the document shares the app's origin.
        wv.loadDataWithBaseURL(getBridge().getLocalUrl(), html, "text/html", "UTF-8", null);

        // Fallback: 2.5s without onPageFinished still kicks off print.
        handler.postDelayed(doPrint, 2500);
        // Resolves as soon as loading starts, before the print dialog appears; later print errors
        // are only logged.
        call.resolve();
    }

    /**
     * Render an HTML fragment/document to a PNG image sized in millimetres
     * (thermal print paper), then hand the PNG to the system chooser so
     * the user can pick a printer app to print it.
     */
    @PluginMethod
    public void exportImage(final PluginCall call) {
        final String html = call.getString("html");
        if (html == null || html.trim().isEmpty()) {
            call.reject("missing html");
            return;
        }
        final String css = call.getString("css", "");
        // Receipt paper width in millimetres (57/58mm -> 58, 80mm -> 80).
        int widthMm = call.getInt("widthMm", 80);
        // Width is clamped to 40–210 mm; 30 becomes 40 (320 px) and 300 becomes 210 (1680 px).
        if (widthMm < 40) widthMm = 40;       // guard against absurd values
        if (widthMm > 210) widthMm = 210;
        final String fileName = call.getString("fileName", "zhicang-print.png");
        // CSS-pixel width for measurement/layout; the final PNG is a Bitmap of
        // this width written with an explicit pHYs chunk.
        final int widthPx = widthMm * PX_PER_MM;
        Log.i(TAG, "exportImage called, htmlLen=" + html.length()
                + ", cssLen=" + css.length() + ", widthMm=" + widthMm + ", fileName=" + fileName);
        getActivity().runOnUiThread(() -> exportImageOnUiThread(call, html, css, widthPx, fileName));
    }

    private void exportImageOnUiThread(PluginCall call, String rawHtml, String rawCss, int widthPx, String fileName) {
        final View contentView = getActivity().findViewById(android.R.id.content);
        if (contentView == null) {
            call.reject("no view anchor");
            return;
        }
        destroyPreviousWebView();

        // The WebView gets an explicit device-pixel width so the content is
        // laid out at the receipt width.
        final float density = getActivity().getResources().getDisplayMetrics().density;
        // widthPx is CSS pixels; convert to device pixels for the layout width.
        final int layoutWidthPx = Math.round(widthPx * density);

        // Host WebView with bounded width and a height of 1px; near-transparent
        // (not invisible) so it still paints.
        final WebView wv = new WebView(getActivity());
        // The 1 px height keeps the view from covering the screen; the real height is measured
        // later.
        printWebView = wv;
        wv.setAlpha(0.01f); // pixels exist (unlike gone), visually unnoticeable
        ((ViewGroup) contentView).addView(wv, new ViewGroup.LayoutParams(
                layoutWidthPx, 1));

        final Handler handler = new Handler(Looper.getMainLooper());
        final AtomicBoolean rendered = new AtomicBoolean(false);
        final Runnable doRender = () -> {
            if (!rendered.compareAndSet(false, true)) return;
            measureHeightAndExport(wv, call, handler, widthPx, layoutWidthPx, density, fileName);
        };

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                handler.postDelayed(doRender, 120);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                handler.postDelayed(doRender, 120);
            }
        });
        // JS on: needed for the height/animation-frame polling.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(false);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        wv.setBackgroundColor(Color.WHITE);
        wv.loadDataWithBaseURL(getBridge().getLocalUrl(), wrapImage(rawHtml, rawCss, widthPx), "text/html", "UTF-8", null);
        // Absolute safety net.
        handler.postDelayed(doRender, 3000);
        // resolve happens inside shareImage after the write succeeds.
    }

    /**
     * Measure the WebView at the target width, start a requestAnimationFrame
     * counter, then poll document height until it is stable.
     */
    private void measureHeightAndExport(WebView wv, PluginCall call, Handler handler, int widthPx, int layoutWidthPx, float density, String fileName) {
        // exportImage never passes less than 320 px, so from there the 120 px floor never applies.
        final int cssWidth = Math.max(120, widthPx);

        // measure/layout WebView before JS so it paints at the right size
        wv.measure(
                View.MeasureSpec.makeMeasureSpec(layoutWidthPx, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Height is forced to at least 1 px because the measured height can be 0 before content
        // arrives.
        wv.layout(0, 0, layoutWidthPx, Math.max(1, wv.getMeasuredHeight()));

        // rAF pump: counts animation frames in window.__zcRaf, read by the polling JS below.
        try {
            // If this script fails, __zcRaf stays undefined and the poll reads 0 frames.
            wv.evaluateJavascript(
                "window.__zcRaf=0;(function l(){requestAnimationFrame(function(){window.__zcRaf++;l();});})();",
                null);
        } catch (Exception ignore) {}

        // State starts at {0, -1}: a first raf of 0 counts as moved, but no height can equal the
        // initial 0, so at least two polls run before drawing.
        pollReady(wv, call, handler, cssWidth, layoutWidthPx, density, fileName, 0, new int[]{0, -1});
    }

    /** Poll document height + rAF ticks until both: two identical heights and at least one extra animation frame tick observed (layout settled). */
    private void pollReady(WebView wv, PluginCall call, Handler handler, int widthPx, int layoutWidthPx, float density, String fileName, int attempt, int[] state) {
        // state[0]=lastHeight, state[1]=lastRaf
        // A newer print or export call has destroyed this view, which would never answer the poll.
        if (wv != printWebView) {
            call.reject("export replaced by a newer call");
            return;
        }
        try {
            String js = "(function(){"
                + "var d=document.documentElement,b=document.body;"
                + "return Math.ceil(Math.max(d?d.scrollHeight:0,b?b.scrollHeight:0,b?b.offsetHeight:0))+'|'+(window.__zcRaf||0);"
                + "})()";
            wv.evaluateJavascript(js, value -> handler.post(() -> {
                int h = 0;
                int raf = 0;
                if (value != null) {
                    // evaluateJavascript returns the result JSON-encoded, e.g. "1234|7" with
                    // quotes; stripping quotes and backslashes leaves 1234|7.
                    String s = value.replaceAll("[\"\\\\]", "");
                    int sep = s.indexOf('|');
                    try { String hs = sep >= 0 ? s.substring(0, sep) : s; h = Integer.parseInt(hs.replaceAll("[^0-9]", "")); } catch (Exception ignore) {}
                    // Without a '|', sep + 1 is 0 and the whole string is parsed here; a failed
                    // parse leaves the value at 0.
                    try { String rs = s.substring(sep + 1); raf = Integer.parseInt(rs.replaceAll("[^0-9]", "")); } catch (Exception ignore) {}
                    // Height is capped at 30000 CSS px; at 640 px wide an ARGB_8888 bitmap is then
                    // 640 × 30000 × 4 bytes, about 77 MB.
                    if (h > 30000) h = 30000;
                }
                // Ready means two consecutive equal non-zero heights and at least one animation
                // frame since the previous poll.
                boolean heightStable = h > 0 && h == state[0];
                boolean rafMoved = raf > state[1];
                if (heightStable && rafMoved) {
                    drawAndShare(wv, call, widthPx, h, density, fileName, handler, 0);
                    return;
                }
                state[0] = h;
                state[1] = raf;
                // Attempts 0 to 40 give up to 41 polls about 120 ms apart (roughly 5 s); after
                // that a known height is drawn anyway, otherwise the call is rejected.
                if (attempt < 40) {
                    handler.postDelayed(() -> pollReady(wv, call, handler, widthPx, layoutWidthPx, density, fileName, attempt + 1, state), 120);
                } else if (h > 0) {
                    Log.w(TAG, "pollReady timeout, draw anyway h=" + h);
                    drawAndShare(wv, call, widthPx, h, density, fileName, handler, 0);
                } else {
                    // The call's own helper WebView is removed before rejecting, as on every
                    // failure path; a newer call's view is left alone.
                    if (printWebView == wv) destroyPreviousWebView();
                    call.reject("export page never became ready");
                }
            }));
        } catch (Exception e) {
            Log.e(TAG, "exportImage poll failed", e);
            destroyPreviousWebView();
            call.reject("poll failed: " + e.getMessage());
        }
    }

    /** Final measure+draw; retries up to 4 times if the bitmap comes out blank. */
    private void drawAndShare(WebView wv, PluginCall call, int widthPx, int heightPx, float density, String fileName, Handler handler, int renderAttempt) {
        Bitmap bitmap = null;
        boolean retrying = false;
        try {
            // Software layer so the WebView renders through Canvas.draw.
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // WebView layout in device pixels, then scale the canvas down so the
            // rendered content maps into the CSS-pixel bitmap.
            wv.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.round(widthPx * density), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.round(heightPx * density), View.MeasureSpec.EXACTLY));
            wv.layout(0, 0, Math.round(widthPx * density), Math.round(heightPx * density));
            // The bitmap stays in CSS pixels, so its width equals widthMm × 8 and matches the pHYs
            // density.
            bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            // White fill keeps unpainted areas opaque; isBlank counts a fully transparent sample
            // as content.
            c.drawColor(Color.WHITE);
            float scale = 1f / density;
            // Scaling by 1/density maps the device-pixel drawing back onto the CSS-pixel bitmap.
            c.scale(scale, scale);
            wv.draw(c);

            // Cheap blank check: no non-white pixels? retry or fail.
            if (isBlank(bitmap)) {
                Log.w(TAG, "drawAndShare blank at attempt " + renderAttempt + " (" + widthPx + "x" + heightPx + ")");
                // Attempts 0 to 4 give five draws 300 ms apart before rejecting.
                if (renderAttempt < 4) {
                    // Tells the finally block not to destroy the WebView the retry still needs.
                    retrying = true;
                    handler.postDelayed(() -> drawAndShare(wv, call, widthPx, heightPx, density, fileName, handler, renderAttempt + 1), 300);
                } else {
                    call.reject("exported image is blank");
                }
                return;
            }

            shareImage(bitmap, widthPx, heightPx, fileName, call);
        } catch (Exception e) {
            Log.e(TAG, "exportImage failed", e);
            call.reject("export failed: " + e.getMessage());
        } finally {
            // The bitmap is recycled on every path; shareImage has already written it to disk, and
            // each retry allocates a new one.
            if (bitmap != null) bitmap.recycle();
            // Keep the WebView alive while a retry is pending, and leave a newer call's view alone.
            if (!retrying && printWebView == wv) destroyPreviousWebView();
        }
    }

    /**
     * Grid-sample the bitmap (about 24 columns by 40 rows) instead of scanning
     * every pixel. Any transparent or non-white sample counts as content.
     */
    private static boolean isBlank(Bitmap bmp) {
        final int w = bmp.getWidth();
        final int h = bmp.getHeight();
        // About 24 × 40 samples: a 640 × 2000 bitmap steps by 26 and 50 px, giving 25 columns by
        // 40 rows; tiny bitmaps step by 1.
        final int stepX = Math.max(1, w / 24);
        final int stepY = Math.max(1, h / 40);
        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                int color = bmp.getPixel(x, y);
                int a = (color >> 24) & 0xFF;
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8)  & 0xFF;
                int b = color         & 0xFF;
                // Any channel below 240 counts as content, so very light grey still reads as
                // blank.
                if (a == 0 || r < 240 || g < 240 || b < 240) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Write PNG with a `pHYs` chunk (pixels per metre): widthPx was built as
     * widthMm*PX_PER_MM, so px-per-mm is fixed and the printer can map the
     * drawing width to the paper width. Any existing pHYs chunk is dropped.
     */
    private void writePngWithPhysicalSize(Bitmap bmp, File out) throws Exception {
        // PX_PER_MM=8 -> 8000 px/m = 203.2 dpi
        final int pixelsPerMetre = 8000;

        ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
        if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
            throw new IllegalStateException("png compress failed");
        }
        byte[] png = baos.toByteArray();
        // PNG: 8-byte signature + chunk(s). Insert pHYs right before the
        // first IDAT chunk (walk chunk headers after the signature).
        if (png.length < 8) throw new IllegalStateException("png too short");

        ByteArrayOutputStream bos = new ByteArrayOutputStream(png.length + 64);
        bos.write(png, 0, 8); // signature
        boolean inserted = false;
        byte[] physChunk = physChunkBytes(pixelsPerMetre);
        int pos = 8;
        // Each chunk is a 4-byte length, 4-byte type, data and 4-byte CRC, so 12 + len bytes in
        // total.
        while (pos + 12 <= png.length) {
            int len = bigEndianInt(png, pos);
            int typePos = pos + 4;
            String type = new String(png, typePos, 4, "US-ASCII");
            int chunkTotal = 12 + len;
            if (pos + chunkTotal > png.length) break;

            // Insert once right before the first IDAT.
            if (!inserted && "IDAT".equals(type)) {
                bos.write(physChunk);
                inserted = true;
            } else if ("pHYs".equals(type)) {
                // The original PNG might carry its own pHYs; do not stack.
                pos += chunkTotal;
                continue;
            }

            bos.write(png, pos, chunkTotal);
            if ("IEND".equals(type)) {
                pos += chunkTotal;
                break;
            }
            pos += chunkTotal;
        }
        try (FileOutputStream fos = new FileOutputStream(out)) {
            if (!inserted) {
                Log.w(TAG, "writePngWithPhysicalSize: 未找到 IDAT，pHYs 追加尾部");
                // append the chunk data after the signature again
                bos.write(png, 8, png.length - 8);
                fos.write(bos.toByteArray());
            } else {
                bos.writeTo(fos);
            }
        }
    }

    /** Build a pHYs chunk bytes, CRC includes chunk type */
    private static byte[] physChunkBytes(int pixelsPerMetre) {
        byte[] chunk = new byte[21]; // 4+4+9+4
        writeInt(chunk, 0, 9);
        chunk[4] = 'p'; chunk[5] = 'H'; chunk[6] = 'Y'; chunk[7] = 's';
        writeInt(chunk, 8, pixelsPerMetre);
        writeInt(chunk, 12, pixelsPerMetre);
        chunk[16] = 1; // metre
        CRC32 crc = new CRC32();
        // CRC covers type plus data (4 + 9 = 13 bytes) but not the length field.
        crc.update(chunk, 4, 13);
        writeInt(chunk, 17, (int) crc.getValue());
        return chunk;
    }

    private static void writeInt(byte[] dst, int off, int v) {
        dst[off]     = (byte) (v >>> 24);
        dst[off + 1] = (byte) (v >>> 16);
        dst[off + 2] = (byte) (v >>> 8);
        dst[off + 3] = (byte) v;
    }

    private static int bigEndianInt(byte[] src, int pos) {
        return ((src[pos] & 0xFF) << 24)
                | ((src[pos + 1] & 0xFF) << 16)
                | ((src[pos + 2] & 0xFF) << 8)
                | (src[pos + 3] & 0xFF);
    }

    /**
     * Encode the bitmap to PNG (with pHYs), FileProvider-share with ACTION_VIEW chooser.
     */
    private void shareImage(Bitmap bmp, int widthPx, int heightPx,
                            String fileName, PluginCall call) throws Exception {
        // safeName keeps the file inside the cache directory; the same name overwrites the
        // previous export.
        File cachePath = new File(getActivity().getCacheDir(), safeName(fileName));
        writePngWithPhysicalSize(bmp, cachePath);
        Log.i(TAG, "exportImage ok " + cachePath.getName()
                + " " + widthPx + "x" + heightPx + " " + cachePath.length()
                + "B @203dpi = " + (widthPx / PX_PER_MM) + "mm");

        // getUriForFile throws unless this authority matches a declared FileProvider whose paths
        // include the cache directory.
        Uri uri = FileProvider.getUriForFile(getActivity(),
                getActivity().getPackageName() + ".fileprovider", cachePath);
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, "image/png");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(view, "选择打印应用");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(chooser);
        // Resolving means the chooser was started, not that anything printed.
        call.resolve();
    }

    private static String safeName(String name) {
        // Every character outside A–Z, a–z, 0–9, '.', '_' and '-' becomes '-', so '收据 1.png' turns
        // into '---1.png' and '/' cannot leave the directory.
        String n = name.replaceAll("[^A-Za-z0-9._-]", "-");
        // Empty or dot-leading names such as '.png' or '..' fall back to the default.
        if (n.isEmpty() || n.startsWith(".")) n = "zhicang-print.png";
        if (!n.endsWith(".png")) n = n + ".png";
        return n;
    }

    /**
     * Wrap the raw receipt markup for image export.
     */
    private static String wrapImage(String rawHtml, String rawCss, int widthPx) {
        // Viewport width equals widthPx so one CSS px maps to one bitmap px; caller CSS comes
        // first, so the fixed body rules win over caller rules of equal specificity.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=" + widthPx
                + ", initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">"
                + "<style>" + (rawCss == null ? "" : rawCss) + "</style>"
                + "<style>"
                + "html,body{margin:0;padding:0;background:#ffffff;"
                + "color:#111;-webkit-print-color-adjust:exact;print-color-adjust:exact;}"
                + "body{width:" + widthPx + "px;}*{box-sizing:border-box;}"
                + "</style>"
                + "</head><body>" + rawHtml + "</body></html>";
    }

    private WebView printWebView;

    private void startSystemPrint(WebView wv, PluginCall call) {
        try {
            PrintDocumentAdapter adapter = wv.createPrintDocumentAdapter("zhicang-doc");
            PrintManager pm = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
            // MediaSize.ISO_A4 = 210x297mm at 300dpi, no margins
            PrintAttributes attrs = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("zhicang", "zhicang", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();
            pm.print("智仓单据", adapter, attrs);
        } catch (Exception e) {
            // The call was already resolved, so a print failure can only be logged.
            Log.e(TAG, "printA4 failed", e);
        }
    }

    /**
     * The field is cleared before teardown so the same view is never torn down twice; removal or
     * destroy errors are ignored.
     */
    private void destroyPreviousWebView() {
        WebView wv = printWebView;
        if (wv != null) {
            printWebView = null;
            try {
                ((ViewGroup) wv.getParent()).removeView(wv);
                wv.destroy();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Wrap the raw markup into an A4 portrait document:
     *  - @page { size: A4 portrait; margin: 12mm; }
     *  - caller CSS is appended after the default styles
     */
    private static String wrapA4(String rawHtml, String rawCss) {
        // Here caller CSS comes after the defaults and overrides them, except the !important
        // display on #printRoot.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<style>"
                + "@page { size: A4 portrait; margin: 12mm; }"
                + "html,body{margin:0;padding:0;background:#ffffff;color:#111;"
                + "-webkit-print-color-adjust:exact;print-color-adjust:exact;"
                + "font-family:sans-serif;font-size:12pt;}"
                + "#printRoot{display:block!important;}"
                + "table{border-collapse:collapse;width:100%;}"
                + "td,th{border:1px solid #999;padding:2mm 3mm;}"
                + "*{box-sizing:border-box;}"
                + "</style>"
                + "<style>" + (rawCss == null ? "" : rawCss) + "</style>"
                + "</head><body><div id=\"printRoot\">" + rawHtml + "</div></body></html>";
    }

    private static final String TAG = "ZhicangPrint";

    /** Receipt CSS pixels per millimetre; shared by WebView layout & PNG physical size. */
    private static final int PX_PER_MM = 8; // 80mm -> 640px, 58mm -> 464px
}
