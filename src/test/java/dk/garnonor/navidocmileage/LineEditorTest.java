package dk.garnonor.navidocmileage;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ui.detail.DetailAdapter;
import app.ui.listeners2.AlertDialogs;
import app.ui.listeners2.ConfirmDialog;
import dk.garnonor.navidocmileage.activities.InvoiceDetailActivity;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;
import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 10 (line editor), 14 (favourite addresses) and 15 (numeric keypad). */
public class LineEditorTest extends EditorTestBase {

    // Job 10: a new line is refused while fields are missing, then filled in (address, distance, notes) and saved.
    @Test
    public void newLineIsSavedOnceItsFieldsAreFilled() {
        MileagesListActivity list = openList();
        click(list, R.id.manual_btn);
        ShowLineDetailActivity a = editor(list);
        DetailAdapter.DetailViewHolder h = a.linesAdapter.selectedHolder;
        assertEquals("Nørregade 5, 8000 Aarhus C", h.startAddress.getText().toString());

        // A first save with the end address and distance missing is refused with a list of the
        // missing fields.
        click(a, R.id.submit_save);
        String missing = text(ConfirmDialog.getInstance().dialog.getWindow().getDecorView(), android.R.id.message);
        assertTrue(missing, missing.contains(a.getString(R.string.end_addr)) && missing.contains(a.getString(R.string.distance_string)));
        // Closed so that it does not cover the dialogs that follow.
        ConfirmDialog.getInstance().dialog.dismiss();

        searchEndAddress(h, "Vejle");
        waitUntil("the route's rate", () -> h.totalValue.getText().toString().equals("247,87"));
        // Clear, 2, 5 and done give 25 km; 25 × 3,79 = 94,75.
        keys(a, h.distanceValue, R.id.button_clear, R.id.button_2, R.id.button_5, R.id.button_done);
        waitUntil("the rate", () -> h.totalValue.getText().toString().equals("94,75"));
        click(a, R.id.notes_btn);
        ((EditText) AlertDialogs.getInstance().dialog.findViewById(R.id.notes_edit)).setText("Parkering 40 kr");
        AlertDialogs.getInstance().dialog.findViewById(R.id.accept_btn).performClick();
        assertEquals(View.VISIBLE, a.notesIcon.getVisibility());

        click(a, R.id.submit_save);
        // The server assigns a positive id once the line is stored.
        waitUntil("the save", () -> a.currentLine.expenseId > 0);
        assertEquals("1 linje(r) gemt", alertText());
        JsonObject saved = line(a.currentLine.expenseId);
        assertEquals("Jernbanegade 9, 7100 Vejle, Denmark", saved.get("EndAddress").getAsString());
        assertEquals(25.0, saved.get("Qty").getAsDouble(), 0);
        assertEquals("Parkering 40 kr", saved.get("LineNots").getAsString());
        assertNotNull("the list shows the saved line", listed(1, a.currentLine.expenseId));
    }

    /** The editor of line 1003 of a rejected report, as anna opens it from the report's claim. */
    ShowLineDetailActivity rejectedLine() {
        MileagesListActivity list = openList();
        tapRow(list, 1003);
        InvoiceDetailActivity claim = follow(list, InvoiceDetailActivity.class);
        // On a rejected claim, submit opens the editor for its lines.
        click(claim, R.id.submit);
        return editor(claim);
    }

    // Job 10: a stored line of a rejected report: edited, a line added and deleted again, saved.
    @Test
    public void storedLineEditAddDeleteAndSave() {
        ShowLineDetailActivity a = rejectedLine();
        DetailAdapter.DetailViewHolder h = a.linesAdapter.selectedHolder;
        assertEquals("Vardevej 1, 7400 Herning", h.endAddress.getText().toString());

        click(a, R.id.add_line_btn);
        waitUntil("the added line", () -> a.linesAdapter.getItemCount() == 2);
        int added = a.linesAdapter.getEntry(1).expenseId;
        // The added line belongs to the same report as the stored line.
        assertEquals(5004, line(added).get("InvId").getAsInt());
        // Gives the pager time to settle before the line count is read.
        idle(500);
        assertEquals("2/2", a.linesCountView.getText().toString());
        // back on the stored line's page, the added line's distance is touched (as in a swipe): the keypad edits the added line
        a.linesPager.setCurrentItem(0, false);
        keys(a, a.linesAdapter.holdersByExpenseId.get(added).distanceValue, R.id.button_5, R.id.button_done);
        // Keypad input is shown with two decimals: 5 becomes 5,00.
        assertEquals("5,00", a.linesAdapter.getEntry(1).qty);
        a.linesPager.setCurrentItem(1, false);

        // Reset so that the null check after the delete sees only toasts from the delete itself.
        ShadowToast.reset();
        click(a, R.id.line_delete);
        ConfirmDialog.getInstance().dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the delete", () -> line(added) == null && a.linesAdapter.getItemCount() == 1);
        assertEquals("Linjen er slettet", alertText());
        // A successful delete is reported by the alert alone, with no toast.
        assertNull(toast(), toast());

        h.purposeValue.setText("Messe Herning, stand");
        click(a, R.id.submit_save);
        waitUntil("the save", () -> line(1003).get("description").getAsString().equals("Messe Herning, stand"));
        JsonObject saved = line(1003); // the rebinds after the add and the delete left the stored route as it was
        assertEquals(220.0, saved.get("Qty").getAsDouble(), 0);
        assertEquals(490.6, saved.get("total").getAsDouble(), 0);
        assertEquals("Bro og parkering på bilag", saved.get("LineNots").getAsString());
    }

    // Job 10: an added line that the server does not get (out of reach) leaves the next save a save
    @Test
    public void saveAfterAFailedAdd() {
        ShowLineDetailActivity a = rejectedLine();
        // With the server stopped, the add fails and is reported by a toast.
        server.stop();
        ShadowToast.reset();
        click(a, R.id.add_line_btn);
        waitUntil("the failed add", () -> toast() != null);
        // Restarted on the same port, so the app reaches it without any change.
        server = LocalServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
        a.linesAdapter.selectedHolder.purposeValue.setText("Messe Herning, stand");
        click(a, R.id.submit_save);
        waitUntil("the alert", () -> AlertDialogs.getInstance().dialog != null && AlertDialogs.getInstance().dialog.isShowing());
        assertEquals("Messe Herning, stand", line(1003).get("description").getAsString());
        // The failed add leaves only the stored line in the editor.
        assertEquals(1, a.linesAdapter.getItemCount());
    }

    // Job 14: the star stores the shown address as a favourite (Room), a second tap removes it.
    @Test
    public void starAddsAndRemovesFavourite() {
        ShowLineDetailActivity a = openLine(1001);
        DetailAdapter.DetailViewHolder h = a.linesAdapter.selectedHolder;
        h.favoriteEnd.performClick();
        // Favourites are read back from Room asynchronously, so the list may be null at first.
        waitUntil("the favourite", () -> a.linesAdapter.favoriteAddresses != null && a.linesAdapter.favoriteAddresses.size() == 1);
        assertEquals("Dæmningen 34, 7100 Vejle", a.linesAdapter.favoriteAddresses.get(0).address);
        assertTrue(h.favoriteEnd.isSelected());
        h.favoriteEnd.performClick();
        waitUntil("the removal", () -> a.linesAdapter.favoriteAddresses.isEmpty());
        assertFalse(h.favoriteEnd.isSelected());
    }

    // Job 15: digits, one decimal separator, at most two decimals, delete and done edit the distance.
    @Test
    public void keypadEditsDistance() {
        ShowLineDetailActivity a = openLine(1001);
        DetailAdapter.DetailViewHolder h = a.linesAdapter.selectedHolder;
        // Clear, then 1, 2, a decimal separator (the second one is ignored), 5 and 7; the 9 is
        // refused as a third decimal, delete removes the 7, and 8 gives 12,58.
        keys(a, h.distanceValue, R.id.button_clear, R.id.button_1, R.id.button_2, R.id.button_decimal, R.id.button_decimal,
                R.id.button_5, R.id.button_7, R.id.button_9, R.id.button_delete, R.id.button_8);
        assertEquals(View.VISIBLE, a.keyboard.getVisibility());
        assertEquals("12,58", h.distanceValue.getText().toString());
        keys(a, h.distanceValue, R.id.button_done);
        assertEquals(View.GONE, a.keyboard.getVisibility());
        // 12,58 × 3,79 = 47,6782, shown as 47,68.
        waitUntil("the rate", () -> h.totalValue.getText().toString().equals("47,68"));
        assertEquals("47,68", a.lineTotalView.getText().toString());
        assertNull(h.totalValue.getError());
    }
}
