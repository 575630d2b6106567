package dk.garnonor.navidocmileage;

import android.widget.TextView;

import org.junit.Test;

import app.ui.detail.DetailAdapter;
import app.ui.listeners2.BottomSheetDialogs;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;
import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 11 (address search and route distance), 12 (dimension and ledger look-ups) and 13 (mileage rate). */
public class EditorLookupTest extends EditorTestBase {

    TextView dimension(DetailAdapter.DetailViewHolder h, int index) {
        // Index 0 is the department and index 1 is the project, in the order the editor lays out
        // the dimensions.
        return h.dimensionsLayout.getChildAt(index).findViewById(R.id.header_value);
    }

    // Job 11: the end address is searched (Places), both addresses are geocoded and the route's distance is filled in.
    @Test
    public void addressSearchFillsRouteDistance() {
        MileagesListActivity list = openList();
        click(list, R.id.manual_btn);
        ShowLineDetailActivity a = editor(list);
        DetailAdapter.DetailViewHolder h = a.linesAdapter.selectedHolder;
        searchEndAddress(h, "vejle");
        assertEquals("Jernbanegade 9, 7100 Vejle, Denmark", h.endAddress.getText().toString());
        // The distance appears only after both addresses are geocoded and the route has returned.
        waitUntil("the route", () -> h.distanceValue.getText().toString().equals("65,40"));
        assertEquals("65,40", a.currentLine.qty);
        // 65,40 km × a rate of 3,79 = 247,866, shown as 247,87.
        waitUntil("its rate", () -> h.totalValue.getText().toString().equals("247,87"));
    }

    // Job 12: a dimension searched and picked brings the server's suggested project and ledger account; a ledger
    // account picked brings its department, shown fixed; the save stores them.
    @Test
    public void dimensionAndLedgerLookupsApplySuggestions() {
        ShowLineDetailActivity a = openLine(1001);
        DetailAdapter.DetailViewHolder h = a.linesAdapter.selectedHolder;
        assertEquals("Kundedage Jylland", dimension(h, 1).getText().toString());

        dimension(h, 0).performClick();
        // dimAdapter becomes non-null once the sheet's list has arrived.
        waitUntil("the departments", () -> BottomSheetDialogs.getInstance().dimAdapter != null);
        assertEquals(4, sheet().getAdapter().getItemCount());
        BottomSheetDialogs.getInstance().searchEdit.setText("serv");
        // The search narrows the four departments to two.
        waitUntil("the search", () -> sheet().getAdapter().getItemCount() == 2);
        pick(1);
        // A changed ledger account shows that the dimension's suggestions have been applied.
        waitUntil("the suggestions", () -> h.ledgerValue.getText().toString().equals("7110"));
        assertEquals("Service", dimension(h, 0).getText().toString());
        assertEquals("Serviceaftaler", dimension(h, 1).getText().toString());

        h.ledgerValue.performClick();
        waitUntil("the accounts", () -> BottomSheetDialogs.getInstance().dimAdapter != null);
        pick(1);
        waitUntil("the suggestion", () -> dimension(h, 0).getText().toString().equals("Salg"));
        assertEquals("7100", h.ledgerValue.getText().toString());
        // A department set by a ledger account's suggestion is shown fixed and cannot be picked
        // again.
        assertFalse(dimension(h, 0).isEnabled());

        click(a, R.id.submit_save);
        waitUntil("the save", () -> a.lineSaved);
        com.google.gson.JsonObject stored = line(1001);
        assertEquals("7100", stored.get("LedgerAcc").getAsString());
        // Each dimension is stored as CODE={value}, separated by commas.
        assertEquals("AFD={100},PROJ={P-2001}", stored.get("DimStr").getAsString());
    }

    // Job 13: another cost type asks the server for its rate; rate × distance is shown as the line's total.
    @Test
    public void costTypeChangeShowsServersRateTotal() {
        ShowLineDetailActivity a = openLine(1001);
        DetailAdapter.DetailViewHolder h = a.linesAdapter.selectedHolder;
        assertEquals("540,08", h.totalValue.getText().toString());
        // a sheet that replaces another stays open: the departments over the cost types, then the cost types over them
        h.costTypeValue.performClick();
        dimension(h, 0).performClick();
        waitUntil("the departments", () -> BottomSheetDialogs.getInstance().dimAdapter != null);
        // Lets the department sheet finish opening before the cost-type sheet replaces it.
        idle(10);
        assertTrue(BottomSheetDialogs.getInstance().bottomSheet.isShowing());
        h.costTypeValue.performClick();
        idle(10);
        pick(1);
        assertEquals("Kørsel, lav sats", h.costTypeValue.getText().toString());
        waitUntil("the rate", () -> h.amountValue.getText().toString().equals("2,23"));
        assertEquals("317,77", h.totalValue.getText().toString());
        // The line total mirrors the holder's total.
        assertEquals("317,77", a.lineTotalView.getText().toString());
    }
}
