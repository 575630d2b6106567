/*
 * Lists expense lines in a RecyclerView with per-row checkboxes, a type filter, a text search over
 * line totals and a running total string. setItems supplies the source list. filter and
 * filterByType always rebuild filteredItems from allItems, so filters never stack, and both reset
 * selectedPosition. The select-all flags are read as rows bind. A manual checkbox tap in the view
 * holder clears them and writes the line's selected flag. Row taps go to itemClickListener, and no
 * click of either kind does anything while it is null.
 */
package app.ui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.garnonor.navidocmileage.R;

import app.ui2.AppConfig;
import app.ui2.AppUtils;
import expense.model.ExpenseLine;
import k.a.a.logging.TraceLogger;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.InvoiceViewHolder> {

    public final Context context;
    public final TraceLogger eventLogger;
    /**
     * When true, bind hides every row's checkbox with GONE, after the ready or not-ready
     * visibility has been chosen.
     */
    public boolean hideCheckBoxes;
    //Variable to track the select-list status
    public boolean selectAllChecked;
    //Variable to track if user has disabled select-all manually
    public boolean selectAllPending;
    //Variable to track the currently selected list-item
    public int selectedPosition = -1;
    /**
     * Sum of the shown lines' totals as text with a comma decimal, built by filter through
     * AppUtils.addAmounts; filterByType leaves it at its last value.
     */
    public String totalAmount = "0,00";
    /**
     * Rows actually shown; while it is null, getItemCount is 0 and getItem returns null.
     */
    public List<ExpenseLine> filteredItems;
    public List<ExpenseLine> allItems = new ArrayList<>();
    public OnItemClickListener itemClickListener;

    public InvoiceListAdapter(Context context, TraceLogger eventLogger) {
        this.context = context;
        this.eventLogger = eventLogger;
    }

    /**
     * Both fields take the same list reference, so every line shows unfiltered until a filter call
     * swaps filteredItems for a new list.
     */
    public void setItems(List<ExpenseLine> items) {
        allItems = items;
        filteredItems = items;
    }

    public void setSelectedPos(int position, boolean hideCheckBoxes) {
        selectedPosition = position;
        this.hideCheckBoxes = hideCheckBoxes;
    }

    /**
     * Filters allItems by type and then keeps only lines whose total text contains the search
     * text. An empty search keeps every line of the type; with no lines there, the total
     * ends as "0,00".
     */
    public void filter(CharSequence search, int selectedFilter) {

        String filterText = search.toString();

        ArrayList<ExpenseLine> searchedTerms = new ArrayList<>();

        ArrayList<ExpenseLine> typeFiltered = new ArrayList<>();

        // Type codes: 1 keeps all lines, 2 keeps ready lines, 3 keeps not-ready lines and 4 keeps
        // lines whose partialStatus is 12. Codes 2 and 3 both leave out status 12, and any other
        // code yields an empty list.
        if (selectedFilter == 1) {
            typeFiltered.addAll(allItems);
        } else {
            totalAmount = "0,00";
            for (ExpenseLine item : allItems) {
                if (selectedFilter == 2 && item.readyToSubmit && item.partialStatus != 12)
                    typeFiltered.add(item);
                else if (selectedFilter == 3 && !item.readyToSubmit && item.partialStatus != 12)
                    typeFiltered.add(item);
                else if (selectedFilter == 4 && item.partialStatus == 12)
                    typeFiltered.add(item);
            }
        }

        filteredItems = typeFiltered;

        // The search is a plain substring match on the total text, e.g. "50" keeps both "150,00"
        // and "50,25".
        if (!filterText.isEmpty()) {
            totalAmount = "0,00";
            for (ExpenseLine item : filteredItems) {
                if (item.getTotal().contains(filterText)) {
                    searchedTerms.add(item);
                }
            }
        }
        // With no search text, the type-filtered list is used as it is.
        if (filterText.isEmpty())
            searchedTerms = typeFiltered;

        filteredItems = searchedTerms;
        // The total restarts from "0,00" and adds each kept line's total, so an empty result ends
        // at "0,00".
        totalAmount = "0,00";
        for (ExpenseLine line : filteredItems) {
            totalAmount = AppUtils.addAmounts(line.getTotal(), totalAmount);
        }
        // Reports the new total with the configured currency to the event logger.
        eventLogger.log("Filtered", totalAmount, AppConfig.getCurrency());
        // Positions now refer to the new list, so the old selection is dropped.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Same type rules as filter, but with no search and no new total.
     */
    public void filterByType(int selectedFilter) {
        ArrayList<ExpenseLine> typeFiltered = new ArrayList<>();

        if (selectedFilter == 1) {
            typeFiltered.addAll(allItems);
        } else {
            for (ExpenseLine item : allItems) {
                if (selectedFilter == 2 && item.readyToSubmit && item.partialStatus != 12) //Ready to submit
                    typeFiltered.add(item);
                else if (selectedFilter == 3 && !item.readyToSubmit && item.partialStatus != 12)
                    typeFiltered.add(item);  //Waiting for Approval
                else if (selectedFilter == 4 && item.partialStatus == 12)
                    typeFiltered.add(item); //Rejected
            }
        }

        filteredItems = typeFiltered;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, int position) {
        // Skips binding for positions past the end of filteredItems.
        if (getItemCount() > position) {
            ExpenseLine line = getItem(position);

            holder.dateText.setText(line.date);

            // Rejected lines (status 12) and not-ready lines can't be ticked: their checkbox is
            // hidden and the icon shows reject or pending.
            if (line.partialStatus == 12 || !line.readyToSubmit) {
                holder.checkBox.setVisibility(View.INVISIBLE);
                if (line.partialStatus == 12)
                    holder.typeIcon.setImageDrawable(context.getDrawable(R.drawable.reject_icon));
                else
                    holder.typeIcon.setImageDrawable(context.getDrawable(R.drawable.mileage_pink));
                // Clearing the flag means a line that can't be ticked never keeps selected set to
                // true once it has been bound.
                getItem(position).selected = false;
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (line.readyToSubmit) {
                    holder.typeIcon.setImageDrawable(context.getDrawable(R.drawable.mileage_green));
                }
                // While select-all is on, each ready row is ticked as it binds. A pending cancel
                // unticks rows instead. Otherwise the recycled checkbox shows the line's own
                // selected flag.
                if (selectAllChecked)
                    holder.checkBox.setChecked(selectAllChecked);
                else if (selectAllPending)
                    holder.checkBox.setChecked(false);
                else
                    holder.checkBox.setChecked(line.selected);
                // Writes the shown state back to the line, so select-all ticks and pending unticks
                // become the line's own selected value.
                getItem(position).selected = holder.checkBox.isChecked();
            }

            // Shows the document number when it is positive, else the expense id; e.g.
            // ocDocumentNo 0 and expenseId 73 show "#73".
            if (line.ocDocumentNo > 0)
                holder.navidocNo.setText("#" + line.ocDocumentNo);
            else
                holder.navidocNo.setText("#" + line.expenseId);
            holder.typeText.setText(line.getDescription());
            // Applied after visibility was chosen, so hiding wins over the VISIBLE set for ready
            // rows.
            if (hideCheckBoxes)
                holder.checkBox.setVisibility(View.GONE);
            holder.totalAmountText.setText(line.getTotal() + " " + AppConfig.getCurrency());

            //Reset the flag once the list has been populated
            if (position + 1 == getItemCount())
                selectAllPending = false;
        }
    }

    /**
     * Inflates the row without a parent. If inflation throws, the stack trace is printed and null
     * is returned as the holder.
     */
    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        InvoiceViewHolder vh = null;

        try {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.invoice_item, null);

            vh = new InvoiceViewHolder(view);
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
        }
        return vh;
    }

    /**
     * Returns null, instead of throwing, for positions at or past the end or while filteredItems
     * is null.
     */
    public ExpenseLine getItem(int position) {
        return filteredItems != null && position < filteredItems.size() ? filteredItems.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return filteredItems == null ? 0 : filteredItems.size();
    }

    /**
     * Receives row taps, not checkbox taps, with the layout position and that row's line.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, ExpenseLine line);
    }

    /**
     * Binds one row's views and routes its clicks: the checkbox and the whole row share one click
     * handler, told apart by view id.
     */
    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView dateText;
        public TextView typeText;
        public TextView navidocNo;
        public TextView subtypeText;
        public CheckBox checkBox;
        public TextView totalAmountText;
        public ImageView typeIcon;

        public InvoiceViewHolder(View view) {
            super(view);

            checkBox = view.findViewById(R.id.selectline_check);
            dateText = view.findViewById(R.id.invoice_date);
            typeIcon = view.findViewById(R.id.invoice_type_icon);
            TextView vendorText = view.findViewById(R.id.vendor_name_item);
            navidocNo = view.findViewById(R.id.navidoc_no_item);
            totalAmountText = view.findViewById(R.id.total_amount_item);
            typeText = view.findViewById(R.id.invoice_type);
            subtypeText = view.findViewById(R.id.invoice_subtype);
            // The subtype line is always hidden for these rows.
            subtypeText.setVisibility(View.GONE);
            checkBox.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The layout position becomes the adapter's selected position for both checkbox
                // and row taps.
                selectedPosition = getLayoutPosition();
                if (v.getId() == R.id.selectline_check) {
                    //Once user manually selects in the list, reset the select-all-pending status
                    selectAllPending = false;
                    // A manual tick or untick ends both select-all modes, so later binds use each
                    // line's own flag.
                    selectAllChecked = false;
                    // Copies the checkbox state into the line; an untick also logs
                    // "selectAllReset".
                    getItem(selectedPosition).selected = checkBox.isChecked();
                    if (!checkBox.isChecked())
                        eventLogger.log("selectAllReset");
                } else
                    itemClickListener.onItemClick(selectedPosition, getItem(selectedPosition));
            }
        }
    }
}
