/*
 * Tests the views that show engine drawing or web content in window 3, namely web and report
 * views, the form editor's gestures and the paint view, plus the drawing calls aimed at the
 * current canvas. Touches are built as raw multi-pointer MotionEvents and dispatched to the views.
 * Drawing is read back pixel by pixel from 200 by 200 ARGB bitmaps, and engine traffic is checked
 * in the call log. The form editor's ctm matrix shows the pinch scale.
 */
package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class DrawingTest extends EngineTestBase {
    private ViewGroup content;
    private long downTime;

    @Before
    public void openWindow() {
        pressContinue();
        content = window(3);
    }

    /** A touch with one pointer per x, y pair. */
    private void touch(View v, int action, float... xy) {
        // Each x, y pair is one pointer, and pointer i takes id i; an odd trailing value is
        // ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Each ACTION_DOWN advances downTime by 1000, so every gesture gets its own down time, and
        // each event time is that down time + 10.
        if (action == MotionEvent.ACTION_DOWN) downTime = downTime + 1000;
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 10, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * These put pointer index 1 into the action, for the second finger going down or up.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private Bitmap canvasBitmap() {
        // A fresh transparent bitmap, so any pixel with alpha shows drawing.
        return Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void webViewLoadsDataAndUrlsAndTheJavascriptInterfaceReachesTheEngine() throws Exception {
        // Negative width and height fill the parent, with their magnitudes as margins: -5 gives
        // rightMargin 5 and -8 gives bottomMargin 8.
        a.CreateWebView(3, 0, 7, 10, 20, -5, -8);
        WebView web = content.findViewById(10007);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(5, lp.rightMargin);
        assertEquals(8, lp.bottomMargin);
        assertEquals(20, lp.topMargin);

        // Page data loads with the asset folder as base URL, JavaScript enabled and a bridge
        // interface added.
        a.SetWebPageData(3, 0, 7, "<p>Hi</p>");
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/", shadow.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>Hi</p>", shadow.getLastLoadDataWithBaseURL().data);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        Object js = shadow.getJavascriptInterface("RenneVo");
        // The bridge methods are called by reflection as a page would; callHal's message puts the
        // window number last, repDbl's puts it first, and trace passes its text unchanged.
        Method callHal = js.getClass().getMethod("callHal", String.class, String.class);
        callHal.setAccessible(true);
        callHal.invoke(js, "Recalc", "a=1");
        assertTrue(sent("AppJniJavascriptCallHal Recalc a=1 3"));
        Method repDbl = js.getClass().getMethod("repDbl", String.class, String.class, String.class);
        repDbl.setAccessible(true);
        repDbl.invoke(js, "IVVc", "42", "Invoice");
        assertTrue(sent("AppJniRepDbl 3 IVVc 42 Invoice"));
        Method trace = js.getClass().getMethod("trace", String.class);
        trace.setAccessible(true);
        trace.invoke(js, "page ready");
        assertTrue(sent("page ready"));

        // about:blank is not loaded through loadUrl, while a real address is.
        a.SetWebPageURL(3, 0, 7, "about:blank");
        assertNull(shadow.getLastLoadedUrl());
        a.SetWebPageURL(3, 0, 7, "http://localhost/start");
        assertEquals("http://localhost/start", shadow.getLastLoadedUrl());
        // a page from the web gets no bridge to the engine
        assertNull(shadow.getJavascriptInterface("RenneVo"));

        // When the engine says window 3 is of the named class, a finished page sends a window
        // title.
        answer("AppJniWindowIsNamedClass 3 WebPageClass", "true");
        shadow.getWebViewClient().onPageFinished(web, "http://localhost/start");
        assertTrue(engineCalls().stream().anyMatch(l -> l.startsWith("AppJniSetWindowTitleString 3")));
        // with no redirect, nothing more is loaded
        assertEquals("http://localhost/start", shadow.getLastLoadedUrl());
    }

    @Test
    public void reportViewWrapsTheReportInItsPage() {
        a.CreateReportView(3, 0, 8, 0, 0, -1, -1);
        WebView report = content.findViewById(10008);
        // SetReportViewData takes only the window number and wraps the report HTML in a
        // k4HansaReport div inside its page, which keeps the bridge.
        a.SetReportViewData(3, "<table>rows</table>");
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(report).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<div class=\"k4HansaReport\"><table>rows</table></div>"));
        assertTrue(shadowOf(report).getJavascriptInterface("RenneVo") != null);
    }

    @Test
    public void formEditorTapsPansPinchesAndPaints() {
        a.CreateFormEditorView(3, 0, 9, 0, 0, 300, 400);
        HansaActivity.FormEditor editor = content.findViewById(10009);

        // A down and up at one point with no move is a one-finger tap, sent with its coordinates.
        touch(editor, MotionEvent.ACTION_DOWN, 40, 60);
        touch(editor, MotionEvent.ACTION_UP, 40, 60);
        assertTrue(sent("AppJniDocTap1 3 40 60"));

        // Two fingers going down and up without moving count as exactly one two-finger tap.
        touch(editor, MotionEvent.ACTION_DOWN, 10, 10);
        touch(editor, SECOND_DOWN, 10, 10, 50, 50);
        touch(editor, SECOND_UP, 10, 10, 50, 50);
        touch(editor, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(1, count("AppJniDocTap2 3"));

        // The pan begins at the first move and sends that point, 110 100; later moves send DocPan1
        // and the up sends DocEndPan1, in that order.
        touch(editor, MotionEvent.ACTION_DOWN, 100, 100);
        touch(editor, MotionEvent.ACTION_MOVE, 110, 100);
        touch(editor, MotionEvent.ACTION_MOVE, 120, 100);
        touch(editor, MotionEvent.ACTION_UP, 120, 100);
        int begin = engineCalls().indexOf("AppJniDocBeginPan1 3 110 100 1");
        assertTrue(begin >= 0);
        assertTrue(engineCalls().indexOf("AppJniDocPan1 3 120 100") > begin);
        assertTrue(engineCalls().lastIndexOf("AppJniDocEndPan1 3") > begin);

        // a spread below the threshold leaves the scale alone
        touch(editor, MotionEvent.ACTION_DOWN, 100, 100);
        // The fingers start about 141 apart, and 95 and 205 stretch that to about 156, a ratio
        // near 1.1, so m[0], the x scale, stays 1.
        touch(editor, SECOND_DOWN, 100, 100, 200, 200);
        touch(editor, MotionEvent.ACTION_MOVE, 95, 95, 205, 205);
        float[] m = new float[9];
        editor.ctm.getValues(m);
        assertEquals(1f, m[0], 0f);
        // A spread to 50 and 250 is about 283 apart, twice the start, and the scale becomes 2.
        touch(editor, MotionEvent.ACTION_MOVE, 50, 50, 250, 250);
        touch(editor, SECOND_UP, 50, 50, 250, 250);
        touch(editor, MotionEvent.ACTION_UP, 50, 50);
        editor.ctm.getValues(m);
        assertEquals(2f, m[0], 0f);

        // The tap is mapped back through the transform; doubling about the midpoint 150 gives (60
        // + 150) / 2 = 105 on each axis.
        touch(editor, MotionEvent.ACTION_DOWN, 60, 60);
        touch(editor, MotionEvent.ACTION_UP, 60, 60);
        assertTrue(sent("AppJniDocTap1 3 105 105"));

        // Drawing the editor asks the engine to paint all and leaves the painting state off
        // afterwards.
        editor.draw(new Canvas(canvasBitmap()));
        assertTrue(sent("AppJniPaintAll 3"));
        assertFalse(a.IsPainting());
    }

    @Test
    public void paintViewAsksTheEngineDrawsItsPictureAndSendsTouches() {
        a.StartPainting(3);
        // A second StartPainting adds no second paint view.
        a.StartPainting(3);
        View paint = content.findViewById(60000);
        assertEquals(1, content.getChildCount());
        paint.layout(0, 0, 200, 200);

        answer("AppJniUpdateNeeded 3", "true");
        paint.draw(new Canvas(canvasBitmap()));
        assertTrue(sent("AppJniPaintAll 3"));

        // the engine paints into the buffer; a repaint with no update shows the buffer
        a.setCurCanvas(new Canvas(canvasBitmap()), true, true);
        // Colour channels run from 0 to 0xffff, so 0xffff, 0, 0 is full red.
        a.FillM4Rect(0, 0, 50, 50, 0xffff, 0, 0, false);
        a.setCurCanvas(null, false, true);
        // With no update needed, the view shows the buffered red rect without PaintAll, so
        // PaintAll stays at 1 while UpdateNeeded was asked twice.
        answer("AppJniUpdateNeeded 3", "false");
        Bitmap screen = canvasBitmap();
        paint.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(20, 20));
        assertEquals(1, count("AppJniPaintAll 3"));
        assertEquals(2, count("AppJniUpdateNeeded 3"));

        // The down is sent at once; the up is posted, so it reaches the engine only once
        // deferPosts lets posts run.
        touch(paint, MotionEvent.ACTION_DOWN, 5, 6);
        assertTrue(sent("AppJniOnTouch 3 5 6 0 false"));
        deferPosts(() -> {
            touch(paint, MotionEvent.ACTION_UP, 5, 6);
            assertFalse(sent("AppJniOnTouch 3 5 6 1 false"));
        });
        assertTrue(sent("AppJniOnTouch 3 5 6 1 false"));

        window(4);
        a.CreateControlList(4, 0, false);
        // A window that holds a control list gets no paint view.
        a.StartPainting(4);
        assertNull(a.GetLayout(4, 0).findViewById(60000));
    }

    @Test
    public void drawingCallsDrawOnTheCurrentCanvasOnly() {
        Bitmap bm = canvasBitmap();
        // With no current canvas these calls draw nothing and IsPainting is false.
        a.MoveM4To(0, 0);
        a.FillM4Rect(0, 0, 200, 200, 0xffff, 0, 0, false);
        assertFalse(a.IsPainting());
        assertEquals(0, bm.getPixel(100, 100));

        a.setCurCanvas(new Canvas(bm), true, false);
        assertTrue(a.IsPainting());
        // The fill covers 60..90 across and 0..10 down: (75,5) takes the fill colour while (75,15)
        // stays clear.
        a.OSM4FillBgRect(3, 60, 0, 90, 10);
        assertEquals(0xffe7eff7, bm.getPixel(75, 5));
        assertEquals(0, bm.getPixel(75, 15));
        a.PenM4Pat(0xffff, 0, 0);
        a.MoveM4To(10, 10);
        a.LineM4To(10, 100);
        // Only the RGB bits of the line pixel are compared.
        assertEquals(0xff0000, bm.getPixel(10, 50) & 0xffffff);
        a.FillM4Rect(20, 20, 40, 40, 0, 0, 0xffff, false);
        assertEquals(Color.BLUE, bm.getPixel(30, 30));
        a.PenM4Color(0xffff, 0, 0xffff, 0);
        a.MarkM4Rect(20, 50, 40, 70, 0, 0, 0xffff, true);
        assertEquals(Color.GREEN, bm.getPixel(30, 60));
        // DrawM4Rect only outlines: the edge pixel (50,70) is inked and the inside (70,70) is not.
        a.DrawM4Rect(50, 50, 90, 90);
        assertEquals(0x00ff00, bm.getPixel(50, 70) & 0xffffff);
        assertEquals(0, bm.getPixel(70, 70));

        a.SetTextColor(0, 0, 0xffff);
        // The last argument places the text: with 1 all ink lies left of x = 150, with -1 it
        // spreads to both sides.
        a.DrawM4LabelString(3, 150, 150, "WWW", 1);
        assertTrue(inked(bm, 110, 149, 120, 160));
        assertFalse(inked(bm, 151, 199, 120, 160));
        a.DrawM4IconString(3, 150, 190, "WWW", -1, 0xffff, 0, 0);
        assertTrue(inked(bm, 151, 199, 170, 199));
        assertTrue(inked(bm, 101, 149, 170, 199));

        // DrawM4Pix3 returns true and puts bitmap 500's first-pixel colour at (160,20).
        assertTrue(a.DrawM4Pix3(3, 500, 150, 10));
        assertEquals(HansaActivity.AppJniGetBitmap(500, Bitmap.Config.ARGB_8888).getPixel(0, 0), bm.getPixel(160, 20));

        a.setCurCanvas(new Canvas(canvasBitmap()), true, true);
        a.FillM4Rect(0, 0, 10, 10, 0, 0xffff, 0, false);
        Bitmap copy = canvasBitmap();
        // DrawOnCanvas copies what was drawn to the current canvas onto another one, so the green
        // rect shows at (5,5).
        a.DrawOnCanvas(new Canvas(copy));
        assertEquals(Color.GREEN, copy.getPixel(5, 5));
        a.setCurCanvas(null, false, false);
        assertFalse(a.IsPainting());
    }

    @Test
    public void drawingCallsScaleWithTheDensity() {
        // At xhdpi the density is 2, so the rect 10..40 covers 20..80 in pixels and includes
        // (75,75), which the unscaled rect would miss.
        RuntimeEnvironment.setQualifiers("xhdpi");
        Bitmap bm = canvasBitmap();
        a.setCurCanvas(new Canvas(bm), true, false);
        a.FillM4Rect(10, 10, 40, 40, 0xffff, 0, 0, false);
        assertEquals(Color.RED, bm.getPixel(75, 75));
        // The picture at 60,60 lands from 120 onward and leaves the red at (75,75) intact.
        assertTrue(a.DrawM4Pix3(3, 500, 60, 60));
        assertEquals(HansaActivity.AppJniGetBitmap(500, Bitmap.Config.ARGB_8888).getPixel(0, 0), bm.getPixel(125, 125));
        assertEquals(Color.RED, bm.getPixel(75, 75));
    }

    /**
     * Returns true at the first pixel with non-zero alpha inside the inclusive box.
     */
    private static boolean inked(Bitmap bm, int x0, int x1, int y0, int y1) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                if (Color.alpha(bm.getPixel(x, y)) != 0) return true;
        return false;
    }

    @Test
    public void stringSizeUsesNinePointForTheListedFonts() {
        int[] w = new int[1], h = new int[1], w9 = new int[1], h9 = new int[1];
        a.GetStringSize("Hello", 1, 9, w9, h9);
        assertTrue(w9[0] > 0 && h9[0] > 0);
        // Font 2 at size 20 measures the same as font 1 at 9, so font 2 is measured at nine
        // points, while font 1 at 20 is wider.
        a.GetStringSize("Hello", 2, 20, w, h);
        assertEquals(w9[0], w[0]);
        assertEquals(h9[0], h[0]);
        a.GetStringSize("Hello", 1, 20, w, h);
        assertTrue(w[0] > w9[0]);
        // An empty string is 0 wide but still gets a height other than -1.
        a.GetStringSize("", 2, 9, w, h);
        assertEquals(0, w[0]);
        assertNotEquals(-1, h[0]);
    }
}
