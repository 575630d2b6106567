/*
 * Tests the claim screen of a submitted line and its attachment viewer against the local server.
 * openClaim stores a user's login, fetches the line as the list gets it, launches the claim with
 * that line and waits for its document model. firstPage then taps the attachment button and opens
 * the document screen the claim started. The first test checks the details page, its notes alert
 * and the audit-log page. The second checks that an image, a PDF and an HTML attachment each show
 * in their own view.
 */
package dk.garnonor.navidocmileage;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;

import app.ui.listeners2.AlertDialogs;
import dk.garnonor.navidocmileage.activities.InvoiceDetailActivity;
import dk.garnonor.navidocmileage.activities.InvoiceDocActivity;
import expense.model.ExpenseLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 and 19: the claim of a submitted line with its two pages, and its attachment viewer. */
public class ClaimTest extends AppTestBase {

    /** The claim of the user's line, opened with the line as the list gets it from the server. */
    InvoiceDetailActivity openClaim(String user, String pw, int userId, int expenseId) {
        signedIn(user, pw);
        // listed sets both the selected and the logged-on user to userId before it asks for the
        // list, so the line comes from that user's data.
        ExpenseLine line = listed(userId, expenseId);
        assertNotNull("no line " + expenseId, line);
        InvoiceDetailActivity claim = launch(InvoiceDetailActivity.class, new Intent(app, InvoiceDetailActivity.class).putExtra("Line", line));
        // docModel is set once the claim's reply has been parsed; the extra 100 ms of looper time
        // lets work queued after that reply run before any view is read.
        waitUntil("claim", () -> claim.docModel != null);
        idle(100);
        return claim;
    }

    @Test
    public void claimShowsDetailsAndAuditLog() {
        InvoiceDetailActivity claim = openClaim("anna", "secret1", 1, 1003);
        assertEquals("490,60", text(claim, R.id.invoice_total));
        assertEquals(View.VISIBLE, claim.findViewById(R.id.submit).getVisibility());
        ViewPager2 pager = claim.findViewById(R.id.invoice_details_viewpager);
        // ViewPager2 tags its fragments "f" plus their position, so f0 is the details page and f1
        // the audit log.
        View details = claim.getSupportFragmentManager().findFragmentByTag("f0").getView();
        assertEquals("Afvist", text(details, R.id.status_value));
        assertEquals("#6990", text(details, R.id.navidoc_no_value));
        assertEquals("490,60 DKK", text(details, R.id.total_value));
        // The notes button opens the app's alert dialog, and its message ends with the note text
        // the server holds for this line.
        details.findViewById(R.id.await_notes).performClick();
        assertTrue(text(AlertDialogs.getInstance().dialog.getWindow().getDecorView(), R.id.alert_msg).endsWith("Angiv venligst projektet."));
        assertEquals("Nordlys Transport ApS", text(claim, R.id.company_name));

        // Switching without smooth scrolling and then idling lets the audit fragment be created
        // before it is looked up by its tag.
        pager.setCurrentItem(1, false);
        idle(100);
        RecyclerView log = (RecyclerView) claim.getSupportFragmentManager().findFragmentByTag("f1").getView();
        // The line's log has two entries, so there are two rows, and child 1 is the second row.
        assertEquals(2, log.getAdapter().getItemCount());
        assertEquals("Afvist af Carl Olsen", text(log.getChildAt(1), R.id.audit_track_text));
        assertEquals("25-02-2025 14:30", text(log.getChildAt(1), R.id.audit_track_date));
    }

    /** Opens the attachment of a line's claim as load_doc does and returns its first page. */
    View firstPage(InvoiceDetailActivity claim) {
        click(claim, R.id.load_doc);
        InvoiceDocActivity doc = follow(claim, InvoiceDocActivity.class);
        waitUntil("document", () -> doc.docResult != null);
        idle(100);
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so child 0 of that
        // list is the first page.
        RecyclerView pages = (RecyclerView) ((ViewPager2) doc.findViewById(R.id.doc_viewpager)).getChildAt(0);
        return pages.getChildAt(0);
    }

    @Test
    public void attachmentShowsImagePdfOrHtml() {
        View image = firstPage(openClaim("anna", "secret1", 1, 1003));
        assertEquals("bro-herning.png", text(image, R.id.file_name));
        assertEquals("1/1", text(image, R.id.total_docs));
        assertTrue(((PhotoView) image.findViewById(R.id.doc_image)).getDrawable() != null);

        View pdf = firstPage(openClaim("anna", "secret1", 1, 1004));
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.pdfView).getVisibility());
        assertEquals(1, ((PDFView) pdf.findViewById(R.id.pdfView)).getPageCount());

        View html = firstPage(openClaim("ben", "secret2", 2, 2002));
        WebView web = html.findViewById(R.id.invoice_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The HTML page is loaded as data with a base URL, so the shadow's last loaded data holds
        // its text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Training Copenhagen"));
    }
}
