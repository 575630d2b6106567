// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc): takes the document's bytes
// through the Configurator chain, counts its pages from the "/Type /Page" objects (0 when they sit
// in compressed object streams) and draws plainly a white page with the page number and count;
// it does not render PDF content; not the real library.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint paint = new Paint();
    private boolean bestQuality, fitWidth, swipeHorizontal;
    private int pageCount, currentPage, spacing;
    private byte[] document;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * This only switches bitmap filtering on the paint. The real setting chooses the bitmap format
     * that pages are rendered into.
     */
    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    public void fitToWidth() {
        fitWidth = true;
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (document == null)
            return;
        float margin = spacing + 8 * getResources().getDisplayMetrics().density;
        float width = fitWidth ? getWidth() - 2 * margin : Math.min(getWidth(), getHeight() / 1.414f) - 2 * margin;
        float left = (getWidth() - width) / 2, height = Math.min(width * 1.414f, getHeight() - 2 * margin);
        paint.setFilterBitmap(bestQuality);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, margin, left + width, margin + height, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        String label = "PDF " + (pageCount > 0 ? (currentPage + 1) + "/" + pageCount : "") + (swipeHorizontal ? " \u2194" : " \u2195");
        canvas.drawText(label, getWidth() / 2f, margin + height / 2, paint);
    }

    public class Configurator {
        private final byte[] bytes;
        private boolean enableSwipe = true, swipeHorizontal, enableDoubletap = true, annotationRendering, antialiasing = true;
        private int defaultPage, spacing;
        private String password;
        private ScrollHandle scrollHandle;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        /**
         * The password is only stored and never read. The real library passes it on when opening
         * an encrypted document.
         */
        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /** Takes the bytes, counts the pages and redraws. */
        public void load() {
            // Loading runs at once on the calling thread and accepts any bytes, unlike the real
            // library, which decodes on a background thread and reports success or a bad file
            // through load and error callbacks.
            document = bytes;
            Matcher pages = PAGE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
            int count = 0;
            while (pages.find())
                count++;
            pageCount = count;
            currentPage = Math.max(0, Math.min(defaultPage, count - 1));
            PDFView.this.swipeHorizontal = swipeHorizontal;
            PDFView.this.spacing = spacing;
            paint.setAntiAlias(antialiasing);
            invalidate();
        }
    }
}
