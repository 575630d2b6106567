/*
 * Shows Material bottom sheets from a shared instance, one at a time: a searchable dimension list,
 * a saved-address list, or a two-choice picker for language or distance unit. Each show method
 * dismisses the held sheet first and stores the new one in bottomSheet. The dimension sheet also
 * keeps its recycler, adapter, search field, activity and listener in fields, so updateDimensions
 * can refresh it in place while it is open. dismiss clears the sheet and adapter references, which
 * makes updateDimensions do nothing until the next dimension sheet. Results go back through
 * BottomSheetListener with a type string such as "On_Search" or "clicked".
 */
package app.ui.listeners2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import dk.garnonor.navidocmileage.R;

import app.ui.detail.BottomItemAdapter;
import app.ui.detail.ListItemAdapter;
import app.ui.detail.PredictionAdapter;
import app.expense.form.DropdownItem;
import app.location.db.SavedAddress;
import app.ui2.AppUtils;
import app.ui2.PreferenceStore;
import k.a.a.logging.EventLogger;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetDialogs {
    public static BottomSheetDialogs instance;
    /**
     * Receives the dimension sheet's search events; it is cleared on close, so a pending debounced
     * search is dropped.
     */
    public BottomSheetListener listener;
    public BottomItemAdapter dimAdapter;
    public BottomSheetDialog bottomSheet;
    public RecyclerView recyclerView;
    public EditText searchEdit;
    public PredictionAdapter addressAdapter;
    public Activity activity;

    public BottomSheetDialogs() {
    }

    public static BottomSheetDialogs getInstance() {
        if (instance == null) {
            instance = new BottomSheetDialogs();
        }
        return instance;
    }

    /**
     * Acts only while a dimension sheet is open. It replaces the items, keeps the old selection
     * when selectedItem is null, shows the sheet again and hides the keyboard.
     */
    public void updateDimensions(ArrayList<DropdownItem> values, DropdownItem selectedItem) {
        if (bottomSheet != null && recyclerView != null && dimAdapter != null) {
            if (selectedItem != null)
                dimAdapter.selectedItem = selectedItem;
            dimAdapter.items = values;
            bottomSheet.show();
            dimAdapter.notifyDataSetChanged();
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    public Dialog showDimensionsSheet(Activity activity, ArrayList<DropdownItem> values, DropdownItem selectedItem, BottomSheetListener listener) {
        // dismiss clears these only when a sheet exists, so they are cleared here in every case
        // before the new sheet is built.
        dimAdapter = null;
        recyclerView = null;
        dismiss();

        this.activity = activity;
        bottomSheet = new BottomSheetDialog(this.activity);
        bottomSheet.setContentView(R.layout.bottomsheet_dims_layout);
        bottomSheet.setCancelable(true);
        recyclerView = bottomSheet.findViewById(R.id.bottom_sheet_recyclerview);
        ImageView alertClose = bottomSheet.findViewById(R.id.close_alert);
        searchEdit = bottomSheet.findViewById(R.id.dim_search_edit);
        this.listener = listener;

        // Debounces search input by 500 ms before notifying the listener
        final TextWatcher textWatchers = new TextWatcher() {
            private Handler handler = null;
            private Runnable workRunnable;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                // Each change cancels the previous pending run, so only text left unchanged for
                // 500 ms is sent; typing "a" then "ab" within that time sends only "ab".
                if (handler != null) {
                    handler.removeCallbacks(workRunnable);
                }

                handler = null;
                workRunnable = null;

                // Creates a new main-looper handler for each change; the run uses the adapter's
                // selection at the moment it fires.
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(workRunnable = new Runnable() {
                    public void run() {
                        // The listener is null after close or dismissal, so a run still pending at
                        // that point does nothing.
                        if (BottomSheetDialogs.this.listener != null)
                            BottomSheetDialogs.this.listener.onSelect("On_Search", dimAdapter.selectedItem, s.toString());
                    }
                }, 500);
            }
        };

        searchEdit.addTextChangedListener(textWatchers);

        searchEdit.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action sends the trimmed text at once and hides the
                // keyboard; a debounced run already pending still fires.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) BottomSheetDialogs.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    BottomSheetDialogs.this.listener.onSelect("On_Search", dimAdapter.selectedItem, v.getText().toString().trim());
                }
                // Returning false lets the editor's default handling of the action continue.
                return false;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds the values and the current selection; item taps go through
        // DropdownClickListener with this instance.
        dimAdapter = new BottomItemAdapter(this.activity);
        dimAdapter.items = values;
        dimAdapter.selectedItem = selectedItem;
        dimAdapter.listener = new SelectionDialog.DropdownClickListener(this);

        recyclerView.setAdapter(dimAdapter);

        alertClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener first stops a pending search from reaching the caller
                // after close.
                BottomSheetDialogs.this.listener = null;
                dismiss();
            }
        });

        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A sheet replaced by a newer one leaves the newer sheet and its listener alone.
                if (bottomSheet != null && bottomSheet != dialogInterface) return;
                // Once dismiss has already cleared bottomSheet, the check passes, so the listener
                // is dropped and the second dismiss does nothing.
                BottomSheetDialogs.this.listener = null;
                dismiss();
            }
        });
        bottomSheet.show();
        return bottomSheet;
    }

    /**
     * A plain list with an empty heading; picks go through AddressClickListener along with the
     * caller's listener.
     */
    public Dialog showAddressSheet(Context context, List<SavedAddress> addresses, BottomSheetListener listener) {
        dismiss();
        bottomSheet = new BottomSheetDialog(context);
        bottomSheet.setContentView(R.layout.bottomsheet_layout);

        bottomSheet.setCancelable(true);
        // This local recycler shadows the field, so recyclerView stays null while an address sheet
        // is shown.
        RecyclerView recyclerView = bottomSheet.findViewById(R.id.bottom_sheet_recyclerview);
        ImageView alertClose = bottomSheet.findViewById(R.id.close_alert);
        TextView heading = bottomSheet.findViewById(R.id.selection_msg);
        heading.setText("");

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        final ListItemAdapter adapter = new ListItemAdapter(context);
        // The full and filtered lists start as the same list.
        adapter.allItems = addresses;
        adapter.filteredItems = addresses;
        adapter.listener = new SelectionDialog.AddressClickListener(this, listener);

        recyclerView.setAdapter(adapter);

        alertClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (bottomSheet != null && bottomSheet != dialogInterface) return;
                dismiss();
            }
        });
        bottomSheet.show();
        return bottomSheet;
    }

    /**
     * On an "adresses" event, matched ignoring case, the adapter takes the list passed as the
     * first value and refreshes; addressAdapter must be set by then.
     */
    public final EventLogger callbackListener = new EventLogger() {
        @Override
        public void log(String eventName, Object... eventData) {
            if (eventName.equalsIgnoreCase("adresses")) {
                addressAdapter.allPredictions = (List) eventData[0];
                addressAdapter.filteredPredictions = addressAdapter.allPredictions;
                addressAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * One sheet serves two choices: with isChangeUnit the buttons read km and miles, otherwise
     * Danish and English. unit must not be null.
     */
    public Dialog showLanguageSheet(final Context context, final boolean isChangeUnit, String unit, final BottomSheetListener listener) {
        dismiss();
        bottomSheet = new BottomSheetDialog(context);
        bottomSheet.setContentView(R.layout.bottomsheet_languages);
        bottomSheet.setCancelable(true);
        final RadioButton danishButton = bottomSheet.findViewById(R.id.danish);
        RadioButton engButton = bottomSheet.findViewById(R.id.english);
        if (isChangeUnit) {
            danishButton.setText(context.getString(R.string.distance_km));
            engButton.setText(context.getString(R.string.distance_miles));
        } else {
            danishButton.setText(context.getString(R.string.danish));
            engButton.setText(context.getString(R.string.english));
        }

        ImageView alertClose = bottomSheet.findViewById(R.id.close_alert);

        danishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChangeUnit) {
                    // Unit mode stores the button's shown text; language mode sets the locale and
                    // stores the localized language name.
                    PreferenceStore.getInstance().putStringForUser("pref_unit", danishButton.getText().toString());
                } else {
                    AppUtils.setAppLocale("da", "DK");
                    PreferenceStore.getInstance().putStringForUser("pref_lang", context.getResources().getString(R.string.danish));
                }
                BottomSheetDialogs.this.dismiss();
                // The listener gets the button text after the sheet has closed, and it must not be
                // null.
                listener.onSelect("clicked", danishButton.getText().toString());
            }
        });

        engButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChangeUnit) {
                    PreferenceStore.getInstance().putStringForUser("pref_unit", engButton.getText().toString());
                } else {
                    AppUtils.setAppLocale("en", "US");
                    PreferenceStore.getInstance().putStringForUser("pref_lang", context.getResources().getString(R.string.english));
                }
                BottomSheetDialogs.this.dismiss();
                listener.onSelect("clicked", engButton.getText().toString());
            }
        });

        alertClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetDialogs.this.dismiss();
            }
        });

        // Every way of closing runs dismiss, which does nothing once bottomSheet has been cleared.
        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BottomSheetDialogs.this.dismiss();
            }
        });
        // Checks the second button in unit mode for any unit other than "Km" (ignoring case), or
        // whenever unit contains "Eng"; otherwise it checks the first. E.g. "Miles" in unit mode
        // checks miles, and "Dansk" in language mode checks Danish. setChecked doesn't fire the
        // click listeners, so nothing is stored here.
        if ((isChangeUnit && !unit.equalsIgnoreCase("Km")) || unit.contains("Eng"))
            engButton.setChecked(true);
        else
            danishButton.setChecked(true);
        bottomSheet.show();
        return bottomSheet;
    }

    /**
     * Clears the sheet, adapter and recycler references after closing; listener, searchEdit and
     * activity are kept.
     */
    public void dismiss() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            dimAdapter = null;
            addressAdapter = null;
            recyclerView = null;
            bottomSheet = null;
        }
    }

    /**
     * type names the event ("On_Search" or "clicked" here); data carries the selection, the search
     * text or the chosen label.
     */
    public interface BottomSheetListener {
        void onSelect(String type, Object... data);
    }
}
