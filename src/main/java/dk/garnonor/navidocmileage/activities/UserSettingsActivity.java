/*
 * Shows the user's email and employee details, with a switch for the biometric preference stored
 * as pref_face_id. onCreate reads the EmployeeSettings passed as the SettingsData extra and
 * creates the BiometricManager before initViews fills the views. Turning the switch on goes
 * through canUseBiometric, which may offer the system enrollment screen. onActivityResult then
 * settles the preference when that screen returns with request code 53.
 */
package dk.garnonor.navidocmileage.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.garnonor.navidocmileage.R;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.biometric.BiometricManager;

import app.ui.listeners.BaseLocaleActivity;
import app.ui.listeners2.ConfirmDialog;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.PreferenceStore;
import expense.model.EmployeeSettings;
import k.a.a.logging.EventLogger;

public class UserSettingsActivity extends BaseLocaleActivity implements View.OnClickListener, EventLogger {
    public TextView emailText,nameText,employNoText,initialsText,departmentText;
    public RelativeLayout faceIdLayout;
    public EmployeeSettings settingsData;
    public ImageView faceIdImage,backButton;
    public BiometricManager biometricHelper;
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            setContentView(R.layout.activity_user_settings);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Without this extra settingsData stays null, and initViews reads it for the name
            // fields; the exception that follows is caught below.
            if(getIntent().hasExtra("SettingsData")){
                settingsData = (EmployeeSettings) getIntent().getSerializableExtra("SettingsData");
            }
            activity = this;
            // biometricHelper must exist before any click reaches canUseBiometric.
            biometricHelper = BiometricManager.from(this);
            initViews();
        }catch (Exception e){
            e.printStackTrace();
            e.getMessage();
        }
    }

    public final void initViews(){
        backButton = findViewById(R.id.back_user_settings);
        emailText = findViewById(R.id.user_email);
        nameText = findViewById(R.id.user_name);
        employNoText = findViewById(R.id.employ_no);
        initialsText = findViewById(R.id.initilas);
        departmentText = findViewById(R.id.department);
        faceIdLayout = findViewById(R.id.face_id_rl);
        faceIdImage = faceIdLayout.findViewById(R.id.face_id);
        faceIdLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The email comes from the AppConfig global, not from the passed settings.
        emailText.setText(AppConfig.userEmail);
        nameText.setText(settingsData.name);
        employNoText.setText(settingsData.employeeNo);
        initialsText.setText(settingsData.initials);
        departmentText.setText(settingsData.department);

        faceIdImage.setImageDrawable(getDrawable(PreferenceStore.getInstance().getFaceIdEnabled() ?  R.drawable.switch_on_svg : R.drawable.switch_off_svg));

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_user_settings){
            onBackPressed();
            finish();
        }else if(v.getId() == R.id.face_id_rl){
            // Turning the switch off is always allowed; turning it on needs canUseBiometric(false)
            // to be true. For example, with nothing enrolled the preference stays false and the
            // enrollment dialog appears. The image is refreshed either way.
            if((PreferenceStore.getInstance().getFaceIdEnabled() || (canUseBiometric(false)))){
                PreferenceStore.getInstance().putBooleanForUser("pref_face_id",!PreferenceStore.getInstance().getFaceIdEnabled());
            }
            faceIdImage.setImageDrawable(getDrawable(PreferenceStore.getInstance().getFaceIdEnabled() ?  R.drawable.switch_on_svg : R.drawable.switch_off_svg));
        }
    }

    // Checks biometric availability; when silent, no enrollment dialog is shown
    public final boolean canUseBiometric(final boolean silent){
        // Availability is tested for the BIOMETRIC_WEAK class, and only BIOMETRIC_SUCCESS returns
        // true.
        switch (biometricHelper.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                // The toasts for unavailable or missing hardware show even when silent is true;
                // silent only suppresses the enrollment dialog.
                AppUtils.showLongToast(activity,"Biometric features are currently unavailable.");
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                if(!silent) {
                    ConfirmDialog.getInstance().show(activity, getResources().getString(R.string.biometric_missing),
                            getResources().getString(R.string.biometric_set), getResources().getString(R.string.ok), getResources().getString(R.string.cancel), new EventLogger() {
                                @Override
                                public void log(String action, Object... msg) {
                                    // Only an OK answer opens the system enrollment screen, and
                                    // its result comes back to onActivityResult under request code
                                    // 53.
                                    if (action.equalsIgnoreCase("On_OK")) {
                                        Intent enrollIntent = new Intent("android.settings.BIOMETRIC_ENROLL");
                                        enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BiometricManager.Authenticators.BIOMETRIC_STRONG);

                                        startActivityForResult(enrollIntent, 53);
                                    }
                                }
                            });
                }
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                AppUtils.showLongToast(activity,"No biometric features available on this device.");
                return false;
            // Any other status returns false without a message.
            default:
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled or failed enrollment leaves the preference and the image unchanged.
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == 53){
            // After a successful enrollment that returned an Intent, and with biometrics now
            // usable, the stored value flips (off becomes on); otherwise it is forced off.
            if(data != null && canUseBiometric(true)){
               PreferenceStore.getInstance().putBooleanForUser("pref_face_id",!PreferenceStore.getInstance().getFaceIdEnabled());
            }else{
                PreferenceStore.getInstance().putBooleanForUser("pref_face_id",false);
            }
            faceIdImage.setImageDrawable(getDrawable(PreferenceStore.getInstance().getFaceIdEnabled() ?  R.drawable.switch_on_svg : R.drawable.switch_off_svg));
        }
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
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
