package dk.garnonor.navidocmileage;

import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import app.ui.listeners2.AlertDialogs;
import app.ui.listeners2.BottomSheetDialogs;
import app.ui.listeners2.ConfirmDialog;
import app.ui2.AppConfig;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 7-9: the mileage list as the launcher opens it after a stored login (anna, Danish). */
public class MileageListTest extends AppTestBase {

    /**
     * PartialStatus of the line as the server stores it: 0 before submit, 1 once it is submitted.
     */
    int status(int expId) {
        return line(expId).get("PartialStatus").getAsInt();
    }

    /** Job 7. */
    @Test
    public void listShowsSessionLinesTabsFilterAndSubstitute() {
        MileagesListActivity list = openList();
        assertEquals("Nordlys Transport ApS", text(list, R.id.company_name));
        assertEquals("Anna Jensen", text(list, R.id.user_name));
        // Danish formatting, with "." for thousands and "," for decimals. This total covers all
        // four lines.
        assertEquals("1.265,66 DKK", text(list, R.id.invoices_total));
        assertEquals("4", text(list, R.id.all_total));
        assertEquals("1", text(list, R.id.completed_total));
        // 1 + 2 + 1 equals the 4 under "all", so the three tabs split the lines without overlap.
        assertEquals("2", text(list, R.id.uncompledted_total));
        assertEquals("1", text(list, R.id.rejected_total));
        assertEquals(4, list.adapter.getItemCount());

        // each tab shows as many rows as its count (a rejected line the server calls ready is only under rejected)
        click(list, R.id.completed_lines_rl);
        assertEquals(1, list.adapter.getItemCount());
        click(list, R.id.rejected_rl);
        assertEquals(1, list.adapter.getItemCount());
        assertEquals(1003, list.adapter.getItem(0).expenseId);
        // The total follows the shown tab: the one rejected line alone gives 490,60.
        assertEquals("490,60 DKK", text(list, R.id.invoices_total));
        click(list, R.id.all_invoices_rl);

        EditText filter = list.findViewById(R.id.list_search_edit);
        // The filter leaves one line, and the total shrinks to that line's 540,08.
        filter.setText("540");
        assertEquals(1, list.adapter.getItemCount());
        assertEquals(1001, list.adapter.getItem(0).expenseId);
        assertEquals("540,08 DKK", text(list, R.id.invoices_total));
        // clearing the filter (reset, or the search key on an empty field) brings back all lines and their total
        click(list, R.id.reset_search);
        assertEquals(4, list.adapter.getItemCount());
        assertEquals("1.265,66 DKK", text(list, R.id.invoices_total));
        // The search key on an empty field also shows all lines again.
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(4, list.adapter.getItemCount());

        click(list, R.id.user_name);
        assertTrue(BottomSheetDialogs.getInstance().bottomSheet.isShowing());
        // Picks the second entry of the substitute sheet, which selects Ben.
        pick(1);
        waitUntil("ben's lines", () -> list.listResponse != null && list.listResponse.expLines.size() == 2);
        assertEquals("Ben Carter", text(list, R.id.user_name));
        assertEquals("CD 98 765", AppConfig.defaultCarRegNo); // the session reloaded is ben's
        assertEquals(2001, list.adapter.getItem(0).expenseId);
        assertEquals(4, list.sortMenu.getMenu().size()); // all, the two payment methods and date, once after each session
    }

    /** Job 7's sort menu: a payment method keeps the lines of the tab that are paid that way; "all" shows the tab again. */
    @Test
    public void sortMenuFiltersTheTabByPaymentMethod() {
        MileagesListActivity list = openList();
        Menu menu = list.sortMenu.getMenu();
        // Menu order: 0 is "Alle", 1 "Løn", 2 "Firmakort", 3 date.
        assertEquals("Firmakort", menu.getItem(2).getTitle().toString());
        list.onMenuItemClick(menu.getItem(2));
        assertEquals(1, list.adapter.getItemCount());
        assertEquals(1004, list.adapter.getItem(0).expenseId);
        click(list, R.id.rejected_rl);
        list.onMenuItemClick(menu.getItem(1)); // Løn
        assertEquals(1003, list.adapter.getItem(0).expenseId);
        list.onMenuItemClick(menu.getItem(2));
        // The payment filter applies within the current tab: no rejected line is paid by
        // "Firmakort".
        assertEquals(0, list.adapter.getItemCount());
        list.onMenuItemClick(menu.getItem(0)); // Alle
        // "Alle" gives back the whole tab, not all lines.
        assertEquals(1, list.adapter.getItemCount());
    }

    /** Job 7 and 8 on a list relaunched (as on a change of language) and tapped before its replies arrive. */
    @Test
    public void relaunchedListBeforeItsReplies() {
        MileagesListActivity first = openList(), list;
        synchronized (server) { // the server answers once the taps are done
            list = launch(MileagesListActivity.class, first.getIntent());
            list.findViewById(R.id.user_name).performClick();
            list.findViewById(R.id.select_all_check).performClick();
            list.findViewById(R.id.submit).performClick();
            // Even before any reply, submitting with nothing ticked gives the select_line prompt
            // and sends nothing.
            assertEquals(list.getString(R.string.select_line), text(ConfirmDialog.getInstance().dialog.getWindow().getDecorView(), android.R.id.message));
        }
        MileagesListActivity shown = list;
        waitUntil("the lines", () -> shown.listResponse != null);
        // Once the replies are in, the same tap opens the substitute sheet.
        click(list, R.id.user_name);
        assertTrue(BottomSheetDialogs.getInstance().bottomSheet.isShowing());
    }

    /** Job 8. */
    @Test
    public void submitSendsTickedReadyLinesAndRefusesNone() {
        MileagesListActivity list = openList();
        click(list, R.id.submit);
        assertEquals(list.getString(R.string.select_line), text(ConfirmDialog.getInstance().dialog.getWindow().getDecorView(), android.R.id.message));
        // The refused submit left the line unchanged on the server.
        assertEquals(0, status(1001));

        // ticked among all lines, the line stays ticked (and no other) when the tab of ready lines rebinds the rows
        assertEquals(1001, list.adapter.getItem(1).expenseId);
        row(list.invoicesRecycler, 1).findViewById(R.id.selectline_check).performClick();
        click(list, R.id.completed_lines_rl);
        click(list, R.id.submit);
        waitUntil("submit", () -> status(1001) == 1);
        waitUntil("alert", () -> AlertDialogs.getInstance().dialog != null && AlertDialogs.getInstance().dialog.isShowing());
        assertEquals("1 linje(r) indsendt", alertText());
        // Only the ticked line was sent.
        assertEquals(0, status(1002));
        // closing the alert reloads the list: the line now waits for approval
        AlertDialogs.getInstance().dialog.findViewById(R.id.close_alert).performClick();
        // After the reload, 1001 has moved from ready to awaiting approval: ready goes from 1 to
        // 0, awaiting from 2 to 3.
        waitUntil("reload", () -> text(list, R.id.completed_total).equals("0"));
        assertEquals("3", text(list, R.id.uncompledted_total));
    }

    /** Job 9. */
    @Test
    public void updateCheckWithoutStoreShowsNothing() {
        MileagesListActivity list = openList();
        // the check onResume started, asked again: without a store on the device it fails or finds none
        com.google.android.play.core.tasks.Task<?> check = list.appUpdateManager.getAppUpdateInfo();
        // The task completes whether the check fails or finds nothing. The idle that follows lets
        // its listeners run.
        waitUntil("update check", check::isComplete);
        idle(1000);
        assertFalse(list.isFinishing());
        assertNull(ConfirmDialog.getInstance().dialog);
    }
}
