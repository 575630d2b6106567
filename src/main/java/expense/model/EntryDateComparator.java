/*
 * Orders expense lines by their date strings, parsed with the app's current date pattern, through
 * the raw Comparator interface; INSTANCE is a shared instance that keeps no state between calls.
 */
package expense.model;

import app.ui2.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Comparator;

public final class EntryDateComparator implements Comparator{
    public static final EntryDateComparator INSTANCE = new EntryDateComparator();

    @Override
    public int compare(Object first, Object second) {
        int equal = ExpenseLine.Constants.ZERO;
        ExpenseLine firstLine = (ExpenseLine) first;
        ExpenseLine secondLine = (ExpenseLine) second;
        String firstDate = firstLine.date;
        String secondDate = secondLine.date;
        // A new formatter is built on each call, so no formatter is shared between calls.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppUtils.getDatePattern());
        // A date that doesn't match the pattern, or a null date, is caught below and the pair
        // compares as equal (0); a non-ExpenseLine argument fails at the casts above, outside this
        // try.
        try {
            return simpleDateFormat.parse(firstDate).compareTo(simpleDateFormat.parse(secondDate));
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
            return equal;
        }
    }
}
