package dk.garnonor.navidocmileage;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.view.MotionEvent;
import android.widget.EditText;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.ui.detail.DetailAdapter;
import app.ui.listeners2.BottomSheetDialogs;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;
import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity;

/**
 * The line editor as anna reaches it from the mileage list. Robolectric's Geocoder finds nothing by name (it waits for a
 * time-out), so the test supplies the places it knows.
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

    /** Taps the row of line `id` in the list. */
    public void tapRow(MileagesListActivity list, int id) {
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            if (list.adapter.getItem(i).expenseId == id) {
                row(list.invoicesRecycler, i).performClick();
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

    /** Searches the end address by `text` (Places) and picks the one prediction. */
    public void searchEndAddress(DetailAdapter.DetailViewHolder h, String text) {
        h.endAddress.performClick();
        BottomSheetDialogs.getInstance().searchEdit.setText(text);
        waitUntil("predictions", () -> BottomSheetDialogs.getInstance().addressAdapter.getItemCount() == 1);
        pick(0);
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
