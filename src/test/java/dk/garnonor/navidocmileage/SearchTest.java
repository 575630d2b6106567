package dk.garnonor.navidocmileage;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import dk.garnonor.navidocmileage.activities.MileagesListActivity;
import dk.garnonor.navidocmileage.activities.SearchActivity;

import static org.junit.Assert.assertEquals;

/** Job 16: the global search, opened from the mileage list. */
public class SearchTest extends AppTestBase {

    /**
     * Opens the date picker behind `field`, sets the date and confirms with OK. As in DatePicker,
     * the month is zero-based, so 1 is February.
     */
    void pickDate(SearchActivity search, int field, int year, int month, int day) {
        click(search, field);
        search.datePickerDialog.updateDate(year, month, day);
        search.datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void searchByTextAndDatesRefusesLongPeriod() {
        MileagesListActivity list = openList();
        click(list, R.id.global_search);
        SearchActivity search = follow(list, SearchActivity.class);

        // from 15 Feb 2025 up to today is longer than six months
        pickDate(search, R.id.from_date, 2025, 1, 15);
        // The refused start leaves the field empty and shows only the toast.
        assertEquals(search.getString(R.string.time_period_msg), toast());
        assertEquals("", search.fromDate.getText().toString());
        // Setting the end first, to 31 March 2025, brings 15 February inside the six months, so
        // the same start is then accepted.
        pickDate(search, R.id.to_date, 2025, 2, 31);
        pickDate(search, R.id.from_date, 2025, 1, 15);
        assertEquals("15-02-2025", search.fromDate.getText().toString());

        // two lines match the text; only one lies in the period
        ((EditText) search.findViewById(R.id.global_search_edit)).setText("kundebesøg");
        // Results come back after the text changes, so the test waits for them before counting
        // rows.
        waitUntil("results", () -> search.searchResult != null);
        assertEquals(1, search.adapter.getItemCount());
        assertEquals(1001, search.adapter.getItem(0).expenseId);
        assertEquals("I alt: 1", text(search, R.id.search_total));
        assertEquals("540,08 DKK", text(search, R.id.lines_total));

        // emptying the field clears the results and hides the reset icon, with no search
        ((EditText) search.findViewById(R.id.global_search_edit)).setText("");
        assertEquals(View.GONE, search.resetSearchIcon.getVisibility());
        assertEquals("I alt: 0", text(search, R.id.search_total));
        assertEquals(0, search.adapter.getItemCount());
    }
}
