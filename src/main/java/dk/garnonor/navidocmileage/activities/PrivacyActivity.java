/*
 * Shows the privacy page from the app's assets in a WebView with accept and cancel buttons. Either
 * button first saves the choice as "pref_priv" in PreferenceStore. When logOnUserId is positive
 * and the device is connected, AppHelper.handlePrivacyResult reports the choice, and
 * finishCallback then closes the screen. Otherwise, accept closes the screen through back
 * navigation, and cancel shows a confirmation alert handled by PrivacyAcceptListener. The
 * "canGoBack" extra decides whether closing without acceptance returns an explicit result.
 */
package dk.garnonor.navidocmileage.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import dk.garnonor.navidocmileage.R;

import app.network.AppHelper;

import app.ui.listeners.BaseLocaleActivity;
import app.ui.listeners.PrivacyAcceptListener;
import app.ui.listeners2.AlertDialogs;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;
import app.ui2.PreferenceStore;
import k.a.a.logging.EventLogger;

public class PrivacyActivity extends BaseLocaleActivity {

	public WebView privacyWebView;
	public Button acceptButton;
	public Button cancelButton;
	public boolean canGoBack;


    @SuppressLint("SourceLockedOrientationActivity")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Defaults to false when the extra is missing, and then back navigation sets no result.
		canGoBack = getIntent().getBooleanExtra("canGoBack", false);

        activity = this;

        // Set once in onCreate; the invoice screens set these fields in onResume instead.
        AppUtils.currentActivity = this;
        AppUtils.appContext = this;

        acceptButton = findViewById(R.id.accept_btn);
		cancelButton = findViewById(R.id.cancel_btn);
        acceptButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

        //privacy page
		privacyWebView = findViewById(R.id.privacy_text);
		// An initial scale of 100 shows the page at full size, and wide viewport and zoom are
		// enabled below.
		privacyWebView.setInitialScale(100);
		WebSettings webSettings = privacyWebView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);
		// Text in the page is never drawn smaller than 18.
		webSettings.setMinimumFontSize(18);
	}
	
	
	
	
	public View.OnClickListener clickListener = new ClickHandler();

	public class ClickHandler implements View.OnClickListener {
		/**
		 * Gives the handler, and PrivacyAcceptListener, which receives the handler, a reference to
		 * the outer activity.
		 */
		public final PrivacyActivity activity = PrivacyActivity.this;
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.accept_btn) {
				PreferenceStore preferenceStore = PreferenceStore.getInstance();
				// The choice is saved before any network call, so it is kept even when it cannot
				// be reported.
				preferenceStore.editor.putBoolean("pref_priv", true);
				preferenceStore.editor.apply();
				if(AppConfig.logOnUserId > 0 && NetworkChecker.getInstance(activity).isConnected()) {
					AppHelper.handlePrivacyResult(activity, finishCallback, true);
				}else {
					// With no positive user id or no connection, accepting just goes back;
					// onBackPressed then checks isPrivacyAccepted before it sets any result.
					onBackPressed();
				}
			}else if(v.getId() == R.id.cancel_btn) {
				PreferenceStore preferenceStore = PreferenceStore.getInstance();
				preferenceStore.editor.putBoolean("pref_priv", false);
				preferenceStore.editor.apply();
				if(AppConfig.logOnUserId > 0 && NetworkChecker.getInstance(activity).isConnected()) {
					AppHelper.handlePrivacyResult(activity, finishCallback, false);
				}else {
					// Declining offline, or with no positive user id, shows a confirmation alert
					// instead of leaving; PrivacyAcceptListener handles the answer.
					AlertDialogs.getInstance().showAlert(activity, true,
							getResources().getString(R.string.are_u_sure),
							getResources().getString(R.string.not_able_to_use_app),
							54, 104, false, new PrivacyAcceptListener(this));
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Reloads the bundled page on every resume. A load error is printed and the screen
			// stays open.
			privacyWebView.loadUrl("file:///android_asset/html/privacy.html");
		} catch(Exception e) {
			e.printStackTrace();
			String err = e.getMessage();
		}
	}

	public final EventLogger finishCallback = new EventLogger() {
		@Override
		public void log(String action, Object... details) {
			// Closes the screen for any action name, whether the report succeeded or failed.
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// When the caller allowed going back and privacy is not accepted, returns RESULT_OK with
		// "On Data Sent" false. The invoice screens' onActivityResult stays open when it gets
		// false.
		if(canGoBack && !PreferenceStore.getInstance().isPrivacyAccepted()) {
			final Intent i = new Intent();
			i.putExtra("On Data Sent", false);
			setResult(RESULT_OK, i);
		}
		super.onBackPressed();
		finish();
	}


	@Override
	public void onDestroy() {
		// Dismisses any loading dialog tied to this screen, for example one left from the privacy
		// report.
		LoadingDialog.dismissForContext(activity);
		super.onDestroy();
	}


}
