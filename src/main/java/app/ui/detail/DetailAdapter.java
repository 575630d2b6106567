/*
 * Binds each expense line of a loaded ExpenseForm into one editable card and keeps the ExpenseLine
 * objects, their cards and the running totals in step while the user edits. Nothing is bound until
 * setup supplies the form, because getItemCount is zero while reportData is null. onBindViewHolder
 * fills a DetailViewHolder, records it in holdersByExpenseId and attaches the click, touch, focus
 * and text listeners. Each edit either recomputes the total locally as distance times unit amount
 * times exchange rate, or asks AppHelper for a mileage rate whose answer comes back through the
 * holder's serviceCallback. currentPosition and selectedHolder decide which line a late callback
 * updates, headerValues caches the chosen dimension values per expense id, and changes are
 * reported through eventBus.
 */
package app.ui.detail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dk.garnonor.navidocmileage.R;
import dk.garnonor.navidocmileage.custom.NumericKeyboard;

import expense.model.ExpenseLine;
import expense.model.KeyValueItem;
import expense.model.RateSummary;

import app.expense.form.DimensionField;
import app.expense.form.DropdownItem;
import app.expense.form.ExpenseForm;
import app.expense.form.ExpenseType;
import app.expense.form.HeaderFlag;
import app.expense.form.ItemLists;

import app.location.db.SavedAddress;

import app.location.LocationRepository;
import app.location.RouteText;
import app.location.InsertAddressTask;
import app.location.DeleteByNameTask;

import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;

import app.ui.listeners2.BottomSheetDialogs;
import app.ui.listeners2.ConfirmDialog;
import app.ui.listeners2.ItemClickListener;
import app.ui.listeners2.CloseClickListener;
import app.ui.listeners2.HostDismissListener;
import app.ui.listeners2.SearchTextWatcher;
import app.ui.listeners2.SearchEditorListener;
import app.ui.listeners2.ItemActionListener;
import app.ui.listeners2.ResetClickListener;
import app.ui.listeners2.ResetDismissListener;
import app.ui.listeners2.ItemSelectListener;
import app.ui.listeners2.CostTypeCloseClickListener;
import app.ui.listeners2.CancelDismissListener;
import app.ui.listeners2.AddressSearchWatcher;
import app.ui.listeners2.AddressSearchEditorListener;
import app.ui.listeners2.DialogHostListener;
import app.ui.listeners2.AddressCloseClickListener;
import app.ui.listeners2.SheetDismissListener;

import k.a.a.logging.EventLogger;
import k.a.a.logging.LogMarker;
import k.a.a.logging.TraceLogger;

import app.network.AppHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter that binds the mileage expense lines of an ExpenseForm.
 */
public class DetailAdapter extends RecyclerView.Adapter {

    // --- Non-primitive fields ---
    public final Activity activity;
    /**
     * Receives the actions "updateTop", "showHideNotes" and "showHideTop", each with the changed
     * ExpenseLine as its argument. The adapter only writes to it and never reads anything back.
     */
    public final TraceLogger eventBus;
    /**
     * One calendar serves every row. Binding a line that has a date moves the calendar to that
     * date, the date picker opens on whatever it holds, and onDateSet writes the picked day into
     * it.
     */
    public final Calendar dateCalendar = Calendar.getInstance();
    /**
     * Holds only the last start time picked on any row. The start-time picker opens at this value,
     * and endTimeCalendar works the same way for end times.
     */
    public final Calendar startTimeCalendar = Calendar.getInstance();
    public final Calendar endTimeCalendar = Calendar.getInstance();
    /**
     * The spinner handed over in setup. serviceCallback hides it on every answer, and
     * requestDimensionValues passes it along without showing it.
     */
    public ProgressBar progressBar;
    /**
     * The form under edit. Its expenseLines list is the adapter's data, and adapter positions
     * index that list directly through getEntry.
     */
    public ExpenseForm reportData;
    /**
     * Holder of the row that was last clicked or touched. serviceCallback, the date listener and
     * validateDate work through it, so it has to point at the right row before an answer arrives.
     * Until the first click it is set during binding to the holder bound at currentPosition.
     */
    public DetailViewHolder selectedHolder;
    /**
     * Backing store for favourite addresses. Saves and deletes run on LocationRepository.executor,
     * off the UI thread, and adding a favourite is skipped when this is null.
     */
    public final LocationRepository repository;
    /**
     * Maps an expense id to the holder most recently bound for it. A recycled holder also stays
     * under its earlier id until another bind overwrites that key, and lines sharing an id (such
     * as several unsaved lines with id 0) share one slot, where the last bind wins.
     */
    public Map<Integer, DetailViewHolder> holdersByExpenseId = new HashMap<>();
    /**
     * Per expense id, maps a dimension header code to the DropdownItem chosen or defaulted for it.
     * bindHeaders, bindHeaderView and fillDependentHeaders add to it, and clearHeaderValues
     * removes codes and drops the whole id once its map is empty.
     */
    public Map<Integer, Map<String, DropdownItem>> headerValues = new HashMap<>();
    /**
     * Stays null until something outside this class assigns it. isFavorite and the favourite
     * buttons treat null as having no favourites, and the code here never updates the list after
     * saving or deleting.
     */
    public List<SavedAddress> favoriteAddresses = null;
    /**
     * Set by bindHeaders to the dimensions with header codes "3" and "4", and only when
     * reportData.ledgerDimHeaderCombineAllowed is false. refreshRequiredHeaders enables or
     * disables exactly these two header rows.
     */
    public DimensionField travelField;
    public DimensionField ledgerField;

    /**
     * The single in-app keypad shared by all rows. showKeyboardFor binds it to one EditText at a
     * time, passing currentPosition as the tag that comes back to eventListener.
     */
    public NumericKeyboard numericKeyboard;
    /**
     * Keeps a reference to the last date and time pickers shown. Each click replaces the reference
     * with a new dialog.
     */
    public DatePickerDialog datePickerDialog;
    public TimePickerDialog timePickerDialog;

    // --- Primitive fields ---
    public int currentPosition = 0;
    /**
     * When true, the next bind sends one mileage rate request for the line it binds and then
     * clears the flag.
     */
    public boolean firstBind;

    /**
     * The repository may be null. In that case the add-favourite path returns early and leaves the
     * favourite unchanged.
     */
    public DetailAdapter(Activity activity, TraceLogger eventBus, LocationRepository repository) {
        this.activity = activity;
        this.eventBus = eventBus;
        this.repository = repository;
    }

    // Hand over the screen's spinner and keypad and the loaded report; firstBind asks for one rate
    // request when the first line is bound (a tracked trip brings its own distance).
    public void setup(ProgressBar progressBar, NumericKeyboard numericKeyboard, boolean firstBind, ExpenseForm reportData) {
        // Plain assignment of the four values, so calling setup again on a live adapter swaps the
        // form without refreshing the rows already bound.
        this.progressBar = progressBar;
        this.numericKeyboard = numericKeyboard;
        this.firstBind = firstBind;
        this.reportData = reportData;
    }

    /**
     * Inner (non-static) holder for one card, so its listeners can reach the adapter's calendars,
     * selectedHolder and eventBus directly. The static helpers below take the holder, or the
     * adapter, as an explicit parameter.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder {
        /**
         * favoriteStart and favoriteEnd are shown selected when their address is among
         * favoriteAddresses. resetStart and resetEnd are visible only while the address next to
         * them is not empty.
         */
        public ImageView favoriteStart, favoriteEnd, resetStart, resetEnd;
        /**
         * Callback from the numeric keypad. args[0] is the typed text, args[1] the EditText and
         * args[2] the position tag bound with the keypad. "updatedValue" arrives on each keystroke
         * and updates the line without formatting. "done" and "dismiss" format the value, write it
         * back and hide the keypad. Any other action, such as the "changingField" sent by
         * showKeyboardFor, changes nothing but still reports updateTop.
         */
        public LogMarker eventListener = new LogMarker() {
            @Override
            public void onEvent(String action, Object... args) {
                // Looks the line up by the position carried in args[2] rather than by
                // currentPosition, so the line the keypad was bound for is the one updated.
                ExpenseLine entry = getEntry((Integer) args[2]);
                if (!action.equalsIgnoreCase("done") && !action.equalsIgnoreCase("dismiss")) {
                    if (action.equalsIgnoreCase("updatedValue")) {
                        EditText field = (EditText) args[1];
                        String newVal = (String) args[0];
                        // Distance and own share are linked fields. Whichever one was typed
                        // decides whether qty is taken as entered or derived from originalQty.
                        if (field.getId() == R.id.distance_value) {
                            // Keeps originalQty as own share plus distance, so a later own-share
                            // edit can derive the distance again from this stored sum.
                            entry.qty = newVal;
                            entry.originalQty = AppUtils.addAmounts(entry.getOwnKm(), entry.getQty());
                            // Without server calculation the total is computed here. It is qty
                            // times the unit amount, then times the exchange rate: for example qty
                            // 20, amount 3 and rate 1 give 60.
                            if (!entry.enableMilCalc) {
                                entry.totalValue = AppUtils.multiplyAmounts(entry.getQty(), entry.getAmount());
                                entry.totalValue = AppUtils.multiplyAmounts(entry.getTotal(), entry.getExchangeRate());
                                totalValue.setText(entry.getTotal());
                                // A zero total is marked as a missing field unless the line's
                                // expense type allows zero.
                                if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue()))
                                    totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
                                else totalValue.setError(null);
                                // The notes are rebuilt from both addresses, qty, the travel time
                                // and the return flag, so the line's text matches the new
                                // distance.
                                entry.lineNotes = RouteText.buildRouteSummary(entry.startAddress, entry.endAddress, entry.getQty(), entry.getTravelTime(), entry.returnTrip);
                            } else {
                                // With server calculation nothing is set locally. The answer
                                // arrives as "OnGetMileageRate" in serviceCallback, which sets
                                // amount, total, notes and the error mark.
                                AppHelper.calculateMileage(getOuterAdapter().activity, serviceCallback, entry.invoiceId, entry.expenseId, entry.getCurrency(), entry.getCostType(), entry.getQty(), entry.date);
                            }
                        } else if (field.getId() == R.id.ownshare_value) {
                            // An own-share edit stores the new share and derives qty from the
                            // stored originalQty with subtractAmounts, the counterpart of the sum
                            // kept on each distance edit.
                            entry.ownKm = newVal;
                            entry.qty = AppUtils.subtractAmounts(entry.getOwnKm(), entry.getOriginalQty());
                            // The distance field is rewritten because qty changed without being
                            // typed there.
                            distanceValue.setText(entry.getQty());
                            if (!entry.enableMilCalc) {
                                entry.totalValue = AppUtils.multiplyAmounts(entry.getQty(), entry.getAmount());
                                entry.totalValue = AppUtils.multiplyAmounts(entry.getTotal(), entry.getExchangeRate());
                                totalValue.setText(entry.getTotal());
                                if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue()))
                                    totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
                                else totalValue.setError(null);
                                entry.lineNotes = RouteText.buildRouteSummary(entry.startAddress, entry.endAddress, entry.getQty(), entry.getTravelTime(), entry.returnTrip);
                            } else {
                                AppHelper.calculateMileage(getOuterAdapter().activity, serviceCallback, entry.invoiceId, entry.expenseId, entry.getCurrency(), entry.getCostType(), entry.getQty(), entry.date);
                            }
                        }
                    }
                } else {
                    // The "done" and "dismiss" path. Unlike the keystroke path it formats the
                    // value through AppUtils.formatAmount before storing and showing it.
                    EditText field = (EditText) args[1];
                    String newVal = AppUtils.formatAmount((String) args[0]);
                    if (field.getId() == R.id.distance_value) {
                        distanceValue.setText(newVal);
                        // Puts the caret just before the decimal separator so that further digits
                        // extend the whole part. A value with no separator, or one that starts
                        // with it, leaves the caret where it is.
                        int decPos = distanceValue.getText().toString().indexOf(AppHelper.getDecimalSeparator());
                        if (decPos > 0) distanceValue.setSelection(decPos);
                        entry.qty = newVal;
                        entry.originalQty = AppUtils.addAmounts(entry.getOwnKm(), entry.getQty());
                        // A zero distance short-circuits: the total is forced to zero and no rate
                        // request is sent.
                        if (entry.getQty().equalsIgnoreCase(AppHelper.getZeroValue())) {
                            entry.qty = AppHelper.getZeroValue();
                            distanceValue.setText(entry.getQty());
                            entry.totalValue = AppHelper.getZeroValue();
                            totalValue.setText(entry.getTotal());
                            if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue()))
                                totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
                            else totalValue.setError(null);
                            entry.lineNotes = RouteText.buildRouteSummary(entry.startAddress, entry.endAddress, entry.getQty(), entry.getTravelTime(), entry.returnTrip);
                        } else {
                            // For a non-zero distance with local calculation, only the error mark
                            // and the notes are refreshed in this branch.
                            if (!entry.enableMilCalc) {
                                if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue()))
                                    totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
                                else totalValue.setError(null);
                                entry.lineNotes = RouteText.buildRouteSummary(entry.startAddress, entry.endAddress, entry.getQty(), entry.getTravelTime(), entry.returnTrip);
                            } else {
                                AppHelper.calculateMileage(getOuterAdapter().activity, serviceCallback, entry.invoiceId, entry.expenseId, entry.getCurrency(), entry.getCostType(), entry.getQty(), entry.date);
                            }
                        }
                    } else if (field.getId() == R.id.ownshare_value) {
                        // Own share is formatted and shown first. qty is then derived from
                        // originalQty and the new share, exactly as on a keystroke.
                        entry.ownKm = newVal;
                        ownshareValue.setText(newVal);
                        int decPos = ownshareValue.getText().toString().indexOf(AppHelper.getDecimalSeparator());
                        if (decPos > 0) ownshareValue.setSelection(decPos);
                        entry.qty = AppUtils.subtractAmounts(entry.getOwnKm(), entry.getOriginalQty());
                        distanceValue.setText(entry.getQty());
                        // When the derived distance is zero, the line gets a zero total and no
                        // rate request, the same as a typed zero distance.
                        if (entry.getQty().equalsIgnoreCase(AppHelper.getZeroValue())) {
                            entry.qty = AppHelper.getZeroValue();
                            distanceValue.setText(entry.getQty());
                            entry.totalValue = AppHelper.getZeroValue();
                            totalValue.setText(entry.getTotal());
                            if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue()))
                                totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
                            else totalValue.setError(null);
                            entry.lineNotes = RouteText.buildRouteSummary(entry.startAddress, entry.endAddress, entry.getQty(), entry.getTravelTime(), entry.returnTrip);
                        } else {
                            if (!entry.enableMilCalc) {
                                entry.totalValue = AppUtils.multiplyAmounts(entry.getQty(), entry.getAmount());
                                entry.totalValue = AppUtils.multiplyAmounts(entry.getTotal(), entry.getExchangeRate());
                                totalValue.setText(entry.getTotal());
                                if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue()))
                                    totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
                                else totalValue.setError(null);
                                entry.lineNotes = RouteText.buildRouteSummary(entry.startAddress, entry.endAddress, entry.getQty(), entry.getTravelTime(), entry.returnTrip);
                            } else {
                                AppHelper.calculateMileage(getOuterAdapter().activity, serviceCallback, entry.invoiceId, entry.expenseId, entry.getCurrency(), entry.getCostType(), entry.getQty(), entry.date);
                            }
                        }
                    }
                    // Hides the shared keypad only after a done or dismiss. Keystrokes leave it
                    // open.
                    hideKeyboard();
                }
                // Sent after every keypad event, including ignored actions, so listeners outside
                // the adapter always see the line's latest state.
                eventBus.log("updateTop", entry);
            }
        };
        public final LinearLayout detailLayout;
        public final TextView dateView;
        public final RelativeLayout travelLayout;
        public final TextView travelTitle, travelValue;
        public final RelativeLayout ledgerLayout;
        public final TextView ledgerTitle, ledgerValue;
        /**
         * Address text views. They are clicked to search and watched by textWatcher, and an
         * address change there can clear or recompute the distance.
         */
        public final TextView startAddress, endAddress;
        public final TextView distanceTitle;
        public final EditText distanceValue;
        /**
         * Toggles the return trip. Its checked state mirrors entry.returnTrip, and the click
         * handler doubles or halves the distance.
         */
        public final RadioButton returnButton;
        public final TextView ownshareTitle;
        public final EditText ownshareValue;
        public final TextView startTime, endTime;
        public final TextView costTypeValue;
        public final EditText purposeValue, carRegValue;
        public final TextView amountTitle, amountValue;
        public final TextView currencyTitle, currencyValue;
        public final TextView totalTitle, companyCurrency, totalValue;
        /**
         * Container that bindHeaders refills with one header row per form dimension on every bind.
         * findValueView searches it by tag.
         */
        public final LinearLayout dimensionsLayout;

        /**
         * Looks every view up once. All taps listed here go to the single clickListener, which
         * branches on the view id. The distance and own-share fields get their touch and focus
         * listeners in onBindViewHolder, and only on editable lines. Header values and the ledger
         * value get their click wiring during binding.
         */
        public DetailViewHolder(View itemView) {
            super(itemView);
            detailLayout = itemView.findViewById(R.id.detail_layout);
            dateView = itemView.findViewById(R.id.date_value);
            travelLayout = itemView.findViewById(R.id.travel_rl);
            travelTitle = itemView.findViewById(R.id.travel_title);
            travelValue = itemView.findViewById(R.id.travel_value);
            ledgerLayout = itemView.findViewById(R.id.ledger_accounts_rl);
            ledgerTitle = itemView.findViewById(R.id.ledger_acc_title);
            ledgerValue = itemView.findViewById(R.id.ledger_acc_value);
            startAddress = itemView.findViewById(R.id.start_address_value);
            favoriteStart = itemView.findViewById(R.id.favorite_start);
            resetStart = itemView.findViewById(R.id.reset_start);
            endAddress = itemView.findViewById(R.id.end_address_value);
            favoriteEnd = itemView.findViewById(R.id.favorite_end);
            resetEnd = itemView.findViewById(R.id.reset_end);
            distanceTitle = itemView.findViewById(R.id.distance_title);
            distanceValue = itemView.findViewById(R.id.distance_value);
            returnButton = itemView.findViewById(R.id.return_btn);
            ownshareTitle = itemView.findViewById(R.id.ownshare_title);
            ownshareValue = itemView.findViewById(R.id.ownshare_value);
            startTime = itemView.findViewById(R.id.start_time_value);
            endTime = itemView.findViewById(R.id.end_time_value);
            costTypeValue = itemView.findViewById(R.id.costtype_value);
            purposeValue = itemView.findViewById(R.id.purpose_value);
            carRegValue = itemView.findViewById(R.id.car_reg_value);
            amountTitle = itemView.findViewById(R.id.amount_title);
            amountValue = itemView.findViewById(R.id.amount_value);
            currencyTitle = itemView.findViewById(R.id.currency_title);
            currencyValue = itemView.findViewById(R.id.currency_value);
            totalTitle = itemView.findViewById(R.id.total_title);
            companyCurrency = itemView.findViewById(R.id.company_currency);
            totalValue = itemView.findViewById(R.id.total_value);
            dimensionsLayout = itemView.findViewById(R.id.dimensions_ll);
            travelValue.setOnClickListener(clickListener);
            dateView.setOnClickListener(clickListener);
            startAddress.setOnClickListener(clickListener);
            favoriteStart.setOnClickListener(clickListener);
            resetStart.setOnClickListener(clickListener);
            endAddress.setOnClickListener(clickListener);
            returnButton.setOnClickListener(clickListener);
            favoriteEnd.setOnClickListener(clickListener);
            resetEnd.setOnClickListener(clickListener);
            startTime.setOnClickListener(clickListener);
            endTime.setOnClickListener(clickListener);
            costTypeValue.setOnClickListener(clickListener);
            currencyValue.setOnClickListener(clickListener);
        }

        /**
         * Gives the static helpers and the anonymous listeners access to the enclosing adapter.
         */
        public DetailAdapter getOuterAdapter() {
            return DetailAdapter.this;
        }

        /**
         * Handles every tap on a card. The branch taken depends only on the id of the tapped view.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the row and its holder first, so every sheet, picker or server answer
                // started from this tap acts on this row.
                getOuterAdapter().currentPosition = getLayoutPosition();
                ExpenseLine entry = getEntry(currentPosition);
                // A line with an expense id is found by that id. An id of zero or less goes
                // through the line at currentPosition.
                selectedHolder = DetailAdapter.this.getHolder(entry.expenseId, currentPosition);
                // Any positive partialStatus other than 12 makes the line read-only here: every
                // tap on it is ignored.
                if (entry.partialStatus > 0 && entry.partialStatus != 12) {
                    return;
                }

                // Turning return on multiplies qty and originalQty by 2. Turning it off halves
                // them, unless qty is already zero. The factor is built with the locale's decimal
                // separator, for example "2,00", so a 15 km one-way trip becomes 30 and goes back
                // to 15 when unticked.
                if (v.getId() == R.id.return_btn) {
                    boolean wasReturn = entry.returnTrip;
                    entry.returnTrip = !wasReturn;
                    selectedHolder.returnButton.setChecked(entry.returnTrip);
                    if (!wasReturn) {
                        entry.qty = AppUtils.multiplyAmounts(entry.getQty(), "2" + AppHelper.getDecimalSeparator() + "00");
                        entry.originalQty = AppUtils.multiplyAmounts(entry.getOriginalQty(), "2" + AppHelper.getDecimalSeparator() + "00");
                    } else if (!entry.getQty().equalsIgnoreCase(AppHelper.getZeroValue())) {
                        entry.qty = AppUtils.multiplyAmounts(entry.getQty(), "0" + AppHelper.getDecimalSeparator() + "5");
                        entry.originalQty = AppUtils.multiplyAmounts(entry.getOriginalQty(), "0" + AppHelper.getDecimalSeparator() + "5");
                    }
                    selectedHolder.distanceValue.setText(entry.getQty());
                    // With server calculation the new distance is sent off for a rate. Otherwise
                    // the total and notes are recomputed here as in the keypad path.
                    if (entry.enableMilCalc) {
                        AppHelper.calculateMileage(getOuterAdapter().activity, serviceCallback, entry.invoiceId, entry.expenseId, entry.getCurrency(), entry.getCostType(), entry.getQty(), entry.date);
                    } else {
                        entry.totalValue = AppUtils.multiplyAmounts(entry.getQty(), entry.getAmount());
                        entry.totalValue = AppUtils.multiplyAmounts(entry.getTotal(), entry.getExchangeRate());
                        selectedHolder.totalValue.setText(entry.getTotal());
                        if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue()))
                            totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
                        else totalValue.setError(null);
                        entry.lineNotes = RouteText.buildRouteSummary(entry.startAddress, entry.endAddress, entry.getQty(), entry.getTravelTime(), entry.returnTrip);
                        // Only the local path reports updateTop here. The server path reports it
                        // later from the "OnGetMileageRate" answer.
                        eventBus.log("updateTop", entry);
                    }
                } else if (v.getId() == R.id.ownshare_value || v.getId() == R.id.distance_value) {
                    // Opens the in-app keypad for the field and then hides the system keyboard, so
                    // only one keyboard stays visible.
                    showKeyboardFor(getOuterAdapter(), (EditText) v, eventListener);
                    AppUtils.hideKeyboard(activity);
                } else if (v.getId() == R.id.favorite_start || v.getId() == R.id.favorite_end) {
                    // Start favourite button. If the field is empty, favourites exist and the
                    // button is not selected, the user picks a favourite from a sheet. If the
                    // address is already a favourite it is deleted, and otherwise the current text
                    // is saved.
                    if (v.getId() == R.id.favorite_start) {
                        if (favoriteAddresses != null && favoriteAddresses.size() > 0 && !selectedHolder.favoriteStart.isSelected() && selectedHolder.startAddress.getText().toString().trim().isEmpty()) {
                            if (favoriteAddresses == null || favoriteAddresses.size() <= 0) return;
                            // The picked favourite fills the line and the field, clears the
                            // missing mark, marks the favourite as selected and shows the reset
                            // icon.
                            BottomSheetDialogs.getInstance().showAddressSheet(getOuterAdapter().activity, favoriteAddresses, (t, d) -> { SavedAddress selected = (SavedAddress) d[0];
                                entry.startAddress = selected.address;
                                selectedHolder.startAddress.setText(selected.address);
                                selectedHolder.startAddress.setError(null);
                                selectedHolder.favoriteStart.setSelected(true);
                                selectedHolder.resetStart.setVisibility(View.VISIBLE);
                            });
                            return;
                        }
                        // The favourite is deleted by its address text on the repository executor,
                        // and the icon is deselected at once, without waiting for the delete.
                        if (isFavorite(selectedHolder.startAddress.getText().toString())) {
                            String address = selectedHolder.startAddress.getText().toString();
                            LocationRepository.executor.execute(new DeleteByNameTask(repository, address));
                            selectedHolder.favoriteStart.setSelected(false);
                            return;
                        }
                        // Nothing is saved when there is no repository or the address is blank.
                        if (repository == null || selectedHolder.startAddress.getText().toString().trim().isEmpty()) {
                            return;
                        }
                        SavedAddress sampleAddress = new SavedAddress(selectedHolder.startAddress.getText().toString());
                        // The insert runs on the repository executor. favoriteAddresses itself is
                        // not updated here.
                        LocationRepository.executor.execute(new InsertAddressTask(repository, sampleAddress));
                        selectedHolder.favoriteStart.setSelected(true);
                    } else {
                        // End favourite button, with the same three outcomes as the start button
                        // applied to the end address.
                        if (favoriteAddresses != null && favoriteAddresses.size() > 0 && !selectedHolder.favoriteEnd.isSelected() && selectedHolder.endAddress.getText().toString().trim().isEmpty()) {
                            if (favoriteAddresses == null || favoriteAddresses.size() <= 0) return;
                            BottomSheetDialogs.getInstance().showAddressSheet(getOuterAdapter().activity, favoriteAddresses, (t, d) -> { SavedAddress selected = (SavedAddress) d[0];
                                entry.endAddress = selected.address;
                                selectedHolder.endAddress.setText(selected.address);
                                selectedHolder.endAddress.setError(null);
                                selectedHolder.favoriteEnd.setSelected(true);
                                selectedHolder.resetEnd.setVisibility(View.VISIBLE);
                            });
                            return;
                        }
                        if (isFavorite(selectedHolder.endAddress.getText().toString())) {
                            String address = selectedHolder.endAddress.getText().toString();
                            LocationRepository.executor.execute(new DeleteByNameTask(repository, address));
                            selectedHolder.favoriteEnd.setSelected(false);
                            return;
                        }
                        if (repository == null || selectedHolder.endAddress.getText().toString().trim().isEmpty()) {
                            return;
                        }
                        SavedAddress sampleAddress = new SavedAddress(selectedHolder.endAddress.getText().toString());
                        LocationRepository.executor.execute(new InsertAddressTask(repository, sampleAddress));
                        selectedHolder.favoriteEnd.setSelected(true);
                    }
                } else if (v.getId() == R.id.reset_start || v.getId() == R.id.reset_end) {
                    // Clears the address on both the line and the field, marks the field missing,
                    // and deselects and hides its icons. Setting the empty text fires textWatcher,
                    // which then clears distance, own share, travel time, total and notes.
                    ImageView resetIcon;
                    if (v.getId() == R.id.reset_start) {
                        entry.startAddress = "";
                        selectedHolder.startAddress.setText("");
                        selectedHolder.startAddress.setError(activity.getResources().getString(R.string.filed_missing_tittle));
                        selectedHolder.favoriteStart.setSelected(false);
                        resetIcon = selectedHolder.resetStart;
                    } else {
                        entry.endAddress = "";
                        selectedHolder.endAddress.setText("");
                        selectedHolder.endAddress.setError(activity.getResources().getString(R.string.filed_missing_tittle));
                        selectedHolder.favoriteEnd.setSelected(false);
                        resetIcon = selectedHolder.resetEnd;
                    }
                    resetIcon.setVisibility(View.GONE);
                } else if (v.getId() == R.id.start_address_value || v.getId() == R.id.end_address_value) {
                    String searchText;
                    // The current address text becomes the initial search text.
                    if (v.getId() == R.id.start_address_value) searchText = selectedHolder.startAddress.getText().toString();
                    else if (v.getId() != R.id.end_address_value) searchText = null;
                    else searchText = selectedHolder.endAddress.getText().toString();
                    // BottomSheetDialogs is a single shared instance. Its fields are overwritten
                    // for each sheet, so only one sheet's state is live at a time.
                    BottomSheetDialogs dialogs = BottomSheetDialogs.getInstance();
                    dialogs.addressAdapter = null;
                    dialogs.recyclerView = null;
                    dialogs.dismiss();
                    dialogs.activity = activity;
                    (dialogs.bottomSheet = new BottomSheetDialog(dialogs.activity)).setContentView(R.layout.bottomsheet_dims_layout);
                    dialogs.bottomSheet.setCancelable(true);
                    dialogs.recyclerView = dialogs.bottomSheet.findViewById(R.id.bottom_sheet_recyclerview);
                    ImageView closeView = dialogs.bottomSheet.findViewById(R.id.close_alert);
                    dialogs.searchEdit = dialogs.bottomSheet.findViewById(R.id.dim_search_edit);
                    // The chosen prediction's full text becomes the address. getFullText(null)
                    // returns it without style spans. The setText then fires textWatcher, which
                    // may request a route.
                    dialogs.listener = (t, d) -> { String place = ((AutocompletePrediction) d[0]).getFullText(null).toString();
                        if (v.getId() == R.id.start_address_value) {
                            entry.startAddress = place;
                            selectedHolder.startAddress.setText(place);
                            selectedHolder.startAddress.setError(null);
                            // The favourite icon reflects whether the newly chosen address is
                            // already saved.
                            selectedHolder.favoriteStart.setSelected(isFavorite(place));
                            selectedHolder.resetStart.setVisibility(View.VISIBLE);
                        } else {
                            entry.endAddress = place;
                            selectedHolder.endAddress.setText(place);
                            selectedHolder.endAddress.setError(null);
                            selectedHolder.favoriteEnd.setSelected(isFavorite(place));
                            selectedHolder.resetEnd.setVisibility(View.VISIBLE);
                        }
                    };
                    // A fresh PredictionAdapter for each search sheet. Its item taps go through
                    // DialogHostListener to dialogs.listener set above.
                    dialogs.addressAdapter = new PredictionAdapter(activity);
                    // Lets the sheet resize when the soft keyboard opens, and opens it fully
                    // expanded without a collapsed state.
                    dialogs.bottomSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    dialogs.bottomSheet.getBehavior().setSkipCollapsed(true);
                    dialogs.bottomSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                    dialogs.searchEdit.addTextChangedListener(new AddressSearchWatcher(dialogs, activity));
                    dialogs.searchEdit.setOnEditorActionListener(new AddressSearchEditorListener(dialogs, activity));
                    LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                    dialogs.recyclerView.setLayoutManager(manager);
                    PredictionAdapter placeAdapter = dialogs.addressAdapter;
                    placeAdapter.listener = new DialogHostListener(dialogs);
                    dialogs.recyclerView.setAdapter(placeAdapter);
                    closeView.setOnClickListener(new AddressCloseClickListener(dialogs));
                    dialogs.bottomSheet.setOnDismissListener(new SheetDismissListener(dialogs));
                    dialogs.bottomSheet.show();
                    // A non-blank existing address is put into the search box. An empty field
                    // instead gets focus and a click on the search box.
                    if (searchText != null && !searchText.trim().isEmpty()) {
                        dialogs.searchEdit.setText(searchText);
                    } else {
                        dialogs.searchEdit.requestFocus();
                        dialogs.searchEdit.callOnClick();
                    }
                } else if (v.getId() == R.id.travel_value) {
                    // Travel selection sheet. The full travel list is used both as the complete
                    // list and as the filtered list.
                    BottomSheetDialogs dialogs = BottomSheetDialogs.getInstance();
                    ArrayList<KeyValueItem> travelList = reportData.travelList;
                    dialogs.dismiss();
                    (dialogs.bottomSheet = new BottomSheetDialog(activity)).setContentView(R.layout.bottomsheet_layout);
                    dialogs.bottomSheet.setCancelable(true);
                    RecyclerView listView = dialogs.bottomSheet.findViewById(R.id.bottom_sheet_recyclerview);
                    ImageView closeView = dialogs.bottomSheet.findViewById(R.id.close_alert);
                    ((TextView) dialogs.bottomSheet.findViewById(R.id.selection_msg)).setText("");
                    listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                    FilterableAdapter itemsAdapter = new FilterableAdapter(activity);
                    itemsAdapter.allItems = travelList;
                    itemsAdapter.filteredItems = travelList;
                    // The chosen key is parsed with Integer.valueOf into travelId, so a
                    // non-numeric key throws here. The key is also kept as the view's tag.
                    itemsAdapter.listener = new ItemClickListener(dialogs, listView, (t, d) -> { KeyValueItem item = (KeyValueItem) d[0];
                        entry.travelId = Integer.valueOf(item.key);
                        selectedHolder.travelValue.setText(item.value);
                        selectedHolder.travelValue.setTag(item.key);
                        selectedHolder.travelValue.setError(null);
                        eventBus.log("updateTop", entry);
                    });
                    listView.setAdapter(itemsAdapter);
                    // Close and dismiss handlers belong to the shared dialogs object and are set
                    // fresh for each sheet.
                    closeView.setOnClickListener(new CloseClickListener(dialogs));
                    dialogs.bottomSheet.setOnDismissListener(new HostDismissListener(dialogs));
                    dialogs.bottomSheet.show();
                } else if (v.getId() == R.id.currency_value) {
                    // Currency sheet with a search box. SearchTextWatcher and SearchEditorListener
                    // filter the same FilterableAdapter, and CurrencySelectListener applies the
                    // chosen currency to this holder and line.
                    BottomSheetDialogs dialogs = BottomSheetDialogs.getInstance();
                    ArrayList<KeyValueItem> currencies = reportData.currencies;
                    // References left over from an earlier sheet are cleared before the new one is
                    // built.
                    dialogs.dimAdapter = null;
                    dialogs.recyclerView = null;
                    dialogs.dismiss();
                    dialogs.activity = activity;
                    (dialogs.bottomSheet = new BottomSheetDialog(activity)).setContentView(R.layout.bottomsheet_autocomplete_layout);
                    dialogs.bottomSheet.setCancelable(true);
                    FilterableAdapter itemsAdapter = new FilterableAdapter(dialogs.activity);
                    ImageView closeView = dialogs.bottomSheet.findViewById(R.id.close_alert);
                    dialogs.searchEdit = dialogs.bottomSheet.findViewById(R.id.editbox);
                    dialogs.recyclerView = dialogs.bottomSheet.findViewById(R.id.bottom_sheet_recyclerview);
                    LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                    dialogs.recyclerView.setLayoutManager(manager);
                    dialogs.searchEdit.addTextChangedListener(new SearchTextWatcher(dialogs, itemsAdapter));
                    dialogs.searchEdit.setOnEditorActionListener(new SearchEditorListener(dialogs, itemsAdapter));
                    itemsAdapter.allItems = currencies;
                    itemsAdapter.filteredItems = currencies;
                    itemsAdapter.listener = new ItemActionListener(dialogs, new CurrencySelectListener(selectedHolder, entry));
                    dialogs.recyclerView.setAdapter(itemsAdapter);
                    dialogs.bottomSheet.show();
                    // The close and dismiss handlers are set after show. They are attached to the
                    // same sheet object, so they apply to this sheet.
                    closeView.setOnClickListener(new ResetClickListener(dialogs));
                    dialogs.bottomSheet.setOnDismissListener(new ResetDismissListener(dialogs));
                } else if (v.getId() == R.id.costtype_value) {
                    // Cost type sheet listing the form's expense types. CostTypeSelectListener
                    // applies the choice to this holder and line.
                    BottomSheetDialogs dialogs = BottomSheetDialogs.getInstance();
                    ArrayList<ExpenseType> types = reportData.types;
                    dialogs.dismiss();
                    (dialogs.bottomSheet = new BottomSheetDialog(activity)).setContentView(R.layout.bottomsheet_layout);
                    dialogs.bottomSheet.setCancelable(true);
                    RecyclerView listView = dialogs.bottomSheet.findViewById(R.id.bottom_sheet_recyclerview);
                    ImageView closeView = dialogs.bottomSheet.findViewById(R.id.close_alert);
                    ((TextView) dialogs.bottomSheet.findViewById(R.id.selection_msg)).setText("");
                    listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                    SimpleItemAdapter typesAdapter = new SimpleItemAdapter(activity);
                    typesAdapter.items = types;
                    typesAdapter.listener = new ItemSelectListener(dialogs, listView,
                            new CostTypeSelectListener(selectedHolder, entry));
                    listView.setAdapter(typesAdapter);
                    closeView.setOnClickListener(new CostTypeCloseClickListener(dialogs));
                    dialogs.bottomSheet.setOnDismissListener(new CancelDismissListener(dialogs));
                    dialogs.bottomSheet.show();
                } else if (v.getId() == R.id.ledger_acc_value) {
                    // The ledger account picker is requested only when online; offline the tap
                    // does nothing. Its answer arrives in serviceCallback with request code 108.
                    if (NetworkChecker.getInstance(activity).isConnected()) {
                        AppHelper.openLedgerPicker(getOuterAdapter().activity, serviceCallback, entry.invoiceId, entry.expenseId, "", 108, entry);
                    }
                } else if (v.getId() == R.id.header_value && v.getTag() != null) {
                    // Header value views carry the DropdownItem that bindHeaders set as their tag,
                    // and the views without a tag are skipped by the condition above.
                    DropdownItem header = (DropdownItem) v.getTag();
                    String parentCode = header.header.parentHeaderCode;
                    // The parent header has to be chosen before its child
                    boolean parentMissing = !parentCode.isEmpty()
                            && (!headerValues.containsKey(entry.expenseId) || !headerValues.get(entry.expenseId).containsKey(parentCode));
                    // If the parent header is missing, the dialog names the parent dimension found
                    // among the form's dimensions. If none matches, the tap silently does nothing.
                    if (parentMissing) {
                        for (int i = 0; i < reportData.dimensions.size(); i++) {
                            if (header.header.parentHeaderCode.equalsIgnoreCase(reportData.dimensions.get(i).headerCode)) {
                                ConfirmDialog.getInstance().show(activity, activity.getResources().getString(R.string.select_parent), activity.getResources().getString(R.string.slect_parent_first_start) + " " + reportData.dimensions.get(i).text, activity.getResources().getString(R.string.ok), "", null);
                                return;
                            }
                        }
                        return;
                    }
                    // The parent's cached item id and those cached under header codes "0" and "4"
                    // are sent, with -1 when nothing is cached. A header without a parent has an
                    // empty parent code, for which getCachedHeaderValue returns null.
                    DropdownItem current = getCachedHeaderValue(DetailAdapter.this, entry.expenseId, header.header.parentHeaderCode);
                    DropdownItem v0 = getCachedHeaderValue(DetailAdapter.this, entry.expenseId, "0");
                    DropdownItem v4 = getCachedHeaderValue(DetailAdapter.this, entry.expenseId, "4");
                    // The search text is the four-letter text "null". Because that text is not
                    // blank, requestDimensionValues first cancels any call pending on the client.
                    requestDimensionValues(DetailViewHolder.this, progressBar, entry.invoiceId, entry.expenseId, "", header.header, current != null ? current.itemId : -1, "null", v0 != null ? v0.itemId : -1, v4 != null ? v4.itemId : -1, entry);
                } else if (v.getId() == R.id.date_value) {
                    // The date picker opens on the shared dateCalendar, which may hold another
                    // row's date.
                    datePickerDialog = new DatePickerDialog(getOuterAdapter().activity, dateListener, dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH));
                    // Clear empties the line's date, and validateDate then marks the date field as
                    // missing.
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", (dialog, which) -> {
                        entry.date = "";
                        selectedHolder.dateView.setText("");
                        validateDate();
                    });
                    // Dates after the current moment cannot be picked.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                } else if (v.getId() == R.id.start_time_value) {
                    // 24-hour time pickers open at the last time picked. Clear empties both the
                    // line's time and the field.
                    timePickerDialog = new TimePickerDialog(getOuterAdapter().activity, startTimeListener, startTimeCalendar.get(Calendar.HOUR_OF_DAY), startTimeCalendar.get(Calendar.MINUTE), true);
                    timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.clear), (dialog, which) -> {
                        entry.startTime = "";
                        selectedHolder.startTime.setText("");
                    });
                    timePickerDialog.show();
                } else if (v.getId() == R.id.end_time_value) {
                    timePickerDialog = new TimePickerDialog(getOuterAdapter().activity, endTimeListener, endTimeCalendar.get(Calendar.HOUR_OF_DAY), endTimeCalendar.get(Calendar.MINUTE), true);
                    timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.clear), (dialog, which) -> {
                        entry.endTime = "";
                        selectedHolder.endTime.setText("");
                    });
                    timePickerDialog.show();
                }
            }
        };
        /**
         * Touch on the distance or own-share field. It is attached only on editable lines.
         */
        public View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // As on a click, the touched row becomes the current one before the keypad is bound
                // to currentPosition.
                getOuterAdapter().currentPosition = getLayoutPosition(); selectedHolder = DetailViewHolder.this;
                showKeyboardFor(getOuterAdapter(), (EditText) v, eventListener);
                AppUtils.adjustForKeyboard(activity);
                // Returning true consumes the touch, so the system keyboard is not raised by it
                // and the in-app keypad is shown instead.
                return true;
            }
        };
        /**
         * Attached to both address fields after each bind. It works on getCurrentEntry, the line
         * at currentPosition, rather than on this holder's tagged line.
         */
        public TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                ExpenseLine entry = getOuterAdapter().getCurrentEntry();
                // With both addresses present, both parsed to locations and a connection
                // available, a route is requested, and its distance arrives as "OnDirectSuccess".
                // If either address cannot be parsed, or the device is offline, nothing happens.
                if (!entry.startAddress.isEmpty() && !entry.endAddress.isEmpty()) {
                    Location startLocation = AppHelper.parseLocation(entry.startAddress);
                    Location endLocation = AppHelper.parseLocation(entry.endAddress);
                    if (startLocation != null && endLocation != null && NetworkChecker.getInstance(getOuterAdapter().activity).isConnected()) {
                        AppHelper.drawRoute(getOuterAdapter().activity, serviceCallback,
                                new LatLng(startLocation.getLatitude(), startLocation.getLongitude()),
                                new LatLng(endLocation.getLatitude(), endLocation.getLongitude()), true, entry.getKmUnit());
                    }
                } else {
                    // With an address missing, every route-derived value is cleared on the line
                    // and in the fields, and the change is reported.
                    entry.qty = "";
                    entry.originalQty = "";
                    entry.ownKm = "";
                    entry.travelTime = "";
                    entry.totalValue = "";
                    distanceValue.setText(entry.getQty());
                    totalValue.setText(entry.getTotal());
                    ownshareValue.setText(entry.getOwnKm());
                    entry.lineNotes = "";
                    getOuterAdapter().eventBus.log("updateTop", entry);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        };
        /**
         * When the distance or own-share field loses focus, the value is committed the same way as
         * a keypad "done".
         */
        public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The line comes from the layout tag set at bind time, so this row's own line
                    // is updated regardless of currentPosition.
                    ExpenseLine entry = (ExpenseLine) detailLayout.getTag();
                    if (v.getId() == R.id.distance_value) {
                        // The caret goes to the end of the formatted value here, unlike the keypad
                        // path, which puts it before the separator.
                        String newVal = AppUtils.formatAmount(distanceValue.getText().toString()); distanceValue.setText(newVal); distanceValue.setSelection(distanceValue.getText().length()); entry.qty = newVal;
                        // Both the system keyboard and the in-app keypad are hidden.
                        entry.originalQty = AppUtils.addAmounts(entry.getOwnKm(), entry.getQty()); AppUtils.hideKeyboard(activity); hideKeyboard();
                        // A zero distance sets a zero total and sends no request.
                        if (entry.getQty().equalsIgnoreCase(AppHelper.getZeroValue())) {
                            entry.qty = AppHelper.getZeroValue(); distanceValue.setText(entry.getQty()); entry.totalValue = AppHelper.getZeroValue(); totalValue.setText(entry.getTotal());
                            if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue())) totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle)); else totalValue.setError(null);
                        } else {
                            // The early return skips the notes update below. The later
                            // "OnGetMileageRate" answer rebuilds the notes.
                            if (entry.enableMilCalc) {
                                AppHelper.calculateMileage(getOuterAdapter().activity, serviceCallback, entry.invoiceId, entry.expenseId, entry.getCurrency(), entry.getCostType(), entry.getQty(), entry.date);
                                return;
                            }
                            entry.totalValue = AppUtils.multiplyAmounts(entry.getQty(), entry.getAmount()); entry.totalValue = AppUtils.multiplyAmounts(entry.getTotal(), entry.getExchangeRate()); totalValue.setText(entry.getTotal());
                            if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue())) totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle)); else totalValue.setError(null);
                        }
                    } else {
                        // Focus changes on any other field are ignored.
                        if (v.getId() != R.id.ownshare_value) return;
                        // Own share is formatted and stored, and the distance is then derived from
                        // originalQty, as in the keypad path.
                        String newVal = entry.ownKm = AppUtils.formatAmount(ownshareValue.getText().toString()); ownshareValue.setText(newVal); ownshareValue.setSelection(ownshareValue.getText().length());
                        entry.qty = AppUtils.subtractAmounts(entry.getOwnKm(), entry.getOriginalQty()); distanceValue.setText(entry.getQty()); AppUtils.hideKeyboard(activity); hideKeyboard();
                        if (entry.getQty().equalsIgnoreCase(AppHelper.getZeroValue())) {
                            entry.qty = AppHelper.getZeroValue(); distanceValue.setText(entry.getQty()); entry.totalValue = AppHelper.getZeroValue(); totalValue.setText(entry.getTotal());
                            if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue())) totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle)); else totalValue.setError(null);
                        } else {
                            if (entry.enableMilCalc) {
                                AppHelper.calculateMileage(getOuterAdapter().activity, serviceCallback, entry.invoiceId, entry.expenseId, entry.getCurrency(), entry.getCostType(), entry.getQty(), entry.date);
                                return;
                            }
                            entry.totalValue = AppUtils.multiplyAmounts(entry.getQty(), entry.getAmount()); entry.totalValue = AppUtils.multiplyAmounts(entry.getTotal(), entry.getExchangeRate()); totalValue.setText(entry.getTotal());
                            if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue())) totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle)); else totalValue.setError(null);
                        }
                    }
                    // Reached only with local calculation, so the notes follow the new distance at
                    // once.
                    entry.lineNotes = RouteText.buildRouteSummary(entry.startAddress, entry.endAddress, entry.getQty(), entry.getTravelTime(), entry.returnTrip);
                }
            }
        };
        /**
         * Writes the picked date to the line at currentPosition and to selectedHolder, which the
         * click set for the row that opened the picker.
         */
        public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The shared calendar keeps the picked day, so the next picker opens on it.
                dateCalendar.set(Calendar.YEAR, year); dateCalendar.set(Calendar.MONTH, month); dateCalendar.set(Calendar.DAY_OF_MONTH, day);
                getEntry(currentPosition).date = AppUtils.formatDate(dateCalendar.getTime()); selectedHolder.dateView.setText(getEntry(currentPosition).date);
                // The field's error mark is cleared, because a date is now present.
                validateDate();
            }
        };
        /**
         * Shows the picked time on this holder's field and stores that shown text on the line at
         * currentPosition. The picked time stays in startTimeCalendar.
         */
        public TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                startTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay); startTimeCalendar.set(Calendar.MINUTE, minute);
                // AppUtils.formatTime gets null as its second argument.
                startTime.setText(AppUtils.formatTime(getOuterAdapter().startTimeCalendar.getTime(), null)); startTime.setError(null);
                getEntry(currentPosition).startTime = startTime.getText().toString();
            }
        };
        /**
         * Same flow as the start time, for the end time.
         */
        public TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                endTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay); endTimeCalendar.set(Calendar.MINUTE, minute);
                endTime.setText(AppUtils.formatTime(getOuterAdapter().endTimeCalendar.getTime(), null)); endTime.setError(null);
                getEntry(currentPosition).endTime = endTime.getText().toString();
            }
        };

        // Mileage calculation service callback
        public final EventLogger serviceCallback = new EventLogger() {
            @Override public void log(String action, Object... args) {
                // The spinner is hidden first on every answer, failures included.
                progressBar.setVisibility(View.GONE);
                // The line is taken from selectedHolder's tag, so an answer applies to the row
                // that is selected when it arrives.
                ExpenseLine entry = (ExpenseLine) selectedHolder.detailLayout.getTag();
                if (action.equalsIgnoreCase("OnSuccess")) {
                    // args[1] is the request code given when sending. 107 comes from
                    // requestDimensionValues, and 108 from the ledger picker call.
                    if (((Integer) args[1]).intValue() == 107) {
                        // The header of the first returned item locates the header row, whose tag
                        // gives the current value.
                        ItemLists lists = (ItemLists) args[0];
                        DropdownItem current = (DropdownItem) findValueView(selectedHolder, lists.items.get(0).header).getTag();
                        BottomSheetDialogs bottomSheetDialog = BottomSheetDialogs.getInstance();
                        // An already built dimension sheet is refreshed in place. Otherwise a new
                        // sheet opens with DimensionValueListener for this row.
                        boolean shown = bottomSheetDialog.bottomSheet != null && bottomSheetDialog.recyclerView != null && bottomSheetDialog.dimAdapter != null;
                        if (shown) BottomSheetDialogs.getInstance().updateDimensions(lists.items, current);
                        else BottomSheetDialogs.getInstance().showDimensionsSheet(activity, lists.items, current, new DimensionValueListener(selectedHolder, entry));
                    } else if (((Integer) args[1]).intValue() == 109) {
                        // Applies any suggested values first, then the enabled and disabled state
                        // of each header.
                        ItemLists lists = (ItemLists) args[0];
                        if (lists.items.size() > 0) applyServerValues(DetailAdapter.this, lists.items, selectedHolder, entry);
                        applyEntryStatuses(DetailAdapter.this, lists.headerFlags, selectedHolder, entry);
                    } else if (((Integer) args[1]).intValue() == 108) {
                        // Ledger account list. It opens or refreshes the same dimension sheet with
                        // no current value, and LedgerAccountListener applies the choice.
                        ItemLists lists = (ItemLists) args[0];
                        BottomSheetDialogs bottomSheetDialog = BottomSheetDialogs.getInstance();
                        boolean shown = bottomSheetDialog.bottomSheet != null && bottomSheetDialog.recyclerView != null && bottomSheetDialog.dimAdapter != null;
                        BottomSheetDialogs dialogs = BottomSheetDialogs.getInstance();
                        if (shown) dialogs.updateDimensions(lists.items, null);
                        else dialogs.showDimensionsSheet(activity, lists.items, null, new LedgerAccountListener(selectedHolder, entry));
                    } else if (((Integer) args[1]).intValue() == 110) {
                        // Like code 109, but also re-applies the ledger-based enabling of the
                        // travel and ledger dimension rows afterwards.
                        ItemLists lists = (ItemLists) args[0];
                        if (lists.items.size() > 0) applyServerValues(DetailAdapter.this, lists.items, selectedHolder, entry);
                        applyEntryStatuses(DetailAdapter.this, lists.headerFlags, selectedHolder, entry);
                        refreshRequiredHeaders(selectedHolder, entry);
                    }
                } else if (action.equalsIgnoreCase("OnDirectSuccess")) {
                    // Route answer. args[1] is the distance, which is formatted, and args[2] the
                    // travel time. originalQty again becomes own share plus distance.
                    entry.qty = AppUtils.formatAmount((String) args[1]); entry.originalQty = AppUtils.addAmounts(entry.getOwnKm(), entry.getQty()); entry.travelTime = (String) args[2];
                    // A return trip doubles the route distance: a 12 km route gives 24.
                    if (entry.returnTrip) { entry.qty = AppUtils.multiplyAmounts(entry.getQty(), "2" + AppHelper.getDecimalSeparator() + "00"); entry.originalQty = AppUtils.multiplyAmounts(entry.getOriginalQty(), "2" + AppHelper.getDecimalSeparator() + "00"); }
                    // "showHideNotes" is reported as soon as the distance changes, before any rate
                    // comes back.
                    distanceValue.setText(entry.getQty()); eventBus.log("showHideNotes", entry);
                    if (entry.enableMilCalc) {
                        AppHelper.calculateMileage(getOuterAdapter().activity, serviceCallback, entry.invoiceId, entry.expenseId, entry.getCurrency(), entry.getCostType(), entry.getQty(), entry.date);
                    } else {
                        entry.totalValue = AppUtils.multiplyAmounts(entry.getQty(), entry.getAmount()); entry.totalValue = AppUtils.multiplyAmounts(entry.getTotal(), entry.getExchangeRate()); totalValue.setText(entry.getTotal());
                        if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue())) totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle)); else totalValue.setError(null);
                        entry.lineNotes = RouteText.buildRouteSummary(entry.startAddress, entry.endAddress, entry.getQty(), entry.getTravelTime(), entry.returnTrip);
                    }
                } else if (action.equalsIgnoreCase("OnGetMileageRate")) {
                    // Server rate. A missing total or unit rate becomes zero, both on the returned
                    // object and on the line.
                    RateSummary rate = (RateSummary) args[0];
                    if (rate.totalValue == null) rate.totalValue = AppHelper.getZeroValue();
                    entry.totalValue = rate.totalValue;
                    if (rate.unitRate == null) rate.unitRate = AppHelper.getZeroValue();
                    entry.amount = rate.unitRate;
                    // Both amount and total are shown, and the zero-total check runs as for a
                    // local result.
                    amountValue.setText(entry.getAmount()); totalValue.setText(entry.getTotal());
                    if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue())) totalValue.setError(getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle)); else totalValue.setError(null);
                    entry.lineNotes = RouteText.buildRouteSummary(entry.startAddress, entry.endAddress, entry.getQty(), entry.getTravelTime(), entry.returnTrip);
                    // This answer reports both "showHideNotes" and "updateTop".
                    eventBus.log("showHideNotes", entry); eventBus.log("updateTop", entry);
                } else if (action.equalsIgnoreCase("OnFailure")) {
                    // args[0] carries the message shown in a short toast. The line is left
                    // unchanged.
                    String errorMsg = (String) args[0]; AppUtils.showShortToast(activity, errorMsg);
                }
            }
        };

        // Apply the chosen expense type to the line and the given holder
        public static void applyCostType(DetailViewHolder holder, ExpenseType type, ExpenseLine entry, DetailViewHolder target) {
            // Writes the type to target's views and to the line. holder is used only to reach the
            // adapter for strings and eventBus.
            target.costTypeValue.setTag(type);
            target.costTypeValue.setText(type.text);
            // The line keeps the type's code, text and object, and takes its allowZero rule.
            entry.costType = type.code;
            entry.costTypeStr = type.text;
            entry.expenseType = type;
            target.purposeValue.setText(entry.getDescription());
            entry.allowZero = type.allowZero;
            // With local calculation the type's unit value becomes the line's amount, and the
            // total is recomputed as qty times amount times exchange rate.
            if (!entry.enableMilCalc) {
                // An empty unit value is replaced with zero on the shared ExpenseType object
                // itself, so every line using that type later reads zero.
                if (type.unitValue.isEmpty()) {
                    type.unitValue = AppHelper.getZeroValue();
                }
                entry.amount = type.unitValue;
                target.amountValue.setText(entry.getAmount());
                entry.totalValue = AppUtils.multiplyAmounts(entry.getQty(), entry.getAmount());
                entry.totalValue = AppUtils.multiplyAmounts(entry.getTotal(), entry.getExchangeRate());
                target.totalValue.setText(entry.getTotal());
                // Only the local path reports "updateTop" here.
                holder.getOuterAdapter().eventBus.log("updateTop", entry);
            }
            // Runs on both paths, so a server-calculated line is also re-checked against the new
            // type's allowZero.
            if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue())) {
                target.totalValue.setError(holder.getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
            } else {
                target.totalValue.setError(null);
            }
            // The ledger account is taken from the type only when the type has one. Otherwise the
            // line keeps its current account.
            if (!type.ledgerAccountCode.isEmpty()) {
                String account = entry.ledgerAccount = type.ledgerAccountCode;
                target.ledgerValue.setText(account);
                if (entry.ledgerAccount.isEmpty()) {
                    target.ledgerValue.setError(holder.getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
                } else {
                    target.ledgerValue.setError(null);
                }
            }
            // When the type needs a car registration, an empty registration field is marked
            // missing. Types that do not need one leave the mark as it was.
            if (type.carRegRequired) {
                if (target.carRegValue.getText().toString().isEmpty()) {
                    target.carRegValue.setError(holder.getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
                } else {
                    target.carRegValue.setError(null);
                }
            }
            target.costTypeValue.setError(null);
            // "showHideTop" is always reported, whatever path ran.
            holder.getOuterAdapter().eventBus.log("showHideTop", entry);
        }

        // Inflate one header row per dimension and fill it with the stored or saved value
        public static void bindHeaders(DetailViewHolder holder, int position, DetailViewHolder target) {
            // Rebuilds every header row on each bind. Each row starts from the form's default, is
            // overridden by this line's cached value or its first saved default with a non-empty
            // value, and is then cached when it holds a real value. Read-only lines lose the arrow
            // and the click.
            DetailAdapter adapter = holder.getOuterAdapter();
            target.dimensionsLayout.removeAllViews();
            target.dimensionsLayout.setVisibility(View.GONE);
            target.dimensionsLayout.setVisibility(View.VISIBLE);
            // One row per form dimension, in the form's order.
            for (int i = 0; i < adapter.reportData.dimensions.size(); i++) {
                DimensionField field = adapter.reportData.dimensions.get(i);
                View headerView = adapter.activity.getLayoutInflater().inflate(R.layout.header_layout, holder.dimensionsLayout, false);
                // The row is tagged with its DimensionField, and findValueView later finds the row
                // by that tag.
                headerView.setTag(field);
                target.dimensionsLayout.addView(headerView);
                ((TextView) headerView.findViewById(R.id.title_header)).setText(field.text);
                TextView valueView = headerView.findViewById(R.id.header_value);
                // The form default starts as a placeholder (the true argument marks it as such).
                // It counts as a real value only once its value text is non-blank.
                DropdownItem item = new DropdownItem(true);
                item.hCode = field.headerCode;
                item.header = field;
                item.itemId = field.defaultDimensionId;
                item.value = field.defaultDimensionValue;
                item.text = field.defaultDimensionText;
                // The line is looked up again for each dimension. It is the same line each time.
                ExpenseLine entry = adapter.getEntry(position);
                Map<String, DropdownItem> items;
                // A cached value for this line and header wins. Without one, items is reset to
                // null so that the saved defaults are searched instead.
                if (!adapter.headerValues.containsKey(entry.expenseId) || !(items = adapter.headerValues.get(entry.expenseId)).containsKey(field.headerCode)) {
                    items = null;
                }
                if (items == null) {
                    for (int j = 0; j < adapter.getEntry(position).dimDefaults.size(); j++) {
                        DropdownItem saved = adapter.getEntry(position).dimDefaults.get(j);
                        // Only a saved default with a non-empty value replaces the form default.
                        if (saved.hCode.equalsIgnoreCase(field.headerCode) && !saved.value.isEmpty()) {
                            item = saved;
                            break;
                        }
                    }
                } else {
                    item = items.get(field.headerCode);
                }
                // A non-blank value marks the item as real, so it is cached below and counts as a
                // parent value for child headers.
                if (!item.value.trim().isEmpty()) {
                    item.dummy = false;
                }
                valueView.setText(item.text);
                valueView.setTag(item);
                // A blank text keeps any missing mark the row already had.
                if (!item.text.trim().isEmpty()) {
                    valueView.setError(null);
                }
                // The travel and ledger dimension rows are tracked only when ledger and dimensions
                // may not be combined.
                if (!adapter.reportData.ledgerDimHeaderCombineAllowed) {
                    if (field.headerCode.equalsIgnoreCase("3")) {
                        adapter.travelField = field;
                    } else if (field.headerCode.equalsIgnoreCase("4")) {
                        adapter.ledgerField = field;
                    }
                }
                // Only real values are cached, so a placeholder never satisfies the parent check
                // in clickListener.
                if (!item.dummy) {
                    Map<String, DropdownItem> lineItems = adapter.headerValues.get(adapter.getEntry(position).expenseId);
                    if (lineItems == null) {
                        lineItems = new HashMap<>();
                    }
                    lineItems.put(field.headerCode, item);
                    adapter.headerValues.put(adapter.getEntry(position).expenseId, lineItems);
                }
                // A read-only line has its arrow removed and gets no click listener, so its header
                // value cannot be changed.
                if (adapter.getEntry(position).partialStatus != 12 && adapter.getEntry(position).partialStatus > 0) {
                    valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                } else {
                    valueView.setOnClickListener(holder.clickListener);
                }
                // Runs after each row is added, so the final pass sees the travel and ledger rows
                // once both exist.
                holder.refreshRequiredHeaders(target, adapter.getEntry(position));
            }
        }

        // Request the values of a dimension header from the server
        public static void requestDimensionValues(DetailViewHolder holder, ProgressBar bar, int invoiceId, int expenseId, String ledgerAccount, DimensionField header, int parentDimId, String searchText,
                int header0Id, int header4Id, ExpenseLine entry) {
            // Offline the request is skipped and nothing is shown. The answer arrives in the
            // holder's serviceCallback with request code 107.
            if (NetworkChecker.getInstance(holder.getOuterAdapter().activity).isConnected()) {
                Activity host = holder.getOuterAdapter().activity;
                EventLogger callback = holder.serviceCallback;
                String headerCode = header.headerCode;
                String parentCode = header.parentHeaderCode;
                // A non-blank search text cancels whatever call is pending on the client before
                // the new one is built.
                if (searchText != null && !searchText.trim().isEmpty()) {
                    AppHelper.getClient(callback).cancel();
                }
                // No second request is started while the loading dialog is shown.
                if (!LoadingDialog.isLoadingShown()) {
                    // prepareRequest comes first, and the parameters are then added to
                    // AppHelper.requestParams, a single shared object, which the send below passes
                    // along.
                    AppHelper.prepareRequest(callback, invoiceId);
                    AppHelper.requestParams.addProperty("InvLineId", expenseId);
                    AppHelper.requestParams.addProperty("DimHeader", headerCode);
                    AppHelper.requestParams.addProperty("PHC", parentCode);
                    AppHelper.requestParams.addProperty("PDimId", parentDimId);
                    AppHelper.requestParams.addProperty("searchText", searchText);
                    AppHelper.requestParams.addProperty("LedgerAcc", ledgerAccount);
                    AppHelper.requestParams.addProperty("HD0Id", header0Id);
                    AppHelper.requestParams.addProperty("Hd4Id", header4Id);
                    LoadingDialog.showLoading(host);
                    // The header and the line travel with the request, together with the code 107
                    // that serviceCallback matches on.
                    AppHelper.getClient(callback).send(13, AppHelper.requestParams, 107, header, entry);
                }
            }
        }

        // Refresh parent-required headers
        public final void refreshRequiredHeaders(DetailViewHolder holder, ExpenseLine entry) {
            // Applies only when ledger and dimensions may not be combined. A non-empty ledger
            // account disables the travel and ledger dimension rows and drops their cached values,
            // while an empty one re-enables them with their cached values.
            if (!reportData.ledgerDimHeaderCombineAllowed) {
                boolean enable = true;
                if (holder.ledgerValue.getText() != null && !holder.ledgerValue.getText().toString().trim().isEmpty()) enable = false;
                // collectEmptyField adds the code of each row it disables, and only those codes
                // are removed from the cache.
                ArrayList<String> fieldCodes = new ArrayList<>();
                if (travelField != null) collectEmptyField(fieldCodes, travelField, enable, holder, entry);
                if (ledgerField != null) collectEmptyField(fieldCodes, ledgerField, enable, holder, entry);
                if (!enable) clearHeaderValues(entry, fieldCodes);
            }
        }

        /**
         * Returns true when the date at currentPosition is missing, after marking selectedHolder's
         * date field. Otherwise it clears the mark.
         */
        public boolean validateDate() {
            boolean missing = false;
            // Any exception, such as no line at currentPosition, is caught and logged. The date
            // then counts as present and the mark is cleared.
            try {
                if (getEntry(currentPosition).date == null || getEntry(currentPosition).date.isEmpty()) {
                    selectedHolder.dateView.setError(activity.getResources().getString(R.string.filed_missing_tittle));
                    missing = true;
                }
            } catch (Exception ex) { ex.printStackTrace(); }
            if (!missing) selectedHolder.dateView.setError(null);
            return missing;
        }
    }

    /**
     * The row count is zero until setup provides a form, which keeps RecyclerView from binding
     * earlier.
     */
    @Override
    public int getItemCount() {
        if (reportData == null) return 0;
        else return reportData.expenseLines.size();
    }

    /**
     * Returns null when currentPosition is at or past the end of the list.
     */
    public ExpenseLine getCurrentEntry() {
        if (currentPosition < reportData.expenseLines.size()) return reportData.expenseLines.get(currentPosition);
        else return null;
    }

    /**
     * Returns null for a position at or past the end of the list.
     */
    public ExpenseLine getEntry(int position) {
        if (position < reportData.expenseLines.size()) return reportData.expenseLines.get(position);
        else return null;
    }

    /**
     * Adds every line's total to a running sum that starts at the zero value and returns it as
     * text, for example line totals 10 and 25 give 35.
     */
    public String buildSummary() {
        String total = AppHelper.getZeroValue();
        for (int i = 0; i < reportData.expenseLines.size(); i++) {
            total = AppUtils.addAmounts(reportData.expenseLines.get(i).getTotal(), total);
        }
        return total;
    }

    /**
     * Reads the registration from the bound field rather than from the line, so it returns null
     * when no holder is stored for the id.
     */
    public String getCarRegNo(int expenseId) {
        if (getHolder(expenseId, 0) != null) return getHolder(expenseId, 0).carRegValue.getText().toString();
        else return null;
    }

    /**
     * A positive id is looked up directly. Zero or a negative id goes through the line at
     * position, so position matters only in that case.
     */
    public DetailViewHolder getHolder(int expenseId, int position) {
        DetailViewHolder holder;
        if (expenseId > 0) holder = holdersByExpenseId.get(expenseId);
        else holder = holdersByExpenseId.get(getEntry(position).expenseId);
        return holder;
    }

    /**
     * Fills the card for the line at position and rewires its listeners. Any exception is caught,
     * printed and shown as a long toast, so a bad line leaves a partly filled card.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder detail = (DetailViewHolder) holder;
        // A position beyond the form's lines binds nothing.
        if (getItemCount() > position) {
            try {
                ExpenseLine entry = getEntry(position);
                // The line is kept as the layout's tag, and focusListener and serviceCallback read
                // it back from there.
                detail.detailLayout.setTag(entry);
                // A dated line moves the shared dateCalendar. A new line (id 0) without a date
                // gets the calendar's current date as its own.
                if (!entry.date.isEmpty()) dateCalendar.setTime(AppUtils.parseDate(entry.date));
                else if (entry.expenseId == 0) entry.date = AppUtils.formatDate(dateCalendar.getTime());
                // Any unit other than "Km", compared ignoring case, switches both titles to the
                // miles wording.
                if (!entry.getKmUnit().equalsIgnoreCase("Km")) { detail.distanceTitle.setText(activity.getString(R.string.distance_miles)); detail.ownshareTitle.setText(activity.getString(R.string.ownshare_mil)); }
                else { detail.distanceTitle.setText(activity.getString(R.string.distance)); detail.ownshareTitle.setText(activity.getString(R.string.ownshare)); }
                detail.currencyTitle.setText(reportData.listHeader.currency); detail.currencyValue.setText(entry.getCurrency()); detail.dateView.setText(entry.date);
                detail.distanceValue.setText(entry.getQty()); detail.ownshareValue.setText(entry.getOwnKm()); detail.purposeValue.setText(entry.getDescription());
                // The watcher of an earlier bind must not take this bind's address texts as edits.
                detail.startAddress.removeTextChangedListener(detail.textWatcher); detail.endAddress.removeTextChangedListener(detail.textWatcher);
                // These setText calls happen while textWatcher is detached, so binding does not
                // count as an address edit.
                detail.startTime.setText(entry.startTime); detail.endTime.setText(entry.endTime); detail.startAddress.setText(entry.startAddress);
                // An empty address is marked missing and its reset icon hidden. Otherwise the mark
                // is cleared and the icon shown.
                if (entry.startAddress.isEmpty()) { detail.startAddress.setError(activity.getResources().getString(R.string.filed_missing_tittle)); detail.resetStart.setVisibility(View.GONE); }
                else { detail.startAddress.setError(null); detail.resetStart.setVisibility(View.VISIBLE); }
                detail.endAddress.setText(entry.endAddress);
                if (entry.endAddress.isEmpty()) { detail.endAddress.setError(activity.getResources().getString(R.string.filed_missing_tittle)); detail.resetEnd.setVisibility(View.GONE); }
                else { detail.endAddress.setError(null); detail.resetEnd.setVisibility(View.VISIBLE); }
                // The registration comes from the line. applyCostType later marks it when the type
                // needs one.
                detail.carRegValue.setText(entry.getCarRegNo());
                detail.amountTitle.setText(reportData.listHeader.amount);
                detail.amountValue.setText(entry.getAmount());
                detail.totalTitle.setText(reportData.listHeader.totalAmount);
                detail.companyCurrency.setText(AppConfig.getCurrency());
                detail.totalValue.setText(entry.getTotal());
                // The travel row is shown only when the form asks for it. A travelId above zero is
                // matched against the travel list by key.
                if (reportData.showTravel) {
                    detail.travelLayout.setVisibility(View.VISIBLE); detail.travelTitle.setText(reportData.listHeader.travelNo); detail.travelValue.setOnClickListener(detail.clickListener);
                    if (entry.travelId > 0) {
                        for (int i = 0; i < reportData.travelList.size(); i++) {
                            KeyValueItem item = reportData.travelList.get(i);
                            // Empty keys are skipped before the Integer.valueOf parse.
                            if (!item.key.isEmpty() && entry.travelId == Integer.valueOf(item.key).intValue()) {
                                detail.travelValue.setText(item.value); detail.travelValue.setTag(item.key); detail.travelValue.setError(null); break;
                            }
                        }
                    } else {
                        // A line with no travel id is marked missing.
                        detail.travelValue.setError(activity.getResources().getString(R.string.filed_missing_tittle));
                    }
                }
                // The ledger row is shown only when the form asks for it. An empty account is
                // marked missing.
                if (reportData.showLedger) {
                    detail.ledgerLayout.setVisibility(View.VISIBLE); detail.ledgerTitle.setText(reportData.listHeader.ledgerAccount); detail.ledgerValue.setOnClickListener(detail.clickListener); detail.ledgerValue.setText(entry.ledgerAccount);
                    if (entry.ledgerAccount.isEmpty()) detail.ledgerValue.setError(activity.getResources().getString(R.string.filed_missing_tittle));
                    else detail.ledgerValue.setError(null);
                }
                // A line without a resolved type gets the form type whose code matches, applied
                // fully through applyCostType, which also resets a locally calculated amount and
                // total. Otherwise only the stored type text is shown.
                if (entry.expenseType == null) {
                    for (int i = 0; i < reportData.types.size(); i++) {
                        ExpenseType type = reportData.types.get(i);
                        if (entry.getCostType().equalsIgnoreCase(type.code)) { DetailViewHolder.applyCostType(detail, type, entry, detail); break; }
                    }
                } else if (!entry.getCostTypeStr().isEmpty()) detail.costTypeValue.setText(entry.getCostTypeStr());
                // The cost type is marked missing whenever its field text is still empty.
                if (detail.costTypeValue.getText().toString().isEmpty()) detail.costTypeValue.setError(activity.getResources().getString(R.string.filed_missing_tittle)); else detail.costTypeValue.setError(null);
                detail.returnButton.setChecked(entry.returnTrip);
                // A zero total is marked unless the type allows zero.
                if (!entry.allowZero && entry.getTotal().equalsIgnoreCase(AppHelper.getZeroValue())) detail.totalValue.setError(activity.getResources().getString(R.string.filed_missing_tittle)); else detail.totalValue.setError(null);
                // A holder reused from a read-only line gets its inputs enabled again first.
                detail.distanceValue.setEnabled(true); detail.ownshareValue.setEnabled(true); detail.returnButton.setEnabled(true); detail.carRegValue.setEnabled(true); detail.purposeValue.setEnabled(true); detail.travelValue.setEnabled(true); detail.costTypeValue.setEnabled(true); detail.ledgerValue.setEnabled(true);
                // The arrow is restored first, because a reused holder may come from a read-only
                // line that had it removed.
                detail.travelValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.down_arrow_svg), null);
                // Any partialStatus other than 0 and 12 disables the inputs and removes the arrows
                // and reset icons here. Only other lines get the keypad's focus and touch
                // listeners.
                if (entry.partialStatus != 0 && entry.partialStatus != 12) {
                    detail.resetStart.setVisibility(View.GONE); detail.resetEnd.setVisibility(View.GONE); detail.distanceValue.setEnabled(false); detail.ownshareValue.setEnabled(false); detail.returnButton.setEnabled(false); detail.carRegValue.setEnabled(false); detail.purposeValue.setEnabled(false); detail.travelValue.setEnabled(false); detail.travelValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null); detail.costTypeValue.setEnabled(false); detail.costTypeValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null); detail.ledgerValue.setEnabled(false); detail.ledgerValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                } else { detail.distanceValue.setOnFocusChangeListener(detail.focusListener); detail.ownshareValue.setOnFocusChangeListener(detail.focusListener); detail.distanceValue.setOnTouchListener(detail.touchListener); detail.ownshareValue.setOnTouchListener(detail.touchListener); }
                // Header rows are rebuilt after the line's own fields are set.
                DetailViewHolder.bindHeaders(detail, position, detail);
                // Favourite icons follow the current favourites list. The holder is stored under
                // the line's expense id.
                detail.favoriteStart.setSelected(isFavorite(entry.startAddress)); detail.favoriteEnd.setSelected(isFavorite(entry.endAddress)); holdersByExpenseId.put(entry.expenseId, detail);
                // Before any click, selectedHolder becomes the holder bound at currentPosition.
                if (selectedHolder == null && position == currentPosition) { selectedHolder = holdersByExpenseId.get(entry.expenseId); }
                // textWatcher is re-attached only after all address text has been set.
                detail.startAddress.addTextChangedListener(detail.textWatcher); detail.endAddress.addTextChangedListener(detail.textWatcher);
                // The one-time rate request goes out for the first line bound after setup, with
                // this holder's callback.
                if (firstBind) { firstBind = false; AppHelper.calculateMileage(activity, detail.serviceCallback, entry.invoiceId, entry.expenseId, entry.getCurrency(), entry.getCostType(), entry.getQty(), entry.date); }
            } catch (Exception ex) { ex.printStackTrace(); ex.getMessage(); AppUtils.showLongToast(activity, ex.getMessage()); }
        }
    }

    /**
     * Inflates the card layout for a new holder. If inflation throws, the error is printed and
     * null is returned as the holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DetailViewHolder holder;
        try {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.detail_layout_separate, parent, false);
            holder = new DetailViewHolder(itemView);
        } catch (Exception ex) { ex.printStackTrace(); ex.getMessage(); holder = null; }
        return holder;
    }

    public void hideKeyboard() {
        // Hides the shared keypad without unbinding its field.
        numericKeyboard.setVisibility(View.GONE);
    }

    // Collect fields with empty values
    public final ArrayList<String> collectEmptyField(ArrayList<String> fieldCodes, DimensionField header, boolean enable, DetailViewHolder holder, ExpenseLine entry) {
        // Applies enable to the header row of header on holder. When enabling, the cached item (or
        // a blank placeholder) is rebound and fieldCodes comes back unchanged. When disabling, the
        // row is blanked and header's code is appended so the caller can drop its cached value. A
        // header with no row on holder is skipped.
        if (headerValues.size() > 0 && headerValues.containsKey(entry.expenseId)) {
            Map<String, DropdownItem> items = headerValues.get(entry.expenseId);
            if (items != null && items.containsKey(header.headerCode)) {
                DropdownItem headerItem = items.get(header.headerCode);
                DimensionField headerField = headerItem.header;
                // A header with no row on this card is skipped and not listed.
                if (findValueView(holder, header) == null) return fieldCodes;
                TextView headerView = findValueView(holder, header);
                DropdownItem clearedItem = null;
                // Disabling replaces the cached value with a blank placeholder that keeps the
                // header.
                if (!enable) { clearedItem = new DropdownItem(true); clearedItem.header = headerField; }
                bindHeaderView(headerView, enable, enable ? headerItem : clearedItem, null, entry);
                if (enable) return fieldCodes;
            } else {
                // No cached value for this header. A placeholder carrying the header code is bound
                // instead.
                DropdownItem headerItem = new DropdownItem(true);
                headerItem.hCode = header.headerCode;
                headerItem.header = header;
                if (findValueView(holder, header) == null) return fieldCodes;
                bindHeaderView(findValueView(holder, header), enable, headerItem, null, entry);
                if (enable) return fieldCodes;
            }
        } else {
            // The line has no cached values at all. A placeholder is bound the same way.
            DropdownItem headerItem = new DropdownItem(true);
            headerItem.hCode = header.headerCode;
            headerItem.header = header;
            if (findValueView(holder, header) == null) return fieldCodes;
            bindHeaderView(findValueView(holder, header), enable, headerItem, null, entry);
            if (enable) return fieldCodes;
        }
        // Reached only when disabling, so only disabled rows are listed.
        fieldCodes.add(header.headerCode);
        return fieldCodes;
    }

    // Bind header value to view
    public final void bindHeaderView(TextView valueView, boolean enable, DropdownItem compoundItem, String text, ExpenseLine entry) {
        // Sets the row's enabled state, then its text, tag and cache entry.
        valueView.setEnabled(enable);
        if (enable) {
            // The arrow is shown only on editable lines, those with partialStatus 12 or not above
            // zero.
            if (entry.partialStatus == 12 || entry.partialStatus <= 0)
                valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.down_arrow_svg), null);
            if (compoundItem != null) {
                // A blank item is tagged but neither shown nor cached, so the row keeps its
                // current text.
                if (!compoundItem.text.trim().isEmpty()) {
                    valueView.setText(compoundItem.text);
                    Map<String, DropdownItem> items;
                    if (headerValues.containsKey(entry.expenseId)) items = headerValues.get(entry.expenseId);
                    else items = new HashMap<>();
                    items.put(compoundItem.hCode, compoundItem);
                    headerValues.put(entry.expenseId, items);
                }
                valueView.setTag(compoundItem);
            }
        } else {
            // A disabled row has no arrow and shows text, or nothing when text is null or empty.
            valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            if (text != null && !text.isEmpty()) valueView.setText(text);
            else valueView.setText("");
            // On the disable path the item is cached even when it is blank.
            if (compoundItem != null) {
                valueView.setTag(compoundItem);
                Map<String, DropdownItem> items;
                if (headerValues.containsKey(entry.expenseId)) items = headerValues.get(entry.expenseId);
                else items = new HashMap<>();
                items.put(compoundItem.hCode, compoundItem);
                headerValues.put(entry.expenseId, items);
            }
        }
    }

    // Find field by code
    public final DimensionField findFieldByCode(String fieldCode) {
        // Matches header codes ignoring case, and returns the first match or null.
        for (int i = 0; i < reportData.dimensions.size(); i++) {
            DimensionField headerField = reportData.dimensions.get(i);
            if (fieldCode.equalsIgnoreCase(headerField.headerCode)) return headerField;
        }
        return null;
    }

    // Find value view by field
    public final TextView findValueView(DetailViewHolder holder, DimensionField field) {
        // A null holder means the holder at currentPosition. The header row is found by the
        // DimensionField tag that bindHeaders set, and null is returned when the row is absent.
        RelativeLayout headerLayout = (holder == null ? getHolder(-1, currentPosition) : holder).dimensionsLayout.findViewWithTag(field);
        if (headerLayout != null) return headerLayout.findViewById(R.id.header_value);
        return null;
    }

    // Find the field whose parent is the given header code
    public final DimensionField findChildField(String parentCode, Map<String, DropdownItem> items) {
        // Returns the header of the first cached item whose parent code matches, ignoring case.
        // The map is a HashMap, so when several children match, which one is returned is not
        // fixed.
        for (Map.Entry<String, DropdownItem> entry : items.entrySet()) {
            DimensionField headerField = items.get(entry.getKey()).header;
            if (headerField != null && headerField.parentHeaderCode.equalsIgnoreCase(parentCode)) return headerField;
        }
        return null;
    }

    /**
     * Case-insensitive match against the saved favourites. A null list or a null or blank address
     * gives false.
     */
    public final boolean isFavorite(String address) {
        if (favoriteAddresses != null && address != null && !address.trim().isEmpty()) {
            Iterator<SavedAddress> iterator = favoriteAddresses.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().address.equalsIgnoreCase(address)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Get cached header value
    public static DropdownItem getCachedHeaderValue(DetailAdapter detailController, int expenseId, String headerCode) {
        // Returns the cached item only when its own header code matches the code asked for. An
        // empty code, an id with no cache or a mismatch all give null.
        if (detailController.headerValues.containsKey(expenseId)) {
            Map<String, DropdownItem> items = detailController.headerValues.get(expenseId);
            if (items != null && !headerCode.isEmpty()) {
                DropdownItem compoundItem = items.get(headerCode);
                if (compoundItem != null && compoundItem.header != null && compoundItem.header.headerCode.equalsIgnoreCase(headerCode)) return compoundItem;
            }
        }
        return null;
    }

    // Fill dependent headers
    public static void fillDependentHeaders(DetailAdapter detailController, String dimValue, DetailViewHolder holder, ExpenseLine entry) {
        // After a parent value changes (dimValue is the parent's header code), resets one cached
        // child to its form default and then resets the cached child of every header row still
        // blank. Defaults with text are cached as real values. Blank ones are collected and
        // removed from the cache at the end. A line with no cached values is left unchanged.
        if (detailController.headerValues.containsKey(entry.expenseId)) {
            Map<String, DropdownItem> items = detailController.headerValues.get(entry.expenseId);
            ArrayList<String> fieldCodes = new ArrayList<>();
            // Parent header data
            DimensionField headerField = detailController.findChildField(dimValue, items);

            // Only a child that has a row on this card is reset.
            if (headerField != null && detailController.findValueView(holder, headerField) != null) {
                TextView valueView = detailController.findValueView(holder, headerField);
                // The new item starts from the child's form defaults.
                DropdownItem compoundItemNew = new DropdownItem(true);
                compoundItemNew.header = headerField;
                compoundItemNew.itemId = headerField.defaultDimensionId;
                compoundItemNew.value = headerField.defaultDimensionValue;

                // A default with text becomes a real cached value. A blank default empties the row
                // and queues its code for removal.
                if (!(compoundItemNew.text = headerField.defaultDimensionText).trim().isEmpty()) {
                    compoundItemNew.dummy = false;
                    items.put(headerField.headerCode, compoundItemNew);
                    detailController.headerValues.put(entry.expenseId, items);
                    valueView.setText(compoundItemNew.text);
                } else {
                    valueView.setText(compoundItemNew.text);
                    fieldCodes.add(headerField.headerCode);
                }
                // The row is tagged with the new item whether or not it was cached.
                valueView.setTag(compoundItemNew);

                // Child header
                for (int k = 0; k < detailController.reportData.dimensions.size(); k++) {
                    // Second pass over all header rows: a row with blank text passes its reset on
                    // to its own child.
                    DimensionField childHeader = detailController.reportData.dimensions.get(k);
                    if (detailController.findValueView(holder, childHeader) != null) {
                        TextView childView = detailController.findValueView(holder, childHeader);
                        // Only rows whose text is still blank after the first reset propagate
                        // further.
                        if (childView != null && (childView.getText() == null || childView.getText().toString().trim().isEmpty())) {
                            DimensionField childField = detailController.findChildField(childHeader.headerCode, items);

                            if (childField != null && detailController.findValueView(holder, childField) != null) {
                                TextView childValueView = detailController.findValueView(holder, childField);
                                DropdownItem childItem = new DropdownItem(true);
                                childItem.header = childField;
                                childItem.itemId = childField.defaultDimensionId;
                                childItem.value = childField.defaultDimensionValue;

                                if (!(childItem.text = childField.defaultDimensionText).trim().isEmpty()) {
                                    childItem.dummy = false;
                                    items.put(childField.headerCode, childItem);
                                    detailController.headerValues.put(entry.expenseId, items);
                                    childValueView.setText(childItem.text);
                                } else {
                                    childValueView.setText(childItem.text);
                                    fieldCodes.add(childField.headerCode);
                                }
                                childValueView.setTag(childItem);
                            }
                        }
                    }
                }
            }
            // Runs even when no child was found, and does nothing when fieldCodes is empty.
            detailController.clearHeaderValues(entry, fieldCodes);
        }
    }

    // Clear header values
    public final void clearHeaderValues(ExpenseLine entry, ArrayList<String> headerCodes) {
        // Does nothing for a null or empty list or a line with no cache. A map emptied by the
        // removals is dropped from headerValues.
        if (headerCodes != null && headerCodes.size() > 0 && headerValues.containsKey(entry.expenseId)) {
            Map<String, DropdownItem> items = headerValues.get(entry.expenseId);
            for (int i = 0; i < headerCodes.size(); i++) {
                items.remove(headerCodes.get(i));
            }
            // The boxed id makes remove act on the Integer key.
            if (items.size() > 0) headerValues.put(entry.expenseId, items);
            else headerValues.remove(Integer.valueOf(entry.expenseId));
        }
    }

    // Show the numeric keyboard for the field, handing over from a previously edited field
    public static void showKeyboardFor(DetailAdapter adapter, EditText editText, LogMarker callback) {
        // A hidden keypad is bound to the field with the current position as its tag and then
        // shown.
        if (adapter.numericKeyboard.getVisibility() != View.VISIBLE) {
            adapter.numericKeyboard.bind(editText, AppHelper.getDecimalSeparator(), adapter.currentPosition, callback);
            adapter.numericKeyboard.setVisibility(View.VISIBLE);
        } else if (adapter.numericKeyboard.getInputField() != null && adapter.numericKeyboard.getInputField().getId() != editText.getId()) {
            // Visible on another field: the previous listener first gets "changingField" with the
            // old field's text, the field and its tag, and the keypad is then rebound. Visible on
            // the same field: nothing happens.
            NumericKeyboard keyboard = adapter.numericKeyboard;
            LogMarker previous = keyboard.listener;
            if (previous != null) {
                EditText inputField = keyboard.inputField;
                if (inputField != null) {
                    // The old tag is passed on, so the previous listener resolves its own line.
                    previous.onEvent("changingField", inputField.getText().toString(), keyboard.inputField, keyboard.callbackTag);
                }
            }
            adapter.numericKeyboard.bind(editText, AppHelper.getDecimalSeparator(), adapter.currentPosition, callback);
        }
    }

    // Apply suggested dimension values and ledger account
    public static void applyServerValues(DetailAdapter detailController, ArrayList<DropdownItem> successItems, DetailViewHolder holder, ExpenseLine entry) {
        // Applies suggested values: items of type "dim" go into their header rows and items of
        // type "acc" set the ledger account. Other types are ignored.
        if (successItems != null && !successItems.isEmpty()) {
            for (int i = 0; i < successItems.size(); i++) {
                DropdownItem successItem = successItems.get(i);

                if (successItem.suggestedType.equalsIgnoreCase("dim")) {
                    // The header is found by the item's code, and an item whose header has no row
                    // on this card is skipped.
                    successItem.header = detailController.findFieldByCode(successItem.hCode);

                    if (detailController.findValueView(holder, successItem.header) != null) {
                        // A blank text falls back to the item's data.
                        if (successItem.text == null || successItem.text.trim().isEmpty())
                            successItem.text = successItem.data;

                        // Items marked suggestedOnly are shown with their row disabled. Others
                        // stay editable and are cached when their text is not blank.
                        detailController.bindHeaderView(detailController.findValueView(holder, successItem.header),
                                !successItem.suggestedOnly, successItem, successItem.text, entry);
                    }

                } else if (successItem.suggestedType.equalsIgnoreCase("acc")) {
                    // The suggested account is shown, stored on the line, and its missing mark
                    // cleared.
                    holder.ledgerValue.setText(successItem.suggestedLedgerAccount);
                    entry.ledgerAccount = successItem.suggestedLedgerAccount;
                    holder.ledgerValue.setError(null);
                }
            }
        }
    }

    // Apply header statuses (enabled/disabled) from the server result
    public static void applyEntryStatuses(DetailAdapter detailController, ArrayList<HeaderFlag> dimensions, DetailViewHolder holder, ExpenseLine entry) {
        // Enables each listed header unless its flag is disabled. Codes the form does not know are
        // skipped.
        if (dimensions != null && !dimensions.isEmpty()) {
            ArrayList<String> emptyFields = new ArrayList<>();
            for (int i = 0; i < dimensions.size(); i++) {
                HeaderFlag status = dimensions.get(i);
                DimensionField header = detailController.findFieldByCode(status.headerCode);
                if (header != null) {
                    // Disabled headers add their codes to emptyFields, and enabled ones are
                    // rebound with their cached values.
                    detailController.collectEmptyField(emptyFields, header, !status.disabled, holder, entry);
                }
            }
            // The cached values of all disabled headers are dropped in one pass.
            if (emptyFields.size() > 0) {
                detailController.clearHeaderValues(entry, emptyFields);
            }
        }
    }
}
