/*
 * Shows the settings screen, where the user edits the default car registration, picks language and
 * distance unit, turns push alerts on or off, opens user details or the privacy page, and logs
 * out. onCreate reads the SessionData passed as the "Model" extra. initViews then binds the views,
 * fills them from that model, AppConfig and PreferenceStore, and registers this activity as the
 * click handler for the rows. Edits and toggles go out through the shared static AppHelper request
 * state and PreferenceStore. Logout runs through logoutListener, which wipes stored credentials
 * and AppConfig globals and then restarts at the login screen.
 */
package dk.garnonor.navidocmileage.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dk.garnonor.navidocmileage.MainLoginActivity;
import dk.garnonor.navidocmileage.R;

import app.network.AppHelper;

import app.ui.listeners.BaseLocaleActivity;
import app.ui.listeners.Navigator;
import app.ui.listeners.SettingsUnitListener;
import app.ui.listeners.SettingsLanguageListener;
import app.ui.listeners2.BottomSheetDialogs;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.LoadingDialog;
import app.ui2.SubstituteUserCache;
import app.ui2.PreferenceStore;
import expense.model.SessionData;
import k.a.a.logging.EventLogger;

/**
 * Serves as its own click listener for the settings rows and as an EventLogger whose log goes
 * back.
 */
public class SettingsActivity extends BaseLocaleActivity implements View.OnClickListener, EventLogger {
    public TextView defaultCompany,defaultAddress,unitValue,langValue,appVersion,dimensionHeaderOne,dimensionHeaderTwo,dimensionValueOne,dimensionValueTwo,privacyPolicyText;
    public RelativeLayout userSettingsLayout,langSettingsLayout,unitLayout,alertsLayout,logoutLayout;
    public TextInputEditText carRegField;
    public SessionData settingsModel;
    public ProgressBar progressBar;
    public ImageView alertsImage,backButton;
    public LinearLayout dimensionsLayout,dimensionsOneLayout,dimensionsTwoLayout;
    /**
     * True from sending a registration request until its reply arrives, so the text watcher cannot
     * start a second request while one is in flight.
     */
    public boolean carRegSending;
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup, including one from initViews, is caught and printed, so the
        // activity stays open with whatever views were bound before the failure.
        try{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            setContentView(R.layout.activity_options);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Without this extra settingsModel stays null, and initViews reads it for the company
            // name and dimension fields.
            if(getIntent().hasExtra("Model")){
                settingsModel = (SessionData) getIntent().getSerializableExtra("Model");
            }
            // Sets the inherited activity field and the AppUtils statics to this instance; later
            // calls in this class pass activity as the context.
            activity = this;
            AppUtils.currentActivity = this;
            AppUtils.appContext = this;
            initViews();
        }catch (Exception e){
            e.printStackTrace();
            e.getMessage();
        }
    }

    public final void initViews(){
        // langPref is an inherited field and is read first because the language label below
        // depends on it.
        langPref = PreferenceStore.getInstance().getPrefForKey("pref_lang");
        progressBar = findViewById(R.id.progress_circular);
        backButton = findViewById(R.id.back_button_settings);
        userSettingsLayout = findViewById(R.id.user_settings);
        langSettingsLayout = findViewById(R.id.lang_settings);
        unitLayout = findViewById(R.id.unit_rl);
        langValue = langSettingsLayout.findViewById(R.id.crnt_language);
        defaultCompany = findViewById(R.id.default_company);
        carRegField = findViewById(R.id.car_reg);
        unitValue = unitLayout.findViewById(R.id.unit_value);
        defaultAddress = findViewById(R.id.default_address);
        appVersion = findViewById(R.id.app_version);
        dimensionsLayout = findViewById(R.id.dimensions_ll);
        alertsLayout = findViewById(R.id.alerts_rl);
        privacyPolicyText = findViewById(R.id.privacy_policy);
        RelativeLayout supportLayout = findViewById(R.id.support_rl);
        alertsImage = alertsLayout.findViewById(R.id.alerts_btn);
        logoutLayout = findViewById(R.id.logout_rl);
        userSettingsLayout.setOnClickListener(this);
        langSettingsLayout.setOnClickListener(this);
        unitLayout.setOnClickListener(this);
        alertsLayout.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        userSettingsLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        // The version label joins the app name, a fixed version string and the stored pref_server
        // value, which is empty when unset.
        appVersion.setText(getString(R.string.app_name) +" 4.0.0.0.0.0.9"+ PreferenceStore.getInstance().prefs.getString("pref_server", ""));
        alertsImage.setImageDrawable(getDrawable(PreferenceStore.getInstance().getAlertsEnabled() ?  R.drawable.switch_on_svg : R.drawable.switch_off_svg));

        // Any stored language containing "Eng" shows English; every other value, including an
        // empty one, shows Danish.
        langValue.setText(langPref.contains("Eng") ? getResources().getString(R.string.english) : getResources().getString(R.string.danish));
        defaultCompany.setText(settingsModel.expCompanyName);
        // The car registration field shows and edits AppConfig.defaultCarRegNo.
        carRegField.setText(AppConfig.defaultCarRegNo);
        // distanceUnit is an inherited field and is shown as stored.
        unitValue.setText(distanceUnit);
        defaultAddress.setText(AppConfig.defaultStartAddress);
        carRegField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                carRegField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                carRegField.setError(null);
                // Only values of five or more characters are stored and sent; for example, "AB12"
                // changes nothing, while "AB12C" becomes the new default.
                if(!carRegField.getText().toString().isEmpty() && carRegField.getText().toString().length() > 4){
                    String carReg = carRegField.getText().toString();
                    AppConfig.defaultCarRegNo = carReg;
                    // This cancel call runs on every qualifying edit, before the busy guard is
                    // checked.
                    AppHelper.getClient(null).cancel();
                    // Every keystroke past four characters can trigger a request; this guard holds
                    // keystrokes while a dialog is showing or a registration request is in flight,
                    // and that request's reply sends the value typed meanwhile.
                    if(!LoadingDialog.isLoadingShown() && !AppHelper.isBusy() && !carRegSending){
                        // Sends the car registration number as a single posting line
                        AppHelper.prepareRequest(null, 0);
                        // The body is a PostingLines array holding one object, for example
                        // [{"CarRegNo":"AB12C"}], added to the shared AppHelper.requestParams
                        // after prepareRequest.
                        JsonObject entry = new JsonObject();
                        entry.addProperty("CarRegNo", carReg);
                        JsonArray lines = new JsonArray();
                        lines.add(entry);
                        AppHelper.requestParams.add("PostingLines", lines);
                        // The shared progress bar is pointed at this screen's spinner before
                        // sending.
                        AppHelper.progressBar = progressBar;
                        // The flag is set before the send so that keystrokes arriving during the
                        // request see it.
                        carRegSending = true;
                        AppHelper.getClient((action, msg) -> {
                            carRegSending = false;
                            // For example, if "AB12C" was sent and the user then typed "D",
                            // defaultCarRegNo is now "AB12CD", so the strings differ and the
                            // current text is resent; equal values end the chain.
                            if (!carReg.equals(AppConfig.defaultCarRegNo)) afterTextChanged(carRegField.getText());
                        }).sendWithProgress(AppHelper.progressBar, 9, AppHelper.requestParams, 116);
                    }
                }
            }
        });

        // The block shows when either flag is set, and each row is then shown or hidden by its own
        // flag. A row's views are looked up only when it is shown, so the header and value fields
        // of a hidden row stay null.
        if(settingsModel.settings.showDefDimField || settingsModel.settings.showDefDimField2){
            dimensionsLayout.setVisibility(View.VISIBLE);
            dimensionsOneLayout = dimensionsLayout.findViewById(R.id.dimensions_one);
            dimensionsTwoLayout = dimensionsLayout.findViewById(R.id.dimensions_two);
            if(settingsModel.settings.showDefDimField){
                dimensionsOneLayout.setVisibility(View.VISIBLE);
                dimensionHeaderOne = dimensionsOneLayout.findViewById(R.id.dimensions_header_one);
                dimensionValueOne = dimensionsOneLayout.findViewById(R.id.dimen_strng_one);
                dimensionHeaderOne.setText(settingsModel.settings.defDimHeader);
                dimensionValueOne.setText(settingsModel.settings.defDimStr);
            }else{
                dimensionsOneLayout.setVisibility(View.GONE);
            }
            if(settingsModel.settings.showDefDimField2){
                dimensionsTwoLayout.setVisibility(View.VISIBLE);
                dimensionHeaderTwo = dimensionsTwoLayout.findViewById(R.id.dimensions_header_two);
                dimensionValueTwo = dimensionsTwoLayout.findViewById(R.id.dimen_strng_two);
                dimensionHeaderTwo.setText(settingsModel.settings.defDimHeader2);
                dimensionValueTwo.setText(settingsModel.settings.defDimStr2);
            }else{
                dimensionsTwoLayout.setVisibility(View.GONE);
            }
        }else{
            dimensionsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_button_settings){
            onBackPressed();
            finish();
        }else if(v.getId() == R.id.lang_settings){
            // The sheet gets the current langPref, and the chosen language is handled by a
            // SettingsLanguageListener bound to this activity.
            BottomSheetDialogs.getInstance().showLanguageSheet(activity, false, langPref,new SettingsLanguageListener(SettingsActivity.this));
        }else if(v.getId() == R.id.unit_rl){
            // The same sheet serves the unit choice; true selects the unit variant and the current
            // value comes from distanceUnit.
            BottomSheetDialogs.getInstance().showLanguageSheet(activity,true,distanceUnit, new SettingsUnitListener(SettingsActivity.this));
        }else if(v.getId() == R.id.alerts_rl){
            // Flips the stored pref_alerts value first; the image and the branch below both read
            // the new value.
            PreferenceStore.getInstance().putBooleanForUser("pref_alerts",!PreferenceStore.getInstance().getAlertsEnabled());
            alertsImage.setImageDrawable(getDrawable(PreferenceStore.getInstance().getAlertsEnabled() ?  R.drawable.switch_on_svg : R.drawable.switch_off_svg));
            if(PreferenceStore.getInstance().getAlertsEnabled()){
                // Turning alerts on fetches a messaging token asynchronously. On success the token
                // is stored under Pref_token and passed to AppHelper.registerToken with false as
                // the last argument.
                Task<String> task = FirebaseMessaging.getInstance().getToken();

                task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<String>() {
                    // On failure the alert preference and the switch image are set back to off.
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            AppUtils.showLongToast(activity,task.getException().toString());
                            PreferenceStore.getInstance().putBooleanForUser("pref_alerts",false);
                            alertsImage.setImageDrawable(getDrawable(R.drawable.switch_off_svg));
                            return;
                        }

                        String refreshedToken = task.getResult();
                        PreferenceStore.getInstance().putStringForUser("Pref_token",refreshedToken);
                        AppHelper.registerToken(SettingsActivity.this.activity,null,refreshedToken,false);
                    }
                });
                // When the task fails, this listener runs as well as the completion listener; it
                // resets only the preference, not the image.
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppUtils.showLongToast(activity,e.getMessage());
                        PreferenceStore.getInstance().putBooleanForUser("pref_alerts",false);
                    }

                });
            }else{
                // Turning alerts off passes the stored token with true as the last argument, the
                // same call that logout makes.
                AppHelper.registerToken(activity,null, PreferenceStore.getInstance().getPrefForKey("Pref_token"),true);
            }
        }else if(v.getId() == R.id.user_settings){
            Intent intent = new Intent(activity, UserSettingsActivity.class);
            // Only the settings part of the model is passed; UserSettingsActivity reads it from
            // the SettingsData extra.
            intent.putExtra("SettingsData", settingsModel.settings);
            LoadingDialog.dismissForContext(activity);
            activity.startActivity(intent);
        }else if(v.getId() == R.id.support_rl){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.support_link))));
        }else if(v.getId() == R.id.privacy_policy){
            Navigator.getInstance().startPrivacy(activity,false);
        }else if(v.getId() == R.id.logout_rl){
            // Logout first calls registerToken with the stored token and logoutListener; the
            // session is cleared only when that listener is called back.
            AppHelper.registerToken(activity,logoutListener, PreferenceStore.getInstance().getPrefForKey("Pref_token"),true);
        }
    }

    public final EventLogger logoutListener = new EventLogger() {
        @Override
        public void log(String action, Object... msg) {
            // The cleanup below runs for every action. Only OnFailure adds a toast, showing the
            // first message argument, so logout still completes when the token call fails.
            if(action.equalsIgnoreCase("OnFailure")){
                AppUtils.showShortToast(activity,(String) msg[0]);
            }
            // The token key carries the user suffix, so it is cleared before pref_user_id resets it.
            PreferenceStore.getInstance().putStringForUser("Pref_token","");
            // Clears the stored credentials and session state
            PreferenceStore.getInstance().putStringForUser("pref_user_id","");
            PreferenceStore.getInstance().putStringForUser("pref_user_pass","");
            AppConfig.isLoggedIn = false;
            AppConfig.isOtherUserSelected = false;
            AppConfig.currency = "";
            AppConfig.guid = "";
            AppConfig.userEmail = "";
            AppConfig.selectedUserName = "";
            AppConfig.companyName = "";
            AppConfig.logOnUserName = "";
            // The three numeric ids are reset to -1, while the string fields above are set to
            // empty.
            AppConfig.expenseMilCompId = -1;
            AppConfig.logOnUserId = -1;
            AppConfig.selectedUserId = -1;
            // Clearing this static list drops the substitute users kept for the previous user.
            SubstituteUserCache.users = null;
            Intent intent = new Intent(activity, MainLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // CLEAR_TASK together with NEW_TASK starts the login screen in a fresh task and
            // removes this and earlier screens, so back cannot return to them; ShowLogin is passed
            // as true.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ShowLogin", true);
            LoadingDialog.dismissForContext(activity);
            activity.startActivity(intent);

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void log(String action,Object... msg) {
        // Any event logged to this activity, whatever its action, navigates back.
        onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LoadingDialog.dismissForContext(activity);
        // progressBar is bound in initViews, so this line expects setup to have reached that
        // point.
        progressBar.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
