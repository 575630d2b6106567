package app.ui.detail;

import android.widget.TextView;

import expense.model.ExpenseLine;
import expense.model.KeyValueItem;
import app.ui.listeners2.BottomSheetDialogs;
import dk.garnonor.navidocmileage.R;

/**
 * Sets the selected category
 */
public final class CategorySelectListener implements BottomSheetDialogs.BottomSheetListener {
    public final DetailViewHolder.LineHolder.InvoiceEntryItemHandler host;
    public final ExpenseLine line;

    public CategorySelectListener(DetailViewHolder.LineHolder.InvoiceEntryItemHandler host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    /**
     * Only "clicked" is handled, and params[0] must be a KeyValueItem.
     */
    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("clicked")) {
            KeyValueItem category = (KeyValueItem) params[0];
            host.this$1.this$0.binding.categoryValue.setText(category.value);
            host.this$1.this$0.binding.categoryValue.setTag(category.key);
            // A non-empty key must parse as an integer, since it becomes categoryId. An empty key
            // sets categoryId to 0 and marks the field as missing.
            if (!category.key.isEmpty()) {
                host.this$1.this$0.binding.categoryValue.setError(null);
                line.categoryId = Integer.valueOf(category.key);
            } else {
                line.categoryId = 0;
                DetailViewHolder adapter = host.this$1.this$0;
                TextView categoryValue = adapter.binding.categoryValue;
                categoryValue.setError(adapter.activity.getResources().getString(R.string.filed_missing_tittle));
            }
        }
    }
}
