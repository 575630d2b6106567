package dk.garnonor.navidocmileage;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.ui.listeners2.BottomSheetDialogs;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;
import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way to the line editor as anna takes it: the launcher logs in by itself and opens the mileage list. Robolectric's
 * Geocoder finds nothing by name (it waits for a time-out), so the test supplies the places it knows.
 */
@Config(shadows = EditorTestBase.TestGeocoder.class)
public abstract class EditorTestBase extends AppTestBase {

    @Implements(Geocoder.class)
    public static class TestGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address at = new Address(Locale.ROOT);
            at.setLatitude(name.contains("Vejle") ? 55.709 : 56.157);
            at.setLongitude(name.contains("Vejle") ? 9.536 : 10.211);
            return name.contains("Vejle") || name.contains("Aarhus") ? Collections.singletonList(at) : Collections.emptyList();
        }
    }

    public MileagesListActivity list() {
        signedIn("anna", "secret1");
        MainLoginActivity login = launch(MainLoginActivity.class, null);
        waitUntil("the list", () -> shadowOf(login).peekNextStartedActivity() != null);
        MileagesListActivity list = follow(login, MileagesListActivity.class);
        waitUntil("the lines", () -> list.adapter != null && list.adapter.getItemCount() > 0);
        return list;
    }

    /** Taps the row of line `id` in the list. */
    public void tapRow(MileagesListActivity list, int id) {
        list.invoicesRecycler.measure(1000, 3000);
        list.invoicesRecycler.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            if (list.adapter.getItem(i).expenseId == id) {
                list.invoicesRecycler.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row for line " + id);
    }

    /** The editor `from` started, once its line is shown. */
    public ShowLineDetailActivity editor(Activity from) {
        ShowLineDetailActivity a = follow(from, ShowLineDetailActivity.class);
        waitUntil("the line", () -> a.linesAdapter != null && a.linesAdapter.selectedHolder != null);
        return a;
    }

    /** Taps row `position` of the open bottom sheet. */
    public void pick(int position) {
        RecyclerView rows = BottomSheetDialogs.getInstance().bottomSheet.findViewById(R.id.bottom_sheet_recyclerview);
        rows.measure(1000, 2000);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(10);
    }

    public int sheetRows() {
        RecyclerView rows = BottomSheetDialogs.getInstance().bottomSheet.findViewById(R.id.bottom_sheet_recyclerview);
        return rows.getAdapter().getItemCount();
    }

    /** Touches a numeric field (the editor opens its keypad) and presses the given keys. */
    public void keys(ShowLineDetailActivity a, EditText field, int... keys) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int key : keys) {
            a.keyboard.findViewById(key).performClick();
        }
        idle(10);
    }
}
