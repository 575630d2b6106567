/*
 * Shows the attachment for one expense line, using the line and its claim passed as the "Line" and
 * "docFrameModelData" intent extras. onCreate fills the header from them and sets up a horizontal
 * document pager. If no document is loaded yet, the device is connected, no loading dialog is
 * shown and AppHelper is not busy, it sends request 17 with the screen's progress bar. On success
 * responseCallback gives the AttachmentInfo to a DocumentPagerAdapter, with the link checkbox and
 * delete button turned off. The ledger and submit buttons open the line-detail screen, and a child
 * result whose "On Data Sent" extra is true closes this screen.
 */
package dk.garnonor.navidocmileage.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import dk.garnonor.navidocmileage.R;

import app.network.AppHelper;

import app.ui.detail.DocumentPagerAdapter;
import app.ui.listeners.BaseLocaleActivity;
import app.ui.listeners.InvoiceDocPageListener;
import app.ui.listeners.Navigator;
import app.ui.listeners2.ConfirmDialog;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;
import app.expense.form.AttachmentInfo;
import app.expense.model.ExpenseClaim;
import expense.model.ExpenseLine;
import k.a.a.logging.EventLogger;

public class InvoiceDocActivity extends BaseLocaleActivity {
	
	public ExpenseLine invoiceLine;
	public ExpenseClaim docModel;
	public ImageView backButton;
	public ImageView loadLedgerButton;
	public ImageView submitButton;
	public TextView companyNameText;
	public TextView userNameText;
	
	public TextView invoiceTotalText;
	public TextView currencyText;
	public ProgressBar progressBar;
	
	public ViewPager2 docPager;
    public DocumentPagerAdapter docAdapter;
	/**
	 * Set only by a successful reply; the request in onCreate is sent only while this is still
	 * null.
	 */
	public AttachmentInfo docResult = null;


    @SuppressLint("SourceLockedOrientationActivity")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_doc);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getIntent().getExtras() != null) {
            invoiceLine = (ExpenseLine) getIntent().getSerializableExtra("Line");
        }
        // invoiceTotalText reads docModel right below, so callers must pass the claim under this
        // key as well as the line.
        if (getIntent().getExtras() != null) {
            docModel = (ExpenseClaim) getIntent().getSerializableExtra("docFrameModelData");
        }
        activity = this;
        progressBar = findViewById(R.id.progress_circular);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(clickListener);
        companyNameText = findViewById(R.id.company_name);
        companyNameText.setText(AppConfig.companyName);
        userNameText = findViewById(R.id.user_name);
        userNameText.setText(AppConfig.selectedUserName);

        invoiceTotalText = findViewById(R.id.invoice_total);
        invoiceTotalText.setText(docModel.invoiceTotal);
        
        currencyText = findViewById(R.id.currency_invoice);
        // The currency here comes from the line itself, while the detail screen uses
        // AppConfig.getCurrency().
        currencyText.setText(invoiceLine.getCurrency());
        
        submitButton = findViewById(R.id.submit);
        // Status 12 is the only case that changes a button; this screen never marks the ledger
        // button selected.
        if(invoiceLine.partialStatus == 12) {
        	submitButton.setVisibility(View.VISIBLE);
        }
        
        submitButton.setOnClickListener(clickListener);
        loadLedgerButton = findViewById(R.id.load_ledger);
        
        loadLedgerButton.setOnClickListener(clickListener);


		//load doc
        docPager = findViewById(R.id.doc_viewpager);

		docPager.setOffscreenPageLimit(2);
		docPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
		docPager.registerOnPageChangeCallback(new InvoiceDocPageListener(this));

		if(docResult == null && NetworkChecker.getInstance(activity).isConnected()) {
			// Unlike the detail screen, this also waits for AppHelper not to be busy. It shows
			// progress with the progress bar instead of a loading dialog.
			if (!LoadingDialog.isLoadingShown() && !AppHelper.isBusy()) {
				AppHelper.prepareRequest(responseCallback, invoiceLine.invoiceId);
				// The progress bar is stored in AppHelper's static field and then passed to
				// sendWithProgress from that field.
				AppHelper.progressBar = progressBar;
				AppHelper.getClient(responseCallback).sendWithProgress(AppHelper.progressBar, 17, AppHelper.requestParams, new Object[]{null});
			}
		}
	}
	
	public final EventLogger responseCallback = new EventLogger() {
		@Override
		public void log(String action, Object... details) {
			if(action.equalsIgnoreCase("OnSuccess")){
					// OnSuccess expects an AttachmentInfo in details[0]; the cast fails for any
					// other type.
					docResult = (AttachmentInfo) details[0];

					// One adapter is made and kept, and each success only replaces its document.
					if(docAdapter == null) {
                        docAdapter = new DocumentPagerAdapter(activity);
					}
					// The document and flags are set before setAdapter, so the pages bind with
					// this attachment, with no link checkbox and no delete button.
					docAdapter.document = docResult;
					docAdapter.showLinkCheckbox = false;
					docAdapter.showDeleteButton = false;
					docPager.setAdapter(docAdapter);
					docPager.setUserInputEnabled(true);
			}else if(action.equalsIgnoreCase("OnFailure")){
				// More than one detail opens a modal error dialog; a single message shows a short
				// toast.
				if(details.length > 1){
					ConfirmDialog.getInstance().show(activity, getResources().getString(R.string.error),
							(String) details[0],
							getResources().getString(R.string.ok), "",
							null);
				}else {
					AppUtils.showShortToast(activity, (String) details[0]);
				}
			}
		}
	};

  
	
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.back_button) {
				onBackPressed();
			}else if(v.getId() == R.id.load_ledger || v.getId() == R.id.submit) {
				// The last argument is false here, while the detail screen passes true for the
				// same navigation.
				Navigator.getInstance().startLineDetail(activity, invoiceLine, false, false);
			}
		}
	};

	
	@Override
	public void onResume() {
		super.onResume();
        AppUtils.appContext = AppUtils.currentActivity = activity;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			if(data.hasExtra("On Data Sent")) {
				Boolean dataSent = (Boolean) data.getExtras().get("On Data Sent");
				// Only a true value closes this screen; false, or a result without the extra,
				// leaves it open.
				if (dataSent) {
					onBackPressed();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}


	@Override
	public void onDestroy() {
		LoadingDialog.dismissForContext(activity);
		// Hides the progress bar that was handed to AppHelper, after the loading dialog is
		// dismissed.
		progressBar.setVisibility(View.GONE);
		super.onDestroy();
	}


	@Override
	public void onPause() {
		super.onPause();
	}

}
