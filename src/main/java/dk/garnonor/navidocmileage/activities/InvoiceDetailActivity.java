/*
 * Shows the detail screen for one expense line, taken from the "Line" intent extra, and loads its
 * claim from the network. onCreate fills the header texts and sets which buttons show from
 * partialStatus. If the device is connected and no loading dialog is up, it sends request 16 for
 * the line's invoiceId. The reply comes back through responseCallback: on success it stores the
 * ExpenseClaim in docModel and builds the tabbed pager, and on failure it shows a dialog or a
 * toast. clickListener sends the user to Navigator screens, and a child result whose "On Data
 * Sent" extra is true closes this screen.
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

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import dk.garnonor.navidocmileage.R;

import androidx.fragment.app.FragmentActivity;

import app.network.AppHelper;

import app.ui.detail.InvoicePagerAdapter;
import app.ui.listeners.BaseLocaleActivity;
import app.ui.listeners.InvoiceDetailCallback;
import app.ui.listeners.InvoiceDetailPageListener;
import app.ui.listeners.Navigator;
import app.ui.listeners2.ConfirmDialog;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;
import app.expense.model.ExpenseClaim;
import expense.model.ExpenseLine;
import k.a.a.logging.EventLogger;

public class InvoiceDetailActivity extends BaseLocaleActivity {
	
	public ExpenseLine invoiceLine;
	public ImageView backButton;
	public ImageView loadDocButton;
	public ImageView loadLedgerButton;
	public ImageView submitButton;
	public TextView companyNameText;
	public TextView userNameText;
	
	public TextView invoiceTotalText;
	public TextView currencyText;
	
	public ViewPager2 detailsPager;
	public TabLayout tabLayout;
    public InvoicePagerAdapter pagerAdapter;
	/**
	 * Stays null until the request succeeds; a load_doc click before then passes null to
	 * Navigator.
	 */
	public ExpenseClaim docModel = null;
	

    @SuppressLint("SourceLockedOrientationActivity")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Everything after this reads invoiceLine without a check, so callers must put an
        // ExpenseLine under "Line".
        if (getIntent().getExtras() != null) {
            invoiceLine = (ExpenseLine) getIntent().getSerializableExtra("Line");
        }
        // The callbacks, dialogs and Navigator calls below use activity, which is set to this
        // screen here.
        activity = this;
        ProgressBar progressBar = findViewById(R.id.progress_circular);
        backButton = findViewById(R.id.back_button);
        companyNameText = findViewById(R.id.company_name);
        companyNameText.setText(AppConfig.companyName);
        userNameText = findViewById(R.id.user_name);
        userNameText.setText(AppConfig.selectedUserName);

        invoiceTotalText = findViewById(R.id.invoice_total);
        invoiceTotalText.setText(invoiceLine.getTotal());
        
        currencyText = findViewById(R.id.currency_invoice);
        currencyText.setText(AppConfig.getCurrency());
        
        loadDocButton = findViewById(R.id.load_doc);
        loadLedgerButton = findViewById(R.id.load_ledger);
        submitButton = findViewById(R.id.submit);
        
        // Status 12 shows the hidden submit button. Any other nonzero status marks the ledger
        // button selected. Status 0 leaves both as the layout sets them.
        if(invoiceLine.partialStatus == 12) {
        	submitButton.setVisibility(View.VISIBLE);
        }else if(invoiceLine.partialStatus != 0) {
        	loadLedgerButton.setSelected(true);
        }
        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        loadDocButton.setVisibility(View.VISIBLE);
        loadDocButton.setOnClickListener(clickListener);
        loadLedgerButton.setOnClickListener(clickListener);


		//load details
        detailsPager = findViewById(R.id.invoice_details_viewpager);

		tabLayout = findViewById(R.id.table_dots);
		
		// ViewPager2 keeps two pages on each side of the current one created.
		detailsPager.setOffscreenPageLimit(2);
		detailsPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
		detailsPager.registerOnPageChangeCallback(new InvoiceDetailPageListener(this));
		
		// With no connection, or with a loading dialog already shown, no request is sent and the
		// pager stays without an adapter.
		if (NetworkChecker.getInstance(activity).isConnected()) {
			if (!LoadingDialog.isLoadingShown()) {
				// This must run before send, because send takes its parameters from
				// AppHelper.requestParams, which prepareRequest sets up with this callback and the
				// invoiceId.
				AppHelper.prepareRequest(responseCallback, invoiceLine.invoiceId);
				LoadingDialog.showLoading(activity);
				// The loading dialog opened just above is dismissed for this context in onDestroy.
				AppHelper.getClient(responseCallback).send(16, AppHelper.requestParams, new Object[]{null});
			}
		}
	}
	
	/**
	 * Matches the action name without regard to case. OnSuccess carries the result in details[0],
	 * and OnFailure carries a message there.
	 */
	public final EventLogger responseCallback = new EventLogger() {
		@Override
		public void log(String action, Object... details) {
			if(action.equalsIgnoreCase("OnSuccess")){
				// A success result that is not an ExpenseClaim is ignored, so the pager stays
				// empty.
				if(details[0] instanceof ExpenseClaim) {
					docModel = (ExpenseClaim) details[0];
					// The adapter is built once with the first claim; if the callback fires again,
					// the pager gets the same adapter and the new docModel does not reach it.
					if(pagerAdapter == null) {
						pagerAdapter = new InvoicePagerAdapter((FragmentActivity) activity, invoiceLine, docModel);
					}
					detailsPager.setAdapter(pagerAdapter);
					detailsPager.setUserInputEnabled(true);

                    // The adapter has to be set first, because TabLayoutMediator.attach throws if
                    // the ViewPager2 has no adapter.
                    new TabLayoutMediator(tabLayout, detailsPager, new InvoiceDetailCallback(InvoiceDetailActivity.this)).attach();

                    // Replaces the AppConfig.companyName shown in onCreate with the claim's own
                    // company name.
                    companyNameText.setText(docModel.companyName);
				}
			}else if(action.equalsIgnoreCase("OnFailure")){
				// More than one detail opens a modal error dialog with details[0] as its text; one
				// detail only shows a short toast.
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
			}else if(v.getId() == R.id.load_doc) {
				Navigator.getInstance().startDocById(activity, invoiceLine, docModel);
			}else if(v.getId() == R.id.load_ledger || v.getId() == R.id.submit) {
				// The ledger and submit buttons lead to the same line-detail screen.
				Navigator.getInstance().startLineDetail(activity, invoiceLine, false, true);
			}
		}
	};

    @Override
    public void onResume() {
        super.onResume();
        // Each time this screen comes to the foreground, AppUtils' shared context and current
        // activity are pointed at it.
        AppUtils.appContext = AppUtils.currentActivity = activity;
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that holds the "On Data Sent" extra set to true closes this screen;
		// any other result leaves it open.
		if (resultCode == RESULT_OK && data != null) {
			if(data.hasExtra("On Data Sent")) {
				Boolean dataSent = (Boolean) data.getExtras().get("On Data Sent");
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
		// Dismisses any loading dialog tied to this screen, such as the one opened in onCreate,
		// before the activity goes away.
		LoadingDialog.dismissForContext(activity);
		super.onDestroy();
	}


	@Override
	public void onPause() {
		super.onPause();
	}

}
