/*
 * Pages through a single attachment. Each entry of the attachment's image list becomes a page,
 * shown either as a zoomable bitmap or as PDF bytes. When there is no image list, the attachment's
 * HTML becomes one page in a WebView. getItemCount and onBindViewHolder use the same precedence,
 * so the page count and the bound content agree. Every page holder carries all three viewers, and
 * binding shows one and hides the others. Callers set document and the two visibility flags, then
 * notify the adapter.
 */
package app.ui.detail;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.chrisbanes.photoview.PhotoView;

import dk.garnonor.navidocmileage.R;

import java.util.Objects;

import app.expense.form.AttachmentInfo;

public class DocumentPagerAdapter extends RecyclerView.Adapter<DocumentPagerAdapter.DocumentHolder> {
    /**
     * The attachment being paged; while it is null the adapter has no pages.
     */
    public AttachmentInfo document;
    public final Activity activity;
    /**
     * Re-applied on every bind, so it can both hide and show the link checkbox.
     */
    public boolean showLinkCheckbox = true;
    /**
     * Read only to hide the delete button; a true value leaves the button's current visibility as
     * it is.
     */
    public boolean showDeleteButton = true;

    public DocumentPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * imageList is checked before html; with neither there are no pages.
     */
    public int getItemCount() {
        if (document == null) {
            return 0;
        }

        if (document.imageList != null) {
            // A non-null but empty image list gives zero pages even when HTML is present.
            return document.imageList.size();
        } else if (document.html != null && !document.html.isEmpty()) {
            // Non-blank HTML is always exactly one page.
            return 1;
        }
        return 0;
    }

    public void onBindViewHolder(DocumentHolder holder, int position) {
        // Guards against a position left over after the document changed to one with fewer pages.
        if (getItemCount() > position) {
            // As in the count above, an image list wins over HTML.
            if (document.imageList == null && document.html != null && !document.html.isEmpty()) {
                holder.pdfView.setVisibility(View.GONE);
                holder.photoView.setVisibility(View.GONE);
                holder.webView.setVisibility(View.VISIBLE);
                // HTML is a single page, so the counter is fixed at "1/1".
                holder.pageCounter.setText("1/1");

                try {
                    // Loads the HTML string with an empty base URL and empty history URL; any
                    // exception is printed and the WebView keeps whatever it showed before.
                    holder.webView.loadDataWithBaseURL("",
                            document.html, "text/html; charset=UTF-8",
                            "utf-8", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }
            } else if (document.imageList != null) {
                // Holders are recycled, so one that last showed HTML must hide its WebView before
                // showing an image or PDF.
                holder.webView.setVisibility(View.GONE);

                // Each image entry shows as a bitmap if present, else as PDF bytes. An entry with
                // neither shows neither.
                if (document.imageList.get(position).bitmap != null) {
                    // The PDF view is hidden because a recycled holder may have shown a PDF page
                    // before.
                    holder.pdfView.setVisibility(View.GONE);
                    holder.photoView.setVisibility(View.VISIBLE);
                    holder.photoView.setZoomable(true);
                    holder.photoView.setImageBitmap(document.imageList.get(position).bitmap);
                } else if (document.imageList.get(position).bytes != null) {
                    holder.photoView.setVisibility(View.GONE);
                    holder.pdfView.setVisibility(View.VISIBLE);

                    // Quality and fit-to-width are set before the load chain below so they apply
                    // to the first render.
                    holder.pdfView.useBestQuality(true);
                    holder.pdfView.fitToWidth();
                    // load the PDF bytes into the viewer with vertical swiping
                    byte[] bytes = document.imageList.get(position).bytes;
                    // Opens on page 0 with double-tap zoom and antialiasing, and with no
                    // annotations, no password, no scroll handle and no spacing between pages;
                    // load() starts the rendering.
                    holder.pdfView.fromBytes(bytes).enableSwipe(true).swipeHorizontal(false).enableDoubletap(true).defaultPage(0).enableAnnotationRendering(false).password(null).scrollHandle(null).enableAntialiasing(true).spacing(0).load();
                } else {
                    holder.photoView.setVisibility(View.GONE);
                    holder.pdfView.setVisibility(View.GONE);
                }
                // The counter is one-based, so position 0 of three images shows "1/3".
                holder.pageCounter.setText((position + 1) + "/" + getItemCount());
            }
            // The file name belongs to the whole attachment, so every page shows the same name.
            holder.fileNameView.setText(document.fileName);

            if (!showLinkCheckbox) {
                holder.linkCheckbox.setVisibility(View.GONE);
            } else {
                holder.linkCheckbox.setVisibility(View.VISIBLE);
            }

            if (!showDeleteButton) {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflating with the parent and attachToRoot false gives the row layout params from the
     * RecyclerView without adding it; RecyclerView attaches the row itself.
     */
    public DocumentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(activity)
                .inflate(R.layout.doc_fragment_, parent, false);
        return new DocumentHolder(view);
    }

    public class DocumentHolder extends RecyclerView.ViewHolder {
        public TextView pageCounter;
        public PhotoView photoView;
        public PDFView pdfView;
        public TextView fileNameView;
        public ImageView deleteButton;
        public CheckBox linkCheckbox;
        public WebView webView;

        public DocumentHolder(View itemView) {
            super(itemView);
            pageCounter = itemView.findViewById(R.id.total_docs);
            photoView = itemView.findViewById(R.id.doc_image);
            fileNameView = itemView.findViewById(R.id.file_name);
            deleteButton = itemView.findViewById(R.id.image_delete);
            linkCheckbox = itemView.findViewById(R.id.link_image);
            // The photo view starts zoomable and empty until binding gives it a bitmap.
            photoView.setZoomable(true);
            photoView.setImageBitmap(null);
            pdfView = itemView.findViewById(R.id.pdfView);
            webView = itemView.findViewById(R.id.invoice_webview);
            // Starts the WebView at 100 percent scale.
            webView.setInitialScale(100);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true); // allow pinch to zoom
            webSettings.setBuiltInZoomControls(true); // allow zoom controls
            webSettings.setDisplayZoomControls(false); // disable the default zoom controls on the page
            // With a wide viewport the WebView honours the HTML's viewport meta tag, and pinch
            // zoom is enabled above.
            webSettings.setUseWideViewPort(true);
            // No text renders smaller than 18, however small the HTML's own font sizes are.
            webSettings.setMinimumFontSize(18);
            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app; both overrides add nothing beyond the default behaviour.
            WebViewClient client = new WebViewClient() {

                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                public void onPageFinished(WebView view, String url) {
                }
            };
            webView.setWebViewClient(client);
        }
    }
}
