/*
 * Android screen that searches expense lines within a date range and lists the matches. Typing in
 * the search box or tapping the search icon starts a search only when the from/to range spans at
 * most six 31-day blocks, and validateDateRange recomputes that span whenever a date changes.
 * search sends both dates and the query through AppHelper's shared client. ReplyHandler receives
 * the outcome, hides the progress bar, and either stores the summary and calls refreshResults or
 * shows an alert, a dialog or a toast. While in the foreground, the activity publishes itself in
 * static AppUtils fields, and it clears its own reference on destroy.
 */
package dk.garnonor.navidocmileage.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.garnonor.navidocmileage.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.listeners.BaseLocaleActivity;
import app.ui.listeners.ClearFromDateListener;
import app.ui.listeners.InvoiceLineListener;
import app.ui.listeners.ClearToDateListener;
import app.ui.listeners.SearchAlertListener;
import app.ui.listeners.SearchEditorActionListener;
import app.ui.detail.InvoiceListAdapter;
import app.ui.listeners2.AlertDialogs;
import app.ui.listeners2.ConfirmDialog;
import expense.model.ExpenseLine;
import expense.model.ExpenseReportSummary;
import k.a.a.logging.EventLogger;
import k.a.a.logging.TraceLogger;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;
import app.ui2.PreferenceStore;
import app.network.AppHelper;

public class SearchActivity extends BaseLocaleActivity {
    /**
     * Both calendars start at the current moment and hold the dates the pickers open on; onCreate
     * moves fromCalendar back six months.
     */
    public final Calendar fromCalendar = Calendar.getInstance();
    public final Calendar toCalendar = Calendar.getInstance();
    public TextView linesTotal, searchTotal;
    public TextView fromDate, toDate, companyName, userName;
    public ImageView resetSearchIcon, searchIcon, backButton;
    public EditText searchEdit;
    public DatePickerDialog datePickerDialog;
    public RecyclerView invoicesRecycler;
    /**
     * Stays null until the first successful reply or until the search box is emptied.
     * refreshResults dereferences it, so it must be set before that method runs.
     */
    public ExpenseReportSummary searchResult = null;
    /**
     * -1 means no range has been measured yet. Every search trigger requires a value from 0 to 6,
     * so no search runs until validateDateRange has computed one.
     */
    public long periodMonths = -1;
    public ProgressBar progressBar = null;

    public InvoiceListAdapter adapter;

    /**
     * Base offset into the varargs params arrays that the callbacks receive.
     */
    public static final int DEFAULT_INDEX = 0;

    public TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied box hides the reset icon, replaces searchResult with a fresh summary and
            // redraws, which clears the list.
            if (s == null || s.length() == 0) {
                setResetVisibility(SearchActivity.this, true);
                searchResult = new ExpenseReportSummary();
                refreshResults(SearchActivity.this);
            } else {
                setResetVisibility(SearchActivity.this, false);
                // An unmeasured range (-1) or one over six blocks shows the time-period toast
                // instead of searching.
                if ((periodMonths > -1) && (periodMonths <= 6))
                {
                    search(s.toString());
                } else {
                    AppUtils.showLongToast(activity, getString(R.string.time_period_msg));
                }
            }
        }
    };

    public final TraceLogger itemCallback = new TraceLogger() {
        @Override
        public void log(String tag, Object... params) {
            // Used as the adapter's callback; params[0] and params[1] are cast to String and
            // passed on in that order.
            showLinesTotal((String) params[DEFAULT_INDEX + 0], (String) params[DEFAULT_INDEX + 1]);
        }
    };

    public View.OnClickListener clickListener = new ClickHandler();

    public class ClickHandler implements View.OnClickListener {
        public final SearchActivity activity = SearchActivity.this;

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.back_button) {
                onBackPressed();
            } else if (view.getId() == R.id.global_search_icon) {
                // A blank or whitespace-only query does not search; it focuses the box and asks
                // for the soft keyboard instead.
                if (searchEdit.getText() == null || searchEdit.getText().toString().trim().isEmpty()) {
                    searchEdit.requestFocus();
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    if ((periodMonths > -1) && (periodMonths <= 6)) {
                        search(searchEdit.getText().toString());
                        AppUtils.hideKeyboard(activity);
                    } else {
                        AppUtils.showLongToast(activity, getString(R.string.time_period_msg));
                    }
                }
            } else if (view.getId() == R.id.global_reset_search) {
                setResetVisibility(SearchActivity.this, true);
            } else if (view.getId() == R.id.from_date || view.getId() == R.id.from_date_lbl) {
                // The picker opens on the date held in fromCalendar. Its neutral "clear" button is
                // handled by ClearFromDateListener, which receives this handler.
                datePickerDialog = new DatePickerDialog(
                        activity,
                        fromDateListener,
                        fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.clear), new ClearFromDateListener(this));
                datePickerDialog.show();
            } else if (view.getId() == R.id.to_date || view.getId() == R.id.to_date_lbl) {
                datePickerDialog = new DatePickerDialog(
                        activity,
                        toDateListener,
                        toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.clear), new ClearToDateListener(this));
                datePickerDialog.show();
            }
        }
    };

    public DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // DatePicker months are 0-based, the same as Calendar.MONTH, so the value is stored
            // unchanged.
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.MONTH, month);
            fromCalendar.set(Calendar.DAY_OF_MONTH, day);
            fromDate.setText(AppUtils.formatDate(fromCalendar.getTime()));
            validateDateRange();
        }
    };

    public DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, month);
            toCalendar.set(Calendar.DAY_OF_MONTH, day);
            toDate.setText(AppUtils.formatDate(toCalendar.getTime()));
            // Removes any error marker on the to-date field once a new date is picked.
            toDate.setError(null);
            validateDateRange();
        }
    };

    public final EventLogger requestCallback = new ReplyHandler();

    public class ReplyHandler implements EventLogger {
        public final SearchActivity activity = SearchActivity.this;

        @Override
        public void log(String eventType, Object... params) {

            // The progress bar is hidden for every event type, including types that match no
            // branch below.
            progressBar.setVisibility(View.GONE);

            if (eventType.equalsIgnoreCase("OnSuccess")) {
                searchResult = (ExpenseReportSummary) params[DEFAULT_INDEX];
                refreshResults(SearchActivity.this);
            } else if (eventType.equalsIgnoreCase("OnFailure")
                    || eventType.equalsIgnoreCase("On Data Sent")) {
                // For this event, params[0] is an Integer code and params[1] is an optional
                // message. Code 101 with a blank message falls back to the approved text.
                if (eventType.equalsIgnoreCase("On Data Sent")) {
                    String msg = "";
                    if (params.length > 1) {
                        msg = (String) params[DEFAULT_INDEX + 1];
                    }
                    if (((Integer) params[DEFAULT_INDEX]) == 101 && msg.trim().isEmpty()) {
                        msg = getString(R.string.expense_approved);
                    }

                    // The received code is passed next to 101; SearchAlertListener receives this
                    // handler for the alert's response.
                    AlertDialogs.getInstance()
                            .showAlert(activity,
                                    false,
                                    msg,
                                    "",
                                    101, (Integer) params[DEFAULT_INDEX],
                                    false,
                                    new SearchAlertListener(this));

                } else if (params.length > 1) {
                    // A failure with more than one parameter shows params[0] in an error dialog; a
                    // single parameter is shown as a short toast instead.
                    ConfirmDialog.getInstance().show(activity, getResources().getString(R.string.error),
                            (String) params[DEFAULT_INDEX],
                            getResources().getString(R.string.ok), "", null);
                } else {
                    AppUtils.showShortToast(activity, (String) params[DEFAULT_INDEX]);
                }
            }

        }
    };

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_layout);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The base-class activity field serves as the Context for dialogs, toasts and the static
        // helpers below.
        this.activity = this;

        progressBar = findViewById(R.id.progress_circular);

        companyName = findViewById(R.id.company_name);
        userName = findViewById(R.id.user_name);
        backButton = findViewById(R.id.back_button);
        linesTotal = findViewById(R.id.lines_total);
        searchTotal = findViewById(R.id.search_total);
        ImageView sortBy = findViewById(R.id.sort);
        searchIcon = findViewById(R.id.global_search_icon);
        resetSearchIcon = findViewById(R.id.global_reset_search);
        // The reset icon stays hidden until the user types something.
        resetSearchIcon.setVisibility(View.GONE);
        searchEdit = findViewById(R.id.global_search_edit);
        invoicesRecycler = findViewById(R.id.invoices_recycler);

        resetSearchIcon.setOnClickListener(clickListener);
        fromDate = findViewById(R.id.from_date);
        toDate = findViewById(R.id.to_date);

        fromDate.setOnClickListener(clickListener);
        toDate.setOnClickListener(clickListener);

        findViewById(R.id.from_date_lbl).setOnClickListener(clickListener);
        findViewById(R.id.to_date_lbl).setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        companyName.setOnClickListener(clickListener);
        userName.setOnClickListener(clickListener);
        searchIcon.setOnClickListener(clickListener);

        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));

        companyName.setText(AppConfig.companyName);
        userName.setText(AppConfig.selectedUserName);

        // Default range is six months back to today. Example: 15 Sep to 15 Mar is 181 days, and
        // 181/31 = 5, so periodMonths becomes 5 and searching is allowed.
        fromCalendar.add(Calendar.MONTH, -6);

        // The texts must be set before validateDateRange, because that method reads the displayed
        // text, not the calendars.
        toDate.setText(AppUtils.formatDate(toCalendar.getTime()));
        fromDate.setText(AppUtils.formatDate(fromCalendar.getTime()));

        validateDateRange();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The static references point at this instance while it is in the foreground.
        AppUtils.currentActivity = activity;
        AppUtils.appContext = activity;
        AppUtils.searchActivity = (SearchActivity) activity;

        // If the language preference changed since creation, the screen is restarted with the same
        // intent so it is rebuilt in the new language. The static reference is cleared because
        // this instance is finishing.
        if (!langPref.equalsIgnoreCase(PreferenceStore.getInstance().getPrefForKey("pref_lang"))) {
            finish();
            AppUtils.searchActivity = null;
            startActivity(getIntent());
        } else if (!searchEdit.getText().toString().isEmpty() && !LoadingDialog.isLoadingShown()) {
            search(searchEdit.getText().toString());
        }
    }

    /**
     * Parses both displayed dates and sets periodMonths to whole days divided by 31. Example: 1
     * Jan to 15 Aug is 226 days, and 226/31 = 7, which is over the limit, so the toast shows and
     * the from date is cleared. Nothing is recomputed while either field is empty.
     */
    public final void validateDateRange() {
        if (toDate.getText() != null && !toDate.getText().toString().isEmpty() &&
                fromDate.getText() != null && !fromDate.getText().toString().isEmpty()) {
            Date toDate = AppUtils.parseDate(this.toDate.getText().toString());
            Date fromDate = AppUtils.parseDate(this.fromDate.getText().toString());
            long diff = toDate.getTime() - fromDate.getTime();
            long days = TimeUnit.MILLISECONDS.toDays(diff);
            // Period length in months, counted as blocks of 31 days
            if (days > 0) {
                periodMonths = days / 31L;
            } else {
                // A to date before or equal to the from date counts as 0 blocks, so a reversed
                // range still passes the six-block check.
                periodMonths = 0;
            }
            if (periodMonths > 6) {
                AppUtils.showLongToast(activity, getString(R.string.time_period_msg));
                // Clearing the from text makes later calls skip the computation until a new from
                // date is shown. This method therefore leaves periodMonths above 6, which keeps
                // searches blocked.
                this.fromDate.setText("");
                this.fromDate.setHint("dd-mm-yyyy");
            }
        }
    }

    public final void showLinesTotal(String length, String amount) {
        // Joins the two values with a space; refreshResults passes the total string and the
        // currency.
        linesTotal.setText(length + " " + amount);
    }

    /**
     * Does nothing when offline. Sends the displayed date texts unchanged as SrchFromDate and
     * SrchEndDate, together with the query.
     */
    public final void search(String keysToSearch) {
        if (NetworkChecker.getInstance(activity).isConnected()) {
            String from = fromDate.getText().toString();
            String to = toDate.getText().toString();
            // The client's pending request is cancelled before the busy check. A new request is
            // built only when no loading dialog shows and AppHelper reports it is not busy.
            AppHelper.getClient(requestCallback).cancel();
            if (!LoadingDialog.isLoadingShown() && !AppHelper.isBusy()) {
                AppHelper.prepareRequest(requestCallback, 0);
                AppHelper.requestParams.addProperty("SrchFromDate", from);
                AppHelper.requestParams.addProperty("SrchEndDate", to);
                AppHelper.requestParams.addProperty("searchText", keysToSearch);
                // The progress bar is placed in AppHelper's shared field so the client can drive
                // it during the request.
                AppHelper.progressBar = progressBar;
                AppHelper.getClient(requestCallback).sendWithProgress(AppHelper.progressBar, 15, AppHelper.requestParams, new Object[]{null});
            }
        }
    }

    /**
     * With hide true, the text is cleared while the watcher is detached. This stops the empty-text
     * branch from replacing searchResult, so the current results stay on screen; the keyboard is
     * then hidden.
     */
    public static void setResetVisibility(SearchActivity activity, boolean hide) {
        if (hide) {
            if (activity.searchEdit.getText() != null && !activity.searchEdit.getText().toString().isEmpty()) {
                activity.searchEdit.removeTextChangedListener(activity.searchTextWatcher);
                activity.searchEdit.setText("");
                activity.searchEdit.addTextChangedListener(activity.searchTextWatcher);
            }
            AppUtils.hideKeyboard(activity.activity);
            activity.resetSearchIcon.setVisibility(View.GONE);
        } else {
            activity.resetSearchIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the match count and total, then fills the list. An existing adapter with results gets
     * the new lists, an unselected position and hidden checkboxes. A missing adapter is created
     * with itemCallback, and each time this path runs it receives a new InvoiceLineListener.
     */
    public static void refreshResults(SearchActivity activity) {
        activity.searchTotal.setText(activity.getString(R.string.total) + ": " + activity.searchResult.expLines.size());
        activity.showLinesTotal(activity.searchResult.totalOfExpLinesStr, AppConfig.getCurrency());
        List<ExpenseLine> items = activity.searchResult.expLines;

        // A new vertical layout manager is set on every call.
        activity.invoicesRecycler.setLayoutManager(new LinearLayoutManager(activity.activity, LinearLayoutManager.VERTICAL, false));
        if (items.size() > 0 && activity.adapter != null) {
            activity.adapter.allItems = items;
            activity.adapter.filteredItems = items;
            activity.adapter.selectedPosition = -1;
            activity.adapter.hideCheckBoxes = true;
            activity.invoicesRecycler.setAdapter(activity.adapter);
        } else {
            if (activity.adapter == null) {
                activity.adapter = new InvoiceListAdapter(activity.activity, activity.itemCallback);
            }
            activity.adapter.itemClickListener = new InvoiceLineListener(activity);

            // A new adapter with results returns right after setAdapter, skipping the notify
            // below.
            if (items.size() != 0) {
                activity.adapter.allItems = items;
                activity.adapter.filteredItems = items;
                activity.adapter.selectedPosition = -1;
                activity.adapter.hideCheckBoxes = true;
                activity.invoicesRecycler.setAdapter(activity.adapter);
                return;
            } else {
                // With no results, the adapter's current lists are emptied in place rather than
                // replaced.
                if (activity.adapter.filteredItems != null) {
                    activity.adapter.filteredItems.clear();
                }
                if (activity.adapter.allItems != null) {
                    activity.adapter.allItems.clear();
                }
            }
        }
        // Reached when an existing adapter is reused or the results are empty, so the list redraws
        // its contents.
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen.
        finish();
    }

    @Override
    public void onDestroy() {
        // Dismisses any loading dialog tied to this context and hides the progress bar.
        LoadingDialog.dismissForContext(activity);
        progressBar.setVisibility(View.GONE);
        super.onDestroy();
        // Clears the static reference only if it still points here, because a restarted instance
        // may already have registered itself.
        if (AppUtils.searchActivity == this) AppUtils.searchActivity = null;
    }

}
