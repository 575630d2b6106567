/*
 * Handles a pick from the category bottom sheet for one expense line. On a "clicked" action it
 * shows the chosen item's value, keeps its key as the view's tag, and stores the key as the line's
 * travel id, or flags the field as missing when the key is empty.
 */
package app.ui.detail;

import expense.model.ExpenseLine;
import expense.model.KeyValueItem;
import app.ui.listeners2.BottomSheetDialogs;
import dk.garnonor.navidocmileage.R;

/**
 * Sets the selected category
 */
public final class CategorySelectListener implements BottomSheetDialogs.BottomSheetListener {
    public final DetailAdapter.DetailViewHolder host;
    public final ExpenseLine line;

    public CategorySelectListener(DetailAdapter.DetailViewHolder host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("clicked")) {
            KeyValueItem category = (KeyValueItem) params[0];
            host.travelValue.setText(category.value);
            host.travelValue.setTag(category.key);
            // An empty key cannot be parsed by Integer.valueOf, so that case resets travelId to 0
            // and shows the missing-field error instead.
            if (!category.key.isEmpty()) {
                host.travelValue.setError(null);
                line.travelId = Integer.valueOf(category.key);
            } else {
                line.travelId = 0;
                DetailAdapter adapter = host.getOuterAdapter();
                host.travelValue.setError(adapter.activity.getResources().getString(R.string.filed_missing_tittle));
            }
        }
    }
}
