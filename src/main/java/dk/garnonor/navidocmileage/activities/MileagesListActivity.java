/*
 * Shows the signed-in user's expense lines in four tabs (all, completed, uncompleted, rejected),
 * with search, sorting by date or payment method, line selection and submission. onCreate binds
 * the views, points nearly all of them at one click handler and calls loadInitialData; the reply
 * handler then receives a SessionData, which fills the user, company and sort menu and, while
 * needsRefresh is set, starts searchInvoices. The ExpenseReportSummary reply loads the adapter and
 * re-clicks the current tab, so that tab's click branch applies the filter and total. filterType,
 * listResponse, pageData and the adapter are shared by the click handler, reply handler and menu
 * handler, and filterType carries the chosen tab across reloads.
 */
package dk.garnonor.navidocmileage.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.detail.InvoiceListAdapter;
import app.ui.detail.RadioItemAdapter;
import app.ui.listeners2.AlertDialogs;
import app.ui.listeners2.BottomSheetDialogs;
import app.ui.listeners2.ConfirmDialog;
import app.ui.listeners2.HostClickListener;
import app.ui.listeners2.RadioItemSelectListener;
import app.ui.listeners2.SheetDismissListener;
import app.ui.listeners.AlertListener;
import app.ui.listeners.BaseLocaleActivity;
import app.ui.listeners.MileageItemClickListener;
import app.ui.listeners.SubstituteUserListener;
import app.ui.listeners.Navigator;
import app.ui.listeners.SearchEditorListener;
import app.ui.listeners.SearchTextWatcher;
import app.ui.listeners.UpdateListener;
import k.a.a.logging.EventLogger;
import k.a.a.logging.TraceLogger;
import expense.model.EmployeeSettings;
import expense.model.EntryDateComparator;
import expense.model.ExpenseLine;
import expense.model.ExpenseReportSummary;
import expense.model.KeyValueItem;
import expense.model.SessionData;
import expense.model.SubstituteUser;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.LoadingDialog;
import app.ui2.SubstituteUserCache;
import app.ui2.NetworkChecker;
import app.ui2.PreferenceStore;
import dk.garnonor.navidocmileage.R;
import app.network.AppHelper;

public class MileagesListActivity extends BaseLocaleActivity implements PopupMenu.OnMenuItemClickListener
{
    public ImageView settingsButton, globalSearchButton, submitButton, trackingButton, manualButton,searchButton, sortButton,
        allImage, completedImage, uncompletedImage, rejectedImage,resetSearchButton;
    public RelativeLayout infoLayout, allLayout, completedLayout, uncompletedLayout;
    public LinearLayout filterButtons;
    public TextView companyName, userName, invoicesTotal,allTotalLabel,completedTotalLabel,uncompletedTotalLabel, rejectedTotalLabel, allTotal, completedTotal,
        uncompletedTotal, rejectedTotal,selectAllCheck ;
    /**
     * Latest list reply; stays null until the first ExpenseReportSummary arrives, and the tab
     * branches return early while it is null.
     */
    public ExpenseReportSummary listResponse = null;
    public RecyclerView invoicesRecycler;

    public EditText searchEdit;

    public InvoiceListAdapter adapter;
    /**
     * Session reply data; the settings and global-search buttons and the repeat search in onResume
     * all wait until it is set.
     */
    public SessionData pageData = null;
    /**
     * Taken from the first session reply's settings only; later replies leave it unchanged.
     */
    public EmployeeSettings summaryData;
    /**
     * Chosen by a case-insensitive match against AppConfig.selectedUserName, or else the first
     * substitute user of the session reply.
     */
    public SubstituteUser selectedUser = null;

    /**
     * 0 is the value updateFilterTabs treats as hiding the filter bar.
     */
    public static final int DEFAULT_FILTER = 0;
    /**
     * Tab codes used throughout: 1 all, 2 completed, 3 uncompleted, 4 rejected; a list reload
     * re-clicks the tab stored here.
     */
    public int filterType = 1;
    public PopupMenu sortMenu;

    /**
     * Holds the pending two-second reset of exitPending; cancelBackExit removes the callback and
     * nulls both.
     */
    public Handler backHandler;public Runnable backRunnable;
    /**
     * exitPending is true for two seconds after a first back press, and any click clears it;
     * needsRefresh is true from onResume or onNewIntent until onPause, and a session reply only
     * starts a search while it is set.
     */
    public boolean exitPending, isBusy, needsRefresh;
    /**
     * Value of the intent's "Type" extra; "RejExp" opens on the rejected tab and "LineAdded" on
     * the all tab, and every click resets it to an empty string.
     */
    public String launchType = "";
    /**
     * Hidden at the start of every reply and handed to AppHelper for search requests.
     */
    public ProgressBar progressBar = null;
    public AppUpdateManager appUpdateManager;

    /**
     * Use this listener to update the views from adapter results
     */
    public final TraceLogger refreshListener = new TraceLogger()
    {
        // The tag "selectAllReset" turns the select-all control off; any other tag needs String
        // values at triggers[0] (amount) and triggers[1] (currency), or the casts throw
        // ClassCastException.
        @Override
        public void log(String tag, Object... triggers)
        {
            if (tag.equalsIgnoreCase("selectAllReset"))
            {
                selectAllCheck.setSelected(false);
                selectAllCheck.setText(getString(R.string.select_all));
            }
            else
                setTotalText((String)triggers[0], (String)triggers[1]);
        }
    };

    /**
     * Use this listener to register panel click events
     */
    public View.OnClickListener clickListener = new ClickHandler();

    /**
     * Dispatches by view id; several ids lead to each tab branch, so the tab's layout, label,
     * count and image all act as one button.
     */
    public class ClickHandler implements View.OnClickListener
    {
        public final MileagesListActivity activity = MileagesListActivity.this;

        @Override
        public void onClick(View clickView)
        {
            // Any click ends a pending double-back exit, so a later back press only shows the hint
            // again.
            exitPending = false;
            cancelBackExit();
            launchType = "";
            // The sort view must carry a tag, since getTag() is dereferenced; the menu opens only
            // for the tag "sort", and item picks go to onMenuItemClick.
            if(clickView.getId() == R.id.sort)
            {
                String tag = clickView.getTag().toString();
                sortMenu.setOnMenuItemClickListener(MileagesListActivity.this);
                if (tag.equalsIgnoreCase("sort"))
                    sortMenu.show();
            }
            else if(clickView.getId() == R.id.select_all_check) {
                // Toggles the select-all state and swaps its label between the select and unselect
                // strings.
                if (selectAllCheck.isSelected())
                {
                    selectAllCheck.setSelected(false);
                    selectAllCheck.setText(getString(R.string.select_all));
                }
                else
                {
                    selectAllCheck.setSelected(true);
                    selectAllCheck.setText(getString(R.string.unselect_all));
                }
                // The adapter is told only when its flag differs; selectAllPending is set to the
                // opposite of the new state before the whole list is redrawn.
                if (adapter != null && adapter.selectAllChecked != selectAllCheck.isSelected())
                {
                    adapter.selectAllChecked = selectAllCheck.isSelected();
                    adapter.selectAllPending = !selectAllCheck.isSelected();
                    adapter.notifyDataSetChanged();
                }
            }
            else if(clickView.getId() == R.id.tracking_btn) {
                Navigator.getInstance().startMap(activity, new ExpenseLine());
            }
            else if(clickView.getId() == R.id.submit) {
                // Submission needs a connection; offline the click does nothing.
                if (NetworkChecker.getInstance(activity).isConnected())
                {
                    JsonArray requestLines = new JsonArray();
                    boolean hasLines = false;
                    // With select-all on, every readyToSubmit line of the whole reply is sent, not
                    // just the lines shown in the current tab or search; for example, 5 lines of
                    // which 3 are ready give 3 ids.
                    if (selectAllCheck.isSelected())
                    {
                        if (listResponse != null)
                        for (int i = 0; i < listResponse.expLines.size(); i++)
                        {
                            if (listResponse.expLines.get(i).readyToSubmit)
                            {
                                hasLines = true;
                                JsonObject param = new JsonObject();param.addProperty("id", listResponse.expLines.get(i).expenseId);
                                requestLines.add(param);
                            }
                        }
                    }
                    else if (adapter != null)
                    {
                        // Without select-all, a line must be both ticked and readyToSubmit in the
                        // adapter's filtered list to be sent.
                        List<ExpenseLine> lines = adapter.filteredItems;
                        for (int i = 0; i < lines.size(); i++)
                        {
                            if (lines.get(i).selected && lines.get(i).readyToSubmit)
                            {
                                hasLines = true;
                                JsonObject param = new JsonObject();param.addProperty("id", lines.get(i).expenseId);
                                requestLines.add(param);
                            }
                        }
                    }
                    // When no line qualified, an error dialog asks the user to select a line and
                    // no request is made.
                    if (hasLines)
                    {
                        // A showing loading dialog blocks a second submit. Request 9 carries
                        // PostingLines as an array of {"id": expenseId} objects, and its tag 101
                        // comes back in the "On Data Sent" reply.
                        if (!LoadingDialog.isLoadingShown())
                        {
                            AppHelper.prepareRequest(responseCallback, 0);
                            AppHelper.requestParams.add("PostingLines", requestLines);
                            LoadingDialog.showLoading(activity);
                            AppHelper.getClient(responseCallback).send(9, AppHelper.requestParams, 101);
                        }
                    }
                    else
                    {
                        //select line
                        ConfirmDialog.getInstance().show(activity, getResources().getString(R.string.error),
                            getResources().getString(R.string.select_line), getResources().getString(R.string.ok), "",
                            null);
                    }
                }
            }
            else if(clickView.getId() == R.id.manual_btn) {
                // Resets to the all tab before opening an empty line for manual entry, so the next
                // list reload re-clicks the all tab.
                filterType = 1;
                Navigator.getInstance().startLineDetail(activity, new ExpenseLine(), false, false);
            }
            else if(clickView.getId() == R.id.user_name)
            {
                // The user picker opens only when more than one substitute user is cached and one
                // is already selected; any earlier sheet is dismissed and a new one built.
                if(SubstituteUserCache.users != null && SubstituteUserCache.users.size() > 1 && selectedUser != null) {
                    BottomSheetDialogs dialogs = BottomSheetDialogs.getInstance();
                    ArrayList<SubstituteUser> users = SubstituteUserCache.users;
                    String prompt = getString(R.string.select_user), value = selectedUser.text;
                    SubstituteUserListener listener = new SubstituteUserListener(this);

                    dialogs.dismiss();dialogs.bottomSheet = new BottomSheetDialog(activity);
                    dialogs.bottomSheet.setContentView(R.layout.bottomsheet_layout);
                    dialogs.bottomSheet.setCancelable(true);

                    RecyclerView radioRecyclerview = dialogs.bottomSheet.findViewById(R.id.bottom_sheet_recyclerview);
                    ImageView closeButton = dialogs.bottomSheet.findViewById(R.id.close_alert);
                    TextView messageLabel = dialogs.bottomSheet.findViewById(R.id.selection_msg);

                    messageLabel.setText(prompt);
                    radioRecyclerview.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false));
                    RadioItemAdapter adapter = new RadioItemAdapter(activity);
                    // pendingValue marks the current user's text as chosen, and picks pass through
                    // RadioItemSelectListener to a SubstituteUserListener bound to this click
                    // handler.
                    adapter.items = users;adapter.pendingValue = value;adapter.listener = new RadioItemSelectListener(dialogs, radioRecyclerview, listener);
                    radioRecyclerview.setAdapter(adapter);
                    closeButton.setOnClickListener(new HostClickListener(dialogs));
                    dialogs.bottomSheet.setOnDismissListener(new SheetDismissListener(dialogs));
                    dialogs.bottomSheet.show();
                }
            }
            else if(clickView.getId() == R.id.all_invoices_rl || clickView.getId() == R.id.all_total_lbl ||
                clickView.getId() == R.id.all_total || clickView.getId() == R.id.all_image)
            {
                // filterType is stored before the null check, so a tab picked before the list
                // arrives is applied when the reply re-clicks it.
                filterType = 1;
                if (listResponse == null)
                    return;
                if (adapter != null)
                    adapter.filterByType(filterType);
                updateFilterTabs(filterType);
                // The all tab shows the reply's overall total in the app currency.
                setTotalText(listResponse.totalOfExpLinesStr, AppConfig.getCurrency());
            }
            else if (clickView.getId() == R.id.completed_lines_rl || clickView.getId() == R.id.completed_total_lbl ||
                clickView.getId() == R.id.completed_total || clickView.getId() == R.id.completed_image)
            {
                filterType = 2;
                if (listResponse == null)
                    return;
                if (adapter != null)
                    adapter.filterByType(filterType);
                updateFilterTabs(filterType);
                // The completed tab shows the reply's completed total.
                setTotalText(listResponse.completedTotalAmount, AppConfig.getCurrency());
            }
            else if (clickView.getId() == R.id.uncompledted_rl || clickView.getId() == R.id.uncompledted_total_lbl || clickView.getId() == R.id.uncompledted_total ||
                clickView.getId() == R.id.uncompledted_image)
            {
                filterType = 3;
                if (listResponse == null)
                    return;
                // Select-all is switched off here because updateFilterTabs hides that control on
                // the uncompleted and rejected tabs.
                selectAllCheck.setSelected(false);
                selectAllCheck.setText(getString(R.string.select_all));

                // Only the adapter flags change here; this branch has no separate
                // notifyDataSetChanged before filterByType runs.
                if (adapter != null && adapter.selectAllChecked != selectAllCheck.isSelected())
                {
                    adapter.selectAllChecked = selectAllCheck.isSelected();
                    adapter.selectAllPending = !selectAllCheck.isSelected();
                }
                if (adapter != null)
                    adapter.filterByType(filterType);
                updateFilterTabs(filterType);
                setTotalText(listResponse.uncompletedTotalAmount, AppConfig.getCurrency());
            }
            else if (clickView.getId() == R.id.rejected_rl || clickView.getId() == R.id.rejected_total_lbl || clickView.getId() == R.id.rejected_total ||
                clickView.getId() == R.id.rejected_image)
            {
                filterType = 4;
                if (listResponse == null)
                    return;
                // Same reset of select-all as the uncompleted tab, since the rejected tab also
                // hides that control.
                selectAllCheck.setSelected(false);
                selectAllCheck.setText(getString(R.string.select_all));

                if (adapter != null && adapter.selectAllChecked != selectAllCheck.isSelected())
                {
                    adapter.selectAllChecked = selectAllCheck.isSelected();
                    adapter.selectAllPending = !selectAllCheck.isSelected();
                }
                if (adapter != null)
                    adapter.filterByType(filterType);
                updateFilterTabs(filterType);
                setTotalText(listResponse.rejectedTotalAmount, AppConfig.getCurrency());
            }
            else if(clickView.getId() == R.id.list_search) {
                // Non-blank text filters within the current tab and hides the keyboard; blank or
                // whitespace-only text instead focuses the field and asks for the soft keyboard.
                if(searchEdit.getText() != null && !searchEdit.getText().toString().trim().isEmpty() && adapter != null)
                {
                    adapter.filter(searchEdit.getText(), filterType);
                    AppUtils.hideKeyboard(activity);
                }
                else
                {
                    searchEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            else if(clickView.getId() == R.id.settings) {
                // Settings needs the session data, so the button does nothing until the first
                // session reply.
                if(pageData != null) {
                    Navigator.getInstance().startSettings(activity, pageData);
                }
            }
            else if(clickView.getId() == R.id.global_search) {
                // Global search is also held back until session data exists.
                if(pageData != null) {
                    Navigator.getInstance().startGlobalSearch(activity);
                }
            }
            else if(clickView.getId() == R.id.reset_search) {
                // Passing true empties the search field and hides the reset button.
                clearSearch(MileagesListActivity.this, true);
            }
        }
    };

    /**
     * The broadcast receiver associated with Intent "mReceiverGpsLocation".<br>
     *
     * This activity registers this broadcast receiver in onResume and unregisters it in onPause,
     * so it will only receive the broadcast when resumed.
     */
    public final BroadcastReceiver gpsReceiver = new BroadcastReceiver()
    {
        // The action is compared with matches(), a regular-expression test; this action name
        // contains no special characters, so it acts as an exact comparison.
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // check Intent action, only the tracking button state is updated here
            if (intent.getAction().matches("mReceiverGpsLocation"))
            {
                // The tracking button shows whether GPS is currently on.
                if (trackingButton != null)
                    trackingButton.setSelected(AppHelper.isGpsEnabled(activity));
            }
        }
    };

    /**
     * Handles web responses for the activity, including error messages.
     */
    public final EventLogger responseCallback = new ReplyHandler();

    /**
     * Handles "OnSuccess" with a SessionData or ExpenseReportSummary in eventParam[0], plus
     * "OnFailure" and "On Data Sent".
     */
    public class ReplyHandler implements EventLogger
    {
        public final MileagesListActivity activity = MileagesListActivity.this;

        @Override
        public void log(String eventName, Object... eventParam)
        {
            // The progress bar is hidden for every event before it is handled.
            progressBar.setVisibility(View.GONE);
            if (eventName.equalsIgnoreCase("OnSuccess"))
            {
                if (eventParam[0] instanceof SessionData)
                {
                    pageData = (SessionData)eventParam[0];
                    // The first session reply fills the shared user cache; later replies take the
                    // cached list, so the picker list stays the same across reloads.
                    if (SubstituteUserCache.users == null)
                        SubstituteUserCache.users = pageData.substituteUsers;
                    else
                        pageData.substituteUsers = SubstituteUserCache.users;

                    // These AppConfig values are filled only while empty, so the first reply's
                    // values are kept.
                    if (AppConfig.logOnUserName.isEmpty())
                        AppConfig.logOnUserName = pageData.logOnUserName;
                    // A remembered user name is looked up case-insensitively; with no match,
                    // selectedUser keeps its earlier value. With no remembered name, the logged-on
                    // name is stored instead.
                    if(!AppConfig.selectedUserName.isEmpty())
                    {
                        for (SubstituteUser user : pageData.substituteUsers)
                            if (user.text.equalsIgnoreCase(AppConfig.selectedUserName))
                            {
                                selectedUser = user;
                                break;
                            }
                    }
                    else
                        AppConfig.selectedUserName = pageData.logOnUserName;
                    if (AppConfig.companyName.isEmpty())
                        AppConfig.companyName = pageData.expCompanyName;
                    companyName.setText(AppConfig.companyName);
                    // The name only acts as a picker button when more than one user exists;
                    // otherwise both its listener and its drawable are removed.
                    if(SubstituteUserCache.users != null && SubstituteUserCache.users.size() > 1)userName.setOnClickListener(clickListener);else
                    {
                        userName.setOnClickListener(null);
                        userName.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
                    }
                    if(summaryData == null)
                    summaryData = pageData.settings;
                    // Falls back to the first substitute user, so the reply must carry at least
                    // one.
                    if(selectedUser == null)selectedUser = pageData.substituteUsers.get(0);
                    userName.setText(selectedUser.text);
                    if (pageData != null)
                    {
                        // The menu is cleared first, so each session response lists the entries once.
                        sortMenu.getMenu().clear();
                        // Menu order is "all", each payment method's value, then "date";
                        // onMenuItemClick matches picks by these titles.
                        sortMenu.getMenu().add(activity.getString(R.string.all));
                        for (int i = 0; i < pageData.paymentMethods.size(); i++)
                        {
                            KeyValueItem pm = pageData.paymentMethods.get(i);
                            sortMenu.getMenu().add(pm.value);
                        }
                        sortMenu.getMenu().add(activity.getString(R.string.date));
                    }
                    // Loads lines for the selected user with no search text, only while the
                    // activity is between resume and pause.
                    if(needsRefresh)searchInvoices(selectedUser.id, "");
                }
                // Checked separately, not as an else branch, so each reply is tested against both
                // types.
                if (eventParam[0] instanceof ExpenseReportSummary)
                {
                    listResponse = (ExpenseReportSummary)eventParam[0];
                    if (listResponse != null)
                    {
                        setTotalText(listResponse.totalOfExpLinesStr, AppConfig.getCurrency());

                        // The tab counts come from the reply's count fields, not from counting
                        // expLines.
                        int allCount = listResponse.totalLines, completedCount = listResponse.completedLines;
                        int uncompletedCount = listResponse.uncompletedLines;
                        int rejectedCount = listResponse.rejectedLines;
                        allTotal.setText(String.valueOf(allCount));
                        completedTotal.setText(String.valueOf(completedCount));
                        uncompletedTotal.setText(String.valueOf(uncompletedCount));
                        rejectedTotal.setText(String.valueOf(rejectedCount));

                        List<ExpenseLine> lines = listResponse.expLines;
                        invoicesRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false));
                        // An existing adapter with new lines gets the items, a cleared selection
                        // (-1) and is attached again.
                        if(lines.size() > 0 && adapter != null)
                        {
                            adapter.setItems(lines);
                            adapter.setSelectedPos(-1, false);
                            invoicesRecycler.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            // Otherwise the adapter is created if missing; an empty reply clears
                            // both its filtered and full lists so stale lines are not shown.
                            if(adapter == null)
                            adapter = new InvoiceListAdapter(activity, refreshListener);
                            // The item listener is reassigned each time this branch runs.
                            adapter.itemClickListener = new MileageItemClickListener(MileagesListActivity.this);
                            if(lines.size() != 0)
                            {
                                adapter.setItems(lines);
                                adapter.setSelectedPos(-1, false);
                                invoicesRecycler.setAdapter(adapter);
                            }
                            else
                            {
                                if(adapter.filteredItems != null)
                                    adapter.filteredItems.clear();
                                if(adapter.allItems != null)
                                    adapter.allItems.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                        lines = listResponse.expLines;
                        // Re-clicking the stored tab's image runs that tab's click branch, which
                        // filters and sets the total; for example, filterType 3 clicks
                        // uncompletedImage, which filters to uncompleted lines and shows the
                        // uncompleted total. With no lines, only the tab highlight is updated.
                        if(lines != null && lines.size() > 0) {
                            switch (filterType) {
                                case 1:
                                    allImage.callOnClick();break;
                                case 2:
                                    completedImage.callOnClick();break;
                                case 3:
                                    uncompletedImage.callOnClick();break;
                                case 4:
                                    rejectedImage.callOnClick();break;
                            }
                        }
                        else
                            updateFilterTabs(filterType);
                    }
                }
            }
            else if (eventName.equalsIgnoreCase("OnFailure") || eventName.equalsIgnoreCase("On Data Sent"))
            {
                // eventParam[0] is the Integer request tag and eventParam[1] an optional message;
                // tag 101 with a blank message shows the approved text.
                if(eventName.equalsIgnoreCase("On Data Sent"))
                {
                    String message = eventParam.length > 1 ? (String)eventParam[1] : "";
                    message = (Integer)eventParam[0] == 101 && message.trim().isEmpty() ? getString(R.string.expense_approved) : message;
                    AlertDialogs.getInstance().showAlert(activity, false, message, "", 101, (Integer)eventParam[0], false, new AlertListener(this));
                    return;
                }
                // A failure with more than one parameter shows eventParam[0] in an error dialog; a
                // single parameter is shown as a short toast.
                if(eventParam.length > 1)
                {
                    ConfirmDialog.getInstance().show(activity, getResources().getString(R.string.error), (String)eventParam[0],
                        getResources().getString(R.string.ok), "", null);
                }
                else
                    AppUtils.showShortToast(activity, (String)eventParam[0]);
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lineslist);
        // The screen is fixed to portrait, and the shared activity reference is set before any
        // view or request code uses it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);activity = this;
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // A missing "Type" extra becomes an empty string, so the later comparisons are done on a
        // non-null value.
        launchType = getIntent().getStringExtra("Type");if (launchType == null)launchType = "";
        // Each launch with a Type lowers AppConfig.requestDelayMillis by one while it is above
        // 3000; for example, 3001 becomes 3000, and then it stays there.
        if (!launchType.isEmpty() && AppConfig.requestDelayMillis > 3000)AppConfig.requestDelayMillis--;
        if (launchType.equalsIgnoreCase("RejExp"))filterType = 4;else if (launchType.equalsIgnoreCase("LineAdded"))filterType = 1;
        // Helpers that read AppUtils.appContext or currentActivity now see this screen.
        AppUtils.appContext = AppUtils.currentActivity = activity;
        progressBar = findViewById(R.id.progress_circular);
        settingsButton = findViewById(R.id.settings);globalSearchButton = findViewById(R.id.global_search);companyName = findViewById(R.id.company_name);
        userName = findViewById(R.id.user_name);invoicesTotal = findViewById(R.id.invoices_total);trackingButton = findViewById(R.id.tracking_btn);
        // The info panel and filter bar start visible.
        manualButton = findViewById(R.id.manual_btn);infoLayout = findViewById(R.id.info);infoLayout.setVisibility(View.VISIBLE);
        filterButtons = findViewById(R.id.filter_btns);filterButtons.setVisibility(View.VISIBLE);allLayout = findViewById(R.id.all_invoices_rl);
        allImage = findViewById(R.id.all_image);allTotalLabel = findViewById(R.id.all_total_lbl);
        allTotal = findViewById(R.id.all_total);completedLayout = findViewById(R.id.completed_lines_rl);completedImage = findViewById(R.id.completed_image);
        completedTotalLabel = findViewById(R.id.completed_total_lbl);completedTotal = findViewById(R.id.completed_total);
        uncompletedLayout = findViewById(R.id.uncompledted_rl);uncompletedImage = findViewById(R.id.uncompledted_image);
        uncompletedTotalLabel = findViewById(R.id.uncompledted_total_lbl);uncompletedTotal = findViewById(R.id.uncompledted_total);
        // The rejected layout is kept only as a local, since it is not touched again after its
        // listener is set.
        RelativeLayout rejectedLayout = findViewById(R.id.rejected_rl);rejectedImage = findViewById(R.id.rejected_image);
        rejectedLayout.setOnClickListener(clickListener);
        rejectedTotalLabel = findViewById(R.id.rejected_total_lbl);rejectedTotal = findViewById(R.id.rejected_total);submitButton = findViewById(R.id.submit);
        selectAllCheck = findViewById(R.id.select_all_check);
        // The reset button stays hidden until clearSearch is called with false.
        sortButton = findViewById(R.id.sort);searchButton = findViewById(R.id.list_search);resetSearchButton = findViewById(R.id.reset_search);resetSearchButton.setVisibility(View.GONE);
        searchEdit = findViewById(R.id.list_search_edit);invoicesRecycler = findViewById(R.id.invoices_recycler);
        resetSearchButton.setOnClickListener(clickListener) ;userName.setOnClickListener(clickListener);submitButton.setOnClickListener(clickListener);
        trackingButton.setOnClickListener(clickListener) ;manualButton.setOnClickListener(clickListener);globalSearchButton.setOnClickListener(clickListener);
        // The sort menu is anchored to the sort button, and its entries are added when a session
        // reply arrives.
        settingsButton.setOnClickListener(clickListener);selectAllCheck.setOnClickListener(clickListener);sortMenu = new PopupMenu(activity, sortButton);
        sortButton.setOnClickListener(clickListener);allLayout.setOnClickListener(clickListener);completedLayout.setOnClickListener(clickListener);
        uncompletedLayout.setOnClickListener(clickListener);allTotal.setOnClickListener(clickListener);allTotalLabel.setOnClickListener(clickListener);
        completedTotalLabel.setOnClickListener(clickListener);completedTotal.setOnClickListener(clickListener);uncompletedTotalLabel.setOnClickListener(clickListener);
        uncompletedTotal.setOnClickListener(clickListener);rejectedTotalLabel.setOnClickListener(clickListener);rejectedTotal.setOnClickListener(clickListener);
        allImage.setOnClickListener(clickListener);completedImage.setOnClickListener(clickListener);uncompletedImage.setOnClickListener(clickListener);
        // The initial highlight uses filterType, which is 4 when launched with "RejExp".
        rejectedImage.setOnClickListener(clickListener);updateFilterTabs(filterType);searchButton.setOnClickListener(clickListener);
        // Typing and the keyboard action in the search field are handled by listeners bound to
        // this activity.
        searchEdit.addTextChangedListener(new SearchTextWatcher(MileagesListActivity.this));
        searchEdit.setOnEditorActionListener(new SearchEditorListener(MileagesListActivity.this));
        // The first request runs once the views and listeners are ready, since the reply writes
        // straight into them.
        loadInitialData();
    }

    /**
     * Loads the initial data for the screen.
     */
    public final void loadInitialData()
    {
        // Request 6 is sent only online and with no loading dialog showing; its reply comes back
        // through responseCallback.
        if (NetworkChecker.getInstance(activity).isConnected())
        {
            if (!LoadingDialog.isLoadingShown())
            {
                AppHelper.prepareRequest(responseCallback, 0);
                LoadingDialog.showLoading(activity);
                AppHelper.getClient(responseCallback).send(6, AppHelper.requestParams, (Object) null);
            }
        }
    }

    /**
     * Starts a line search for the given substitute-user id. The id is stored in
     * AppConfig.selectedUserId, and AppConfig.isOtherUserSelected records whether it differs from
     * AppConfig.logOnUserId. onResume reads these two fields to repeat the last search
     * after the activity returns. Nothing is sent when offline, when a loading dialog is showing
     * or when AppHelper is already running, but the two fields are still updated in those cases.
     */
    public final void searchInvoices(int userId, String searchText)
    {
        if (NetworkChecker.getInstance(activity).isConnected())
        {
            AppConfig.isOtherUserSelected = userId != AppConfig.logOnUserId;
            AppConfig.selectedUserId = userId;

            if (!LoadingDialog.isLoadingShown() && !AppHelper.isBusy())
            {
                AppHelper.prepareRequest(responseCallback, 0);
                AppHelper.requestParams.addProperty("searchText", searchText);
                // The progress bar is stored on AppHelper and passed to the send, so the search
                // shows this screen's spinner in place of the loading dialog.
                AppHelper.progressBar = progressBar;
                AppHelper.getClient(responseCallback).sendWithProgress(AppHelper.progressBar, 4, AppHelper.requestParams, (Object) null);
            }
        }
    }

    /**
     * Static helper acting on the given activity: false only reveals the reset button, true clears
     * the field when it has text, hides the keyboard and hides the reset button.
     */
    public static void clearSearch(MileagesListActivity invoiceActivity, boolean shouldClear)
    {
        if (!shouldClear)
        {
            invoiceActivity.resetSearchButton.setVisibility(View.VISIBLE);
        }
        else
        {
            if (invoiceActivity.searchEdit.getText() != null && !invoiceActivity.searchEdit.getText().toString().isEmpty())
            {
                invoiceActivity.searchEdit.setText("");
            }
            AppUtils.hideKeyboard(invoiceActivity.activity);
            invoiceActivity.resetSearchButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Set before the update check and search below, so a session reply arriving while resumed
        // triggers a search.
        needsRefresh = true;
        AppUtils.appContext = AppUtils.currentActivity = activity;
        // Registered here and unregistered in onPause, so GPS broadcasts update the button only
        // while resumed.
        registerReceiver(gpsReceiver, new IntentFilter("mReceiverGpsLocation"));
        trackingButton.setSelected(AppHelper.isGpsEnabled(activity));
        // If the stored language differs from the one this activity was built with, it is
        // restarted with the same intent.
        if (!langPref.equalsIgnoreCase(PreferenceStore.getInstance().getPrefForKey("pref_lang")))
        {
            finish();
            startActivity(getIntent());
        }
        else
        {
            // An app-update check runs on each resume, and its success goes to UpdateListener on
            // the main thread.
            Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new UpdateListener(MileagesListActivity.this));
            // Repeats the last search when session data is already loaded. It uses
            // selectedUserId when it differed from logOnUserId, and otherwise
            // logOnUserId.
            if (!LoadingDialog.isLoadingShown() && pageData != null)
                searchInvoices(AppConfig.isOtherUserSelected ? AppConfig.selectedUserId : AppConfig.logOnUserId, "");
        }
    }

    /**
     * Removes the pending reset and nulls both fields, so calling it twice is harmless.
     */
    public final void cancelBackExit()
    {
        if(backHandler != null)
        {
            backHandler.removeCallbacks(backRunnable);
            backHandler = null;
            backRunnable = null;
        }
    }

    /**
     * Highlights the selected filter tab.
     * @param selectedTab one of the four tab indexes, or 0 to hide the filter buttons.
     */
    public final void updateFilterTabs(int selectedTab)
    {
        // 0 hides the filter bar; any other value shows it and is stored as filterType, even one
        // outside 1 to 4.
        if(selectedTab == 0)
            filterButtons.setVisibility(View.GONE);
        else
        {
            filterButtons.setVisibility(View.VISIBLE);
            filterType = selectedTab;
        }
        // Tabs 1 and 2 set their own colors and fall through to the shared tail, which resets the
        // uncompleted and rejected colors and shows select-all.
        if(selectedTab == 1)
        {
            allImage.setSelected(true);allLayout.setSelected(true);uncompletedImage.setSelected(false);completedImage.setSelected(false);
            rejectedImage.setSelected(false);allTotalLabel.setTextColor(Color.parseColor("#ffffff"));allTotal.setTextColor(Color.parseColor("#ffffff"));
            completedTotalLabel.setTextColor(Color.parseColor("#192750"));completedTotal.setTextColor(Color.parseColor("#192750"));
        }
        else if (selectedTab == 2)
        {
            allImage.setSelected(false);allLayout.setSelected(false);uncompletedImage.setSelected(false);completedImage.setSelected(true);
            rejectedImage.setSelected(false);allTotalLabel.setTextColor(Color.parseColor("#192750"));allTotal.setTextColor(Color.parseColor("#192750"));
            completedTotalLabel.setTextColor(Color.parseColor("#ffffff"));completedTotal.setTextColor(Color.parseColor("#ffffff"));
        }
        else if (selectedTab == 3)
        {
            // Tab 3 sets every color itself and returns with select-all hidden, skipping the
            // shared tail.
            allImage.setSelected(false);allLayout.setSelected(false);uncompletedImage.setSelected(true);completedImage.setSelected(false);
            rejectedImage.setSelected(false);allTotalLabel.setTextColor(Color.parseColor("#192750"));allTotal.setTextColor(Color.parseColor("#192750"));
            completedTotalLabel.setTextColor(Color.parseColor("#192750"));completedTotal.setTextColor(Color.parseColor("#192750"));
            uncompletedTotalLabel.setTextColor(Color.parseColor("#ffffff"));uncompletedTotal.setTextColor(Color.parseColor("#ffffff"));
            rejectedTotalLabel.setTextColor(Color.parseColor("#192750"));rejectedTotal.setTextColor(Color.parseColor("#192750"));
            selectAllCheck.setVisibility(View.GONE);
            return;
        }
        else
        {
            // Values other than 1 to 4, including 0, return here without changing any highlight.
            if (selectedTab != 4)
                return;
            allImage.setSelected(false);allLayout.setSelected(false);uncompletedImage.setSelected(false);completedImage.setSelected(false);
            rejectedImage.setSelected(true);allTotalLabel.setTextColor(Color.parseColor("#192750"));allTotal.setTextColor(Color.parseColor("#192750"));
            completedTotalLabel.setTextColor(Color.parseColor("#192750"));completedTotal.setTextColor(Color.parseColor("#192750"));
            uncompletedTotalLabel.setTextColor(Color.parseColor("#192750"));uncompletedTotal.setTextColor(Color.parseColor("#192750"));
            rejectedTotalLabel.setTextColor(Color.parseColor("#ffffff"));rejectedTotal.setTextColor(Color.parseColor("#ffffff"));
            selectAllCheck.setVisibility(View.GONE);
            return;
        }


        uncompletedTotalLabel.setTextColor(Color.parseColor("#192750"));uncompletedTotal.setTextColor(Color.parseColor("#192750"));
        rejectedTotalLabel.setTextColor(Color.parseColor("#192750"));rejectedTotal.setTextColor(Color.parseColor("#192750"));
        selectAllCheck.setVisibility(View.VISIBLE);
    }

    public final void setTotalText(String amount, String currency)
    {
        // Joins amount and currency with one space; for example, "1234.50" and "EUR" give "1234.50
        // EUR".
        invoicesTotal.setText(amount+" "+ currency);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // "date" orders the shown lines by date; "all" shows every line of the current tab, and a
        // payment method the lines of the tab that are paid that way.
        if (adapter == null || adapter.filteredItems == null)
            return false;
        // The picked item is identified only by its title text.
        String title = item.getTitle().toString();
        if (title.equals(getString(R.string.date)))
        {
            // Sorts the filtered list in place by entry date, keeping the current tab and search
            // filter.
            Collections.sort(adapter.filteredItems, EntryDateComparator.INSTANCE);
            adapter.notifyDataSetChanged();
            return true;
        }
        // Other picks first restore the full tab, then keep only lines whose expensePayMethodId,
        // as a string, equals the method key; "all" matches no method and leaves the whole tab.
        // For example, key "2" keeps a line with id 2 and drops one with id 3. pageData is set
        // here because menu entries are only added after a session reply.
        adapter.filterByType(filterType);
        for (KeyValueItem method : pageData.paymentMethods)
            if (method.value.equals(title))
                adapter.filteredItems.removeIf(line -> !method.key.equals(String.valueOf(line.expensePayMethodId)));
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode != RESULT_OK)return;
        if (requestCode == 12 && data != null)
        {
            data.hasExtra("Line");
        }
    }

    /**
     * A first back press shows a hint; a second one within two seconds closes the activity.
     */
    @Override
    public void onBackPressed()
    {
        // A second press within the window closes the screen with RESULT_OK and a true "On Data
        // Sent" extra.
        if (exitPending)
        {
            exitPending = false;cancelBackExit();Intent intent = new Intent();intent.putExtra("On Data Sent", true);
                setResult(RESULT_OK, intent);finish();
        }
        else
        {
            // A first press shows the exit hint and arms a reset that clears exitPending after
            // 2000 ms; any earlier reset is cancelled first.
            AppUtils.showLongToast(activity, getString(R.string.exitfromapp));exitPending = true;cancelBackExit();
            backHandler = new Handler();
            backRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    exitPending = false;
                }
            };
            backHandler.postDelayed(backRunnable, 2000);
        }
    }

    @Override
    public void onDestroy()
    {
        // Closes a loading dialog tied to this activity and cancels the back-press timer so
        // neither outlives the screen.
        LoadingDialog.dismissForContext(activity);
        progressBar.setVisibility(View.GONE);
        cancelBackExit();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Set so the next session reply after this intent starts a search.
        needsRefresh = true;
        if(intent != null && intent.getStringExtra("Type") != null)
        {
            launchType = intent.getStringExtra("Type");
            if (launchType == null)
                launchType = "";

            // Here the decrement applies while the value is above 0; for example, 5 becomes 4.
            if (!launchType.isEmpty() && AppConfig.requestDelayMillis > 0)
                AppConfig.requestDelayMillis--;

            // A new "RejExp" or "LineAdded" intent changes the stored tab, which the next list
            // reply re-clicks.
            if (launchType.equalsIgnoreCase("RejExp"))
                filterType = 4;
            else if (launchType.equalsIgnoreCase("LineAdded"))
                filterType = 1;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume; clearing needsRefresh stops session replies
        // from starting a search while paused.
        unregisterReceiver(gpsReceiver);
        needsRefresh = false;
    }
}
