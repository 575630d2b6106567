package dk.garnonor.navidocmileage;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;

import app.ui.detail.DetailAdapter;
import app.ui.listeners2.BottomSheetDialogs;
import app.ui2.LoadingDialog;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;
import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity;

/** The line editor as anna reaches it from the mileage list. */
public abstract class EditorTestBase extends AppTestBase {

    /** Taps the row of line `id` in the list. */
    public void tapRow(MileagesListActivity list, int id) {
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            if (list.adapter.getItem(i).expenseId == id) {
                // row() lays out the list first, so rows beyond the first screen can be tapped
                // too.
                row(list.invoicesRecycler, i).performClick();
                return;
            }
        }
        throw new AssertionError("no row for line " + id);
    }

    /** The editor of line `id`, as anna opens it from her list. */
    public ShowLineDetailActivity openLine(int id) {
        MileagesListActivity list = openList();
        tapRow(list, id);
        return editor(list);
    }

    /** The editor `from` started, once its line is shown. */
    public ShowLineDetailActivity editor(Activity from) {
        ShowLineDetailActivity a = follow(from, ShowLineDetailActivity.class);
        // selectedHolder is set only once the line's page has been bound.
        waitUntil("the line", () -> a.linesAdapter != null && a.linesAdapter.selectedHolder != null);
        return a;
    }

    /** Searches the end address by `text` (Places) and picks the one prediction. */
    public void searchEndAddress(DetailAdapter.DetailViewHolder h, String text) {
        h.endAddress.performClick();
        BottomSheetDialogs.getInstance().searchEdit.setText(text);
        // Waits for exactly one prediction, because pick(0) takes the first row.
        waitUntil("predictions", () -> BottomSheetDialogs.getInstance().addressAdapter.getItemCount() == 1);
        pick(0);
    }

    /**
     * Touches a numeric field (the editor opens its keypad) and presses the given keys; like a user, each key waits
     * while the loading dialog of the previous key's rate request covers the screen.
     */
    public void keys(ShowLineDetailActivity a, EditText field, int... keys) {
        // A single ACTION_DOWN at (1,1) is enough to open the keypad; no ACTION_UP follows.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int key : keys) {
            a.keyboard.findViewById(key).performClick();
            // Each key may start a rate request whose loading dialog must close before the next
            // key is pressed.
            waitUntil("the key's rate", () -> !LoadingDialog.isLoadingShown());
        }
        idle(10);
    }
}
