/*
 * Shows the lines of one expense report in a swipeable pager, where they can be viewed, edited,
 * added, deleted and saved. onCreate reads the passed line from the intent. initViews then wires
 * the controls and, when a network is available, asks AppHelper for the full report. That reply
 * arrives in ReplyHandler, which copies tracked trip values onto the first line and builds the
 * pager through setupPager. The DetailAdapter it creates keys view holders and chosen dimension
 * values by expense id, and the page-change, save and delete code all read and rewrite those maps.
 * The add and save clicks send JSON line requests through AppHelper.saveLines with the same
 * requestCallback, and flags such as isAddingLine and lineSaved carry state from a request to its
 * reply.
 */
package dk.garnonor.navidocmileage.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager2.widget.ViewPager2;

import dk.garnonor.navidocmileage.R;
import dk.garnonor.navidocmileage.custom.NumericKeyboard;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.network.AppHelper;

import app.ui.detail.DetailAdapter;
import app.ui.listeners2.AlertDialogs;
import app.ui.listeners2.ConfirmDialog;
import k.a.a.logging.EventLogger;
import k.a.a.logging.TraceLogger;
import expense.model.ExpenseLine;
import app.expense.form.DropdownItem;
import app.expense.form.ExpenseForm;
import app.ui.listeners.BaseLocaleActivity;
import app.ui.listeners.ShowLineAlertListener;
import app.ui.listeners.ShowLineClickListener;
import app.ui.listeners.ShowLineOkListener;
import app.ui.listeners.ShowLinesObserver;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;
import app.location.LocationRepository;

import java.util.Map;

public class ShowLineDetailActivity extends BaseLocaleActivity {
    /**
     * Starts as the passed line's transactional flag. Loading the report can only switch it from
     * false to true. It is passed to every saveLines call and selects the approved text for save
     * messages.
     */
    public boolean isLocked;
    /**
     * Read from the "sendBack" extra. When true, leaving the screen returns RESULT_OK with
     * dataSent under the "On Data Sent" key.
     */
    public boolean sendBack;
    /**
     * Read from the "isTrackingData" extra. When true, the passed line's trip values overwrite the
     * first loaded line, and pressing back asks for confirmation before leaving.
     */
    public boolean isTracking;
    public ImageView deleteButton, notesIcon, backButton, saveButton;
    public ImageView notesButton;
    public TextView lineTotalView, currencyView;
    public TextView companyNameView;
    public TextView userNameView, linesCountView;
    public ViewPager2 linesPager;
    public RelativeLayout buttonsLayout;
    public LinearLayout buttonsContainer, totalInfoLayout;
    public Button addLineButton;
    public static final int DEFAULT_INDEX = 0;
    public NumericKeyboard keyboard;
    /**
     * Mirrors the notes of the line last given to updateNotesIcon and is what the notes icon
     * shows.
     */
    public String lineNotes = "";
    /**
     * True when the passed line has expenseId 0 and a partialStatus other than 12. In that case
     * initViews leaves the delete button hidden. It is cleared after a successful reply when no
     * line is being added.
     */
    public boolean isUnsavedDraft;
    /**
     * Cleared in every data-sent and failure branch, before any result dialog is built.
     */
    public boolean hasPendingSave;
    /**
     * Set when a reply carries code 105. Reset before each full save and after failures.
     */
    public boolean lineSaved;
    /**
     * Set just before the add-line request. With code 105, it makes the reply append the returned
     * line instead of updating the current one. Reset at the end of every data-sent or failure
     * reply.
     */
    public boolean isAddingLine;
    public ImageView plusButton;
    public ProgressBar progressBar;
    public ExpenseForm expenseReport;
    /**
     * Handed back to the caller on back press when sendBack is set.
     */
    public boolean dataSent;
    public String noteMessage;
    /**
     * Starts as the intent line. It is replaced by the first loaded line and then by each selected
     * page. The add-line click copies defaults from it, and the save click validates it.
     */
    public ExpenseLine currentLine;
    public DetailAdapter linesAdapter;
    /**
     * When non-null, setupPager observes its getAll data with a ShowLinesObserver bound to this
     * screen.
     */
    public LocationRepository lineRepository;


    /**
     * Receives UI events from the DetailAdapter, which gets it in its constructor. objects[0] is
     * cast to ExpenseLine before the event name is checked, so each event must carry a line first.
     * Names are matched ignoring case: "updateTop" refreshes the total, "HideTop" hides delete and
     * save, "showHideNotes" refreshes the notes icon, and any other name does nothing here.
     */
    public final TraceLogger uiCallback = new TraceLogger() {

        @Override
        public void log(String event, Object... objects) {
            ExpenseLine currentLine = (ExpenseLine) objects[0];
            if (event.equalsIgnoreCase("updateTop")) {
                lineTotalView.setText(linesAdapter.buildSummary());
            } else if (event.equalsIgnoreCase("HideTop")) {
                deleteButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            } else if (event.equalsIgnoreCase("showHideNotes")) {
                updateNotesIcon(currentLine);
            }
        }
    };
    /**
     * One handler serves both the report load in initViews and both saveLines calls, so its
     * branches tell the replies apart by event name and code.
     */
    public final EventLogger requestCallback = new ReplyHandler();
    /**
     * Handles three event names. "OnSuccess" carries an ExpenseForm. "On Data Sent" carries an
     * Integer code at objects[0], an optional message at objects[1], and at objects[2] either the
     * new ExpenseLine (when adding) or the stored Integer id. "OnFailure" carries a message at
     * objects[0].
     */
    public class ReplyHandler implements EventLogger {
        /**
         * The outer screen, used as the context for dialogs and toasts raised from the replies.
         */
        public final ShowLineDetailActivity activity = ShowLineDetailActivity.this;

        @Override
        public void log(String event, Object... objects) {
            // Any reply ends the wait, so the progress bar is hidden whatever the event.
            progressBar.setVisibility(View.GONE);
            if (event.equalsIgnoreCase("OnSuccess")) {
                if (objects[0] instanceof ExpenseForm) {
                    expenseReport = (ExpenseForm) objects[0];
                    currencyView.setText(AppConfig.getCurrency());
                    // The pager opens on the first page, so the counter starts at 1. For example,
                    // 3 lines show "1/3".
                    if (expenseReport.expenseLines.size() > 0) {
                        linesCountView.setText(new StringBuilder("1/").
                                append(expenseReport.expenseLines.size()).toString());
                        // In tracking mode the passed line holds the recorded trip: quantity,
                        // addresses, times, own km, description and notes. These replace the
                        // values of the server's first line before it is shown.
                        if (isTracking) {
                            expenseReport.expenseLines.get(0).qty = currentLine.getQty();
                            expenseReport.expenseLines.get(0).originalQty = currentLine.getOriginalQty();
                            expenseReport.expenseLines.get(0).startAddress = currentLine.startAddress;
                            expenseReport.expenseLines.get(0).endAddress = currentLine.endAddress;

                            expenseReport.expenseLines.get(0).startTime = currentLine.startTime;
                            expenseReport.expenseLines.get(0).ownKm = currentLine.ownKm;
                            expenseReport.expenseLines.get(0).endTime = currentLine.endTime;
                            expenseReport.expenseLines.get(0).description = currentLine.description;
                            expenseReport.expenseLines.get(0).lineNotes = currentLine.lineNotes;
                        }
                        ExpenseLine firstLine = expenseReport.expenseLines.get(0);
                        try {
                            updateNotesIcon(firstLine);
                            // Only a false value can be replaced here, so a lock from the passed
                            // line is never lifted by the loaded one.
                            if (!isLocked)
                                isLocked = firstLine.transactional;
                            // A first line with expenseId 0 is not yet stored, so it keeps the
                            // attachment ids from the passed line.
                            if (firstLine.expenseId == 0) {
                                firstLine.attachmentId = currentLine.attachmentId;
                                firstLine.attachmentId2 = currentLine.attachmentId2;
                            }
                            // From here currentLine is the report's own first entry, so later
                            // edits change the report data that is sent on save.
                            currentLine = firstLine;
                            setupPager();
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showLongToast(activity,e.getMessage());
                        }

                    } else {
                        // An empty report still gets an adapter, so the pager is set up even with
                        // no lines.
                        setupPager();
                    }
                }

            } else if (event.equalsIgnoreCase("OnFailure") || event.equalsIgnoreCase("On Data Sent")) {
                boolean success = event.equalsIgnoreCase("On Data Sent");
                if (success) {
                    String successMessage = "";
                    // Decides whether the result alert closes the screen. It is passed on to
                    // showAlert.
                    boolean close = true;
                    // The message is optional. When absent, the code picks a local string below.
                    if (objects.length > 1)
                        successMessage = (String) objects[1];
                    hasPendingSave = false;
                    // 105: line saved, 104: line deleted
                    if (((Integer) objects[0]) == 105) {
                        lineSaved = true;
                        // The added line is appended to the report. The pager grows, moves to the
                        // new last page with animation, and shows the delete button. The screen
                        // stays open.
                        if (isAddingLine) {
                            expenseReport.expenseLines.add((ExpenseLine) objects[2]);
                            linesAdapter.reportData = expenseReport;
                            // The offscreen limit grows to the line count, so every page keeps its
                            // holder alive and holdersByExpenseId stays filled for each line.
                            linesPager.setOffscreenPageLimit(expenseReport.expenseLines.size());
                            // Example: with 2 lines, the new line becomes index 2 and the count
                            // becomes 3, so item 2 is reported as inserted and then selected.
                            linesAdapter.notifyItemInserted(linesAdapter.getItemCount() - 1);
                            linesPager.setCurrentItem(expenseReport.expenseLines.size() - 1, true);
                            deleteButton.setVisibility(View.VISIBLE);
                            close = false;

                        } else {
                            // A line first stored here had expenseId 0 and now gets its id from
                            // objects[2]. Its entries in headerValues and holdersByExpenseId move
                            // from key 0 to the new id so the save and page code still find them.
                            // Both currentLine and the adapter's current entry receive the id.
                            if (currentLine.expenseId == 0) {
                                if (linesAdapter.headerValues.get(currentLine.expenseId) != null) {
                                    linesAdapter.headerValues.put((Integer) objects[2],
                                            linesAdapter.headerValues.get(currentLine.expenseId));
                                    linesAdapter.headerValues.remove(currentLine.expenseId);
                                }
                                if (linesAdapter.holdersByExpenseId.get(currentLine.expenseId) != null) {
                                    linesAdapter.holdersByExpenseId.put((Integer) objects[2],
                                            linesAdapter.holdersByExpenseId.get(currentLine.expenseId));
                                    linesAdapter.holdersByExpenseId.remove(currentLine.expenseId);
                                }
                                currentLine.expenseId = (Integer) objects[2];
                                linesAdapter.getCurrentEntry().expenseId = (Integer) objects[2];
                            }
                            // When the server sends no text, the approved string is used if
                            // partialStatus is 12 or the report is locked, otherwise the saved
                            // string.
                            if (successMessage.trim().isEmpty()) {
                                successMessage = getString(
                                        (currentLine.partialStatus == 12 || isLocked) ?
                                                R.string.expense_approved : R.string.expense_saved);
                            }
                        }
                    } else if (((Integer) objects[0]) == 104) {
                        if (successMessage.trim().isEmpty()) {
                            successMessage = getString(R.string.expense_deleted);
                        }
                        // removeLineAt tells whether the alert should close the screen.
                        close = removeLineAt(ShowLineDetailActivity.this, linesAdapter.currentPosition);
                    } else {
                        // Codes other than 105 and 104 never close the screen.
                        close = false;
                    }
                    // An add reply raises no alert. Every other success shows the message with the
                    // code as both type arguments, together with the close flag, and
                    // ShowLineAlertListener handles the result.
                    if (!hasPendingSave && !isAddingLine) {
                        isUnsavedDraft = false;
                        if (!successMessage.isEmpty()) {
                            AlertDialogs.getInstance().showAlert(
                                    ShowLineDetailActivity.this.activity,
                                    false,
                                    successMessage,
                                    "",
                                    (Integer) objects[0],
                                    (Integer) objects[0],
                                    close,
                                    new ShowLineAlertListener(this)
                            );
                        }

                    }
                    isAddingLine = false;
                } else if (objects.length > 1) {
                    String msg = (String) objects[0];
                    // When a save was already confirmed, the saved text is appended after ", " so
                    // the user sees both outcomes.
                    if (hasPendingSave && lineSaved) {
                        msg = new StringBuilder().append(msg).append(" , ")
                                .append(getString(R.string.expense_saved)).toString();

                    }
                    hasPendingSave = false;
                    lineSaved = false;
                    isAddingLine = false;
                    ConfirmDialog.getInstance().show(activity,
                            getResources().getString(R.string.error),
                            msg,
                            getResources().getString(R.string.ok), "", null);
                } else {
                    String msg = (String) objects[0];
                    if (hasPendingSave && lineSaved) {
                        msg = new StringBuilder().append(msg).append(" , ")
                                .append(getString(R.string.expense_saved)).toString();
                    }
                    hasPendingSave = false;
                    lineSaved = false;
                    isAddingLine = false;
                    AppUtils.showShortToast(activity, msg);
                }
            }
        }
    };


    /**
     * Deletes the entry at position from the report. When a holder is selected, it clears that
     * holder's date and dimension views and drops the adapter map entries keyed by the id of the
     * line at currentPosition. The delete reply passes currentPosition as position, so both refer
     * to the same line there. Returns true when the removed line's partialStatus is not 12. In
     * that case nothing is refreshed here, because the caller's alert is told to close the screen.
     */
    public static boolean removeLineAt(ShowLineDetailActivity activity, int position) {
        ExpenseLine currentExpenseLine = activity.linesAdapter.getEntry(position);

        if (activity.linesAdapter.selectedHolder != null) {
            activity.linesAdapter.selectedHolder.dateView.setText("");
            activity.linesAdapter.selectedHolder.dimensionsLayout.removeAllViews();
            activity.linesAdapter.selectedHolder.dimensionsLayout.setVisibility(View.GONE);

            ExpenseLine currentLine = activity.linesAdapter.getEntry(activity.linesAdapter.currentPosition);
            activity.linesAdapter.headerValues.remove(currentLine.expenseId);
            activity.linesAdapter.holdersByExpenseId.remove(currentLine.expenseId);

        }
        // The holder belonged to the removed line, so it is detached. The next page selection
        // looks up a new one.
        activity.linesAdapter.selectedHolder = null;
        // Example: with 3 lines and position 2, the count drops to 2 and currentPosition clamps to
        // 1. Removing the only line gives min(0, -1) = -1, which is raised to 0.
        activity.expenseReport.expenseLines.remove(position);
        activity.linesAdapter.reportData = activity.expenseReport;
        // the rebind reads the current entry, so the position must not stay past the end
        activity.linesAdapter.currentPosition = Math.max(0, Math.min(position, activity.linesAdapter.getItemCount() - 1));

        // The partialStatus of the removed line, read before removal, decides between closing the
        // screen and refreshing it in place.
        final boolean draft = currentExpenseLine.partialStatus != 12;
        if (!draft) {
            // With no lines left, the header shows a zero count and zero total and hides delete,
            // because there is nothing to delete.
            if (activity.linesAdapter.getItemCount() == 0) {
                activity.linesCountView.setText("0");
                activity.lineTotalView.setText(AppHelper.getZeroValue());
                activity.deleteButton.setVisibility(View.GONE);
            }
            activity.linesAdapter.notifyDataSetChanged();
        }
        return draft;

    }

    /**
     * Must run after currentLine is set, since it reads the line's status, id and invoice id. It
     * binds the views, routes all button clicks to clickListener, and keeps plusButton disabled.
     * partialStatus 12 shows add, count and delete. Any other non-zero status hides the button bar
     * and save and disables notes. Status 0 shows delete only for a stored line. Without a
     * connection no report request is sent, so the pager is never built.
     */
    public final void initViews() {
        backButton = findViewById(R.id.back_button);
        progressBar = findViewById(R.id.progress_circular);
        companyNameView = findViewById(R.id.company_name);
        userNameView = findViewById(R.id.user_name);
        totalInfoLayout = findViewById(R.id.total_info_ll);
        lineTotalView = findViewById(R.id.line_total);
        currencyView = findViewById(R.id.currency_line);
        deleteButton = findViewById(R.id.line_delete);
        notesIcon = findViewById(R.id.line_notes);
        linesPager = findViewById(R.id.lines);
        buttonsLayout = findViewById(R.id.buttons_rl);
        buttonsContainer = findViewById(R.id.buttons);
        linesCountView = findViewById(R.id.total_lines);
        addLineButton = findViewById(R.id.add_line_btn);
        keyboard = findViewById(R.id.keyboard);
        saveButton = findViewById(R.id.submit_save);
        notesButton = findViewById(R.id.notes_btn);
        plusButton = findViewById(R.id.plus);
        plusButton.setEnabled(false);
        backButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        notesIcon.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        notesButton.setEnabled(true);
        notesButton.setOnClickListener(clickListener);
        // Header texts come from the static AppConfig values.
        userNameView.setText(AppConfig.selectedUserName);
        companyNameView.setText(AppConfig.companyName);
        totalInfoLayout.setVisibility(View.VISIBLE);

        if (currentLine.partialStatus == 12) {
            addLineButton.setVisibility(View.VISIBLE);
            linesCountView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else if (currentLine.partialStatus != 0) {
            linesCountView.setVisibility(View.VISIBLE);
            buttonsContainer.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            notesButton.setEnabled(false);
            plusButton.setEnabled(false);
        } else if (!isUnsavedDraft) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        addLineButton.setOnClickListener(clickListener);
        if (NetworkChecker.getInstance(activity).isConnected()) {
            AppHelper.requestDetailReport(activity, requestCallback, currentLine.expenseId, currentLine.invoiceId);
        }
    }

    /**
     * Builds a fresh adapter on each call, wires it to the repository observer, and attaches it to
     * the pager. The adapter is set up before the size check, because reportData is read right
     * after setup.
     */
    public final void setupPager() {
        linesAdapter = new DetailAdapter(activity, uiCallback, lineRepository);
        if (lineRepository != null) {
            lineRepository.getAll().observe(ShowLineDetailActivity.this, new ShowLinesObserver(this));
        }

        linesAdapter.setup(progressBar, keyboard, isTracking, expenseReport);
        // ViewPager2 rejects a limit of 0, so with one line or none the default limit is kept.
        if (linesAdapter.reportData.expenseLines.size() > 1) {
            linesPager.setOffscreenPageLimit(expenseReport.expenseLines.size());
        }
        linesPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (linesCountView.getVisibility() == View.VISIBLE && linesAdapter.getItemCount() > 0) {
                    linesCountView.setText((position + 1) + "/" + linesAdapter.getItemCount());
                }
                if (linesAdapter.getItemCount() > 0) {
                    linesAdapter.currentPosition = position;
                    currentLine = linesAdapter.getEntry(position);
                    saveButton.setEnabled(true);
                    linesAdapter.selectedHolder = linesAdapter.holdersByExpenseId.get(currentLine.expenseId);
                    updateNotesIcon(currentLine);
                    lineTotalView.setText(linesAdapter.buildSummary());
                } else {
                    deleteButton.setVisibility(View.GONE);
                    lineTotalView.setText(AppHelper.getZeroValue());
                    notesButton.setSelected(false);
                    saveButton.setEnabled(false);
                    linesCountView.setText("0/0");
                    notesIcon.setVisibility(View.GONE);
                }
            }
        });

        // The adapter is attached only after the page callback is registered.
        linesPager.setAdapter(linesAdapter);
        linesPager.setUserInputEnabled(true);
    }

    /**
     * Copies the line's notes to lineNotes and reflects them in the UI: non-empty notes select the
     * notes button and show the notes icon, empty notes clear both. lineNotes must not be null,
     * since isEmpty is called on it.
     */
    public final void updateNotesIcon(ExpenseLine currentLine) {
        lineNotes = currentLine.lineNotes;
        if (!lineNotes.isEmpty()) {
            notesButton.setSelected(true);
            notesIcon.setVisibility(View.VISIBLE);
        } else {
            notesButton.setSelected(false);
            notesIcon.setVisibility(View.GONE);
        }

    }


    /**
     * The "Line" extra must hold an ExpenseLine. Every step runs inside one try, so a missing
     * extra or any other failure shows the message as a long toast and leaves the screen without a
     * pager. isUnsavedDraft and activity are assigned before initViews, which reads both. The
     * static AppUtils references point at this screen for helpers that need a context.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            setContentView(R.layout.activity_add_detail_line);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            currentLine = (ExpenseLine) getIntent().getSerializableExtra("Line");
            isLocked =  currentLine.transactional;
            sendBack = getIntent().getBooleanExtra("sendBack", false);
            isTracking = getIntent().getBooleanExtra("isTrackingData", false);
            isUnsavedDraft = currentLine.partialStatus != 12
                    && currentLine.expenseId == 0;
            activity = this;
            AppUtils.currentActivity = this;
            AppUtils.appContext = this;
            AppConfig.initPlaces();
            lineRepository = LocationRepository.getInstance(getApplicationContext(), activity);
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showLongToast(activity,e.getMessage());
        }
    }

    /**
     * Points the static AppUtils references back at this screen whenever it returns to the
     * foreground, then adjusts the layout for the keyboard.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.appContext = AppUtils.currentActivity = activity;
        AppUtils.adjustForKeyboard(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * An open numeric keyboard is closed first and the screen stays open. With sendBack set, the
     * dataSent result is returned and the screen closes. In tracking mode without sendBack, an
     * alert warns that data will be lost: only an "accept" event leaves, and the return keeps the
     * screen open until then. Otherwise the screen just closes.
     */
    @Override
    public void onBackPressed() {
        if (keyboard != null && keyboard.getVisibility() == View.VISIBLE) {
            keyboard.notifyDone();
        } else {
            if (sendBack) {
                Intent extra = new Intent();
                extra.putExtra("On Data Sent", dataSent);
                setResult(RESULT_OK, extra);
            } else if (isTracking) {
                AlertDialogs.getInstance().showAlert(activity,true,getResources().getString(R.string.are_u_sure),
                        getResources().getString(R.string.data_will_lost_msg),
                        3,104,false,
                        ((event, args) -> {
                            if(event.equalsIgnoreCase("accept")){
                                super.onBackPressed();
                                finish();
                            }
                        }));
                return;
            }

            super.onBackPressed();
            finish();
        }
    }

    /**
     * A single listener instance shared by all buttons bound in initViews.
     */
    public View.OnClickListener clickListener = new ClickHandler();
    /**
     * Dispatches on the clicked view's id, so one handler covers back, add, delete, document
     * images, notes display, save and the notes dialog.
     */
    public class ClickHandler implements View.OnClickListener {
        public final ShowLineDetailActivity activity = ShowLineDetailActivity.this;
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_button) {
                onBackPressed();
            } else if (v.getId() == R.id.add_line_btn) {
                // Without a connection, the add click does nothing.
                if (NetworkChecker.getInstance(activity).isConnected()) {
                    ExpenseLine newLine = new ExpenseLine();
                    // The new line inherits invoice, account, dimension defaults, rate, date,
                    // currency, cost type, description, status, pay type and lock from the current
                    // line. Example: current line number 4 gives 5. An empty date falls back to
                    // the adapter's calendar date. Quantity starts at zero, and the amount is zero
                    // when mileage calculation is on, else it is copied. expenseId 0 marks the
                    // line as not yet stored.
                    if (currentLine != null) {
                        newLine.lineNumber = currentLine.lineNumber + 1;
                        newLine.invoiceId = currentLine.invoiceId;
                        newLine.ledgerAccount = currentLine.ledgerAccount;
                        newLine.dimDefaults = currentLine.dimDefaults;
                        newLine.exchangeRate = currentLine.getExchangeRate();
                        newLine.date = currentLine.date;
                        if (currentLine.date.isEmpty()) {
                            newLine.date = AppUtils.formatDate(linesAdapter.dateCalendar.getTime());
                        }
                        newLine.currency = currentLine.getCurrency();
                        newLine.costType = currentLine.getCostType();
                        newLine.costTypeStr = currentLine.getCostTypeStr();
                        newLine.description = currentLine.getDescription();
                        newLine.partialStatus = currentLine.partialStatus;
                        // A pay type of 0 is replaced by 1 on the current line itself, not only on
                        // the copy.
                        if (currentLine.expensePayTypeId == 0)
                            currentLine.expensePayTypeId = 1;
                        newLine.expensePayTypeId = currentLine.expensePayTypeId;
                        newLine.transactional = currentLine.transactional;
                        // getCarRegNo is only asked when the adapter has entries.
                        if((linesAdapter.getItemCount()) > 0)
                            newLine.carRegNo = linesAdapter.getCarRegNo(currentLine.expenseId);
                        newLine.enableMilCalc = currentLine.enableMilCalc;
                        newLine.qty = AppHelper.getZeroValue();
                        newLine.amount = (newLine.enableMilCalc) ? AppHelper.getZeroValue() : currentLine.getAmount();
                        newLine.expenseId = 0;
                    }else{
                        // With no current line, only the status is set on the blank line.
                        newLine.partialStatus = 12;
                    }
                    // A single-line request with an empty dimension string. isAddingLine is set
                    // before sending so the reply appends the returned line, and newLine itself is
                    // passed along with the request.
                    JsonArray expenseLinesToSend = new JsonArray();
                    JsonObject requestDetails = AppUtils.buildLineRequest(newLine, "");
                    expenseLinesToSend.add(requestDetails);
                    isAddingLine = true;
                    AppHelper.saveLines(activity, requestCallback, newLine.invoiceId,
                            expenseLinesToSend, newLine,isLocked);
                }
            } else if (v.getId() == R.id.line_delete) {
                // Deletion waits for confirmation. ShowLineOkListener receives this handler when
                // OK is chosen.
                ConfirmDialog.getInstance().show(activity,
                        getResources().getString(R.string.delete_key),
                        getResources().getString(R.string.delete_line_msg),
                        getResources().getString(R.string.ok),
                        getResources().getString(R.string.cancel),
                        new ShowLineOkListener(this));
            } else if (v.getId() == R.id.load_doc) {
                // Document image taps forward the current line and the slot number, 1 or 2, to
                // uiCallback.
                uiCallback.log("imageClicked",
                        currentLine, 1);
            } else if (v.getId() == R.id.load_doc_2) {
                uiCallback.log("imageClicked",
                        currentLine, 2);
            } else if (v.getId() == R.id.line_notes) {
                AlertDialogs.getInstance().showNotes(activity,lineNotes);
            } else if (v.getId() == R.id.submit_save) {
                // Save proceeds only when an adapter and a selected holder exist and the holder's
                // validateDate returns false. Otherwise isValid is false and no message is shown
                // here. Each failed check appends its field name, for example "<prefix> :,
                // <notes>, <start address>".
                boolean isValid;
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append(getResources().getString(R.string.expense_error_message_f) + " :");
                DetailAdapter.DetailViewHolder entryHolder;
                if (linesAdapter != null && (entryHolder = linesAdapter.selectedHolder) != null
                        && !entryHolder.validateDate()) {
                    isValid = true;
                    // A line without an expense type fails with the cost-type message. With a
                    // type, notes and a car registration of at least 5 characters are required
                    // when the type asks for them.
                    if (currentLine.expenseType != null) {
                        if (currentLine.expenseType.notesRequired && currentLine.lineNotes.isEmpty()) {
                            isValid = false;
                            errorMessage.append(", " + getString(R.string.add_notes));
                        }
                        if (currentLine.expenseType.carRegRequired) {
                            // The registration is refreshed from the adapter before it is checked.
                            currentLine.carRegNo = linesAdapter.getCarRegNo(currentLine.expenseId);
                            final String carReg = currentLine.getCarRegNo();
                            if (carReg.isEmpty()) {
                                isValid = false;
                                errorMessage.append(", " + getString(R.string.car_reg));
                            } else if (carReg.length() < 5) {
                                isValid = false;
                                errorMessage.append(", " + getString(R.string.minimum_error_message));
                            }

                        }
                    } else {
                        isValid = false;
                        errorMessage.append(", " + getString(R.string.cost_type));
                    }
                    if (currentLine.startAddress.isEmpty()) {
                        isValid = false;
                        errorMessage.append(", " + getString(R.string.start_addr));
                    }
                    if (currentLine.endAddress.isEmpty()) {
                        isValid = false;
                        errorMessage.append(", " + getString(R.string.end_addr));
                    }
                    // The distance is the quantity unless that is zero, in which case own km is
                    // used. Example: qty zero and ownKm "12" passes, while both zero fail.
                    final String originalQuantity = currentLine.getQty().equalsIgnoreCase(AppHelper.getZeroValue())
                            ? currentLine.getOwnKm() : currentLine.getQty();
                    if (originalQuantity.equalsIgnoreCase(AppHelper.getZeroValue())) {
                        isValid = false;
                        errorMessage.append(", " + getString(R.string.distance_string));
                    }
                    // Each dimension flagged mandatory and naming a column in headerCode
                    // must have a value chosen for the current line. Dimensions with an empty
                    // column name always pass.
                    for (int index = 0; index < expenseReport.dimensions.size(); index++) {
                        if (expenseReport.dimensions.get(index).mandatory) {
                            final String entityColumn = expenseReport.dimensions.get(index).headerCode;
                            boolean isValidEntityColumn = true;
                            if (!entityColumn.isEmpty()) {
                                isValidEntityColumn = false;
                                // An empty headerValues map counts as nothing chosen for any named
                                // column.
                                if (linesAdapter.headerValues.size() > 0) {
                                    Map<String, DropdownItem> dimensions = linesAdapter.headerValues.get(currentLine.expenseId);
                                    isValidEntityColumn = (dimensions != null) && dimensions.containsKey(entityColumn);
                                }
                            }

                            if (!isValidEntityColumn) {
                                isValid = false;
                                errorMessage.append(", " + expenseReport.dimensions.get(index).text);
                            }
                        }
                    }

                    // All missing fields are listed together in one dialog.
                    if (!isValid) {
                        ConfirmDialog.getInstance().show(activity,
                                getResources().getString(R.string.filed_missing_tittle),
                                errorMessage.toString(),
                                getResources().getString(R.string.ok),
                                "",
                                null);

                    }
                } else {
                    isValid = false;
                }
                if (isValid) {
                    String headerValue;
                    // The description comes from the purpose field of the holder at (expenseId,
                    // 0), or becomes null when no such holder exists.
                    headerValue = linesAdapter.getHolder(currentLine.expenseId, 0) != null ?
                            linesAdapter.getHolder(currentLine.expenseId, 0).purposeValue.getText().toString() : null;
                    currentLine.description = headerValue;
                    currentLine.carRegNo = linesAdapter.getCarRegNo(currentLine.expenseId);
                    // Without a connection a valid save sends nothing.
                    if (NetworkChecker.getInstance(activity).isConnected()) {
                        JsonArray expenseLinesToSend = new JsonArray();
                        // Every line in the adapter is sent, not only the current one. Each line
                        // carries its chosen dimensions as "code={value}" pairs joined by commas
                        // in the map's iteration order. Example: two entries give "A={1},B={2}".
                        for (int i = 0; i < linesAdapter.getItemCount(); i++) {
                            ExpenseLine lineToSend = linesAdapter.getEntry(i);
                            int currentExpenseLineId = lineToSend.expenseId;
                            JsonObject requestDetails;
                            StringBuilder reqValue = null;
                            if ((linesAdapter.headerValues.size() > 0) &&
                                    (linesAdapter.headerValues.get(currentExpenseLineId) != null)) {
                                final Map<String, DropdownItem> mapped = linesAdapter.headerValues.get(currentExpenseLineId);
                                if (mapped != null && mapped.size() > 0) {
                                    for (Map.Entry<String, DropdownItem> mapEntry : mapped.entrySet()) {
                                        final DropdownItem value = mapped.get(mapEntry.getKey());
                                        if (reqValue == null)
                                            reqValue = new StringBuilder();
                                        else
                                            reqValue.append(",");

                                        reqValue.append(value.header.code)
                                                .append("={")
                                                .append(value.value)
                                                .append("}");
                                    }
                                }

                            }
                            requestDetails = AppUtils.buildLineRequest(lineToSend,
                                    reqValue != null ? reqValue.toString() : "");
                            expenseLinesToSend.add(requestDetails);
                        }
                        // Reset before sending, so a 105 reply can mark this save as done.
                        lineSaved = false;
                        // No line is passed as the extra argument here, unlike the add request.
                        AppHelper.saveLines(activity, requestCallback, currentLine.invoiceId,
                                expenseLinesToSend, null,isLocked);
                    }
                }
            } else if (v.getId() == R.id.notes_btn) {
                // The dialog shows the expense type's help text, or null when there is no line or
                // type. ShowLineClickListener handles the result.
                if (currentLine != null && currentLine.expenseType != null) {
                    noteMessage = currentLine.expenseType.helpText;
                } else {
                    noteMessage = null;
                }
                AlertDialogs.getInstance().showNotesDialog(activity, getString(R.string.add_notes),
                        noteMessage, currentLine, new ShowLineClickListener(this));
            }
        }
    };

    /**
     * Dismisses any loading dialog tied to this screen and hides the progress bar as the screen
     * goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LoadingDialog.dismissForContext(activity);
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
