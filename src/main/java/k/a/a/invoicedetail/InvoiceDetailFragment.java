/*
 * Displays the details of one document. onCreateView reads an ExpenseLine stored under "Line" and
 * an ExpenseClaim stored under "docFrameModelData" from the fragment arguments and binds every
 * view. onResume then fills those views from the two objects each time the fragment resumes. The
 * type icon and the notes button depend on the document status and the line's readyToSubmit flag,
 * and tapping the notes button shows rejectNotes in a dialog.
 */
package k.a.a.invoicedetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dk.garnonor.navidocmileage.R;

import app.ui2.AppConfig;
import expense.model.ExpenseLine;
import app.expense.model.ExpenseClaim;
import app.ui.listeners2.AlertDialogs;

public class InvoiceDetailFragment extends Fragment {
    /**
     * Bound in onCreateView; the Fragment lifecycle runs that before onResume, which uses these
     * views without checks.
     */
    public ImageView typeIcon,awaitNotesIcon;
    /**
     * Each one is filled from docFrame in onResume, except totalValue, which also uses the line's
     * currency.
     */
    public TextView vendorName, totalAmount, status,invoiceNo,ownerName,vendorAccNo, totalValue,navidocNo,docDate,dueDate,type,subtype,released,posted,approved,distribution,postingType;

    public ExpenseLine expenseLine;
    public String rejectNotes;
    /**
     * Must be non-null by onResume, which reads its fields without checks.
     */
    public ExpenseClaim docFrame;
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
        // Shows the status followed by the creditor in parentheses; for example, status 3 and
        // creditor "ACME" give "3(ACME)".
        vendorName.setText(docFrame.status +"(" + docFrame.creditor +")" );
        // Uses the app-wide currency from AppConfig, whereas totalValue below uses the line's own
        // currency.
        totalAmount.setText(docFrame.invoiceTotal + " " + AppConfig.getCurrency());
        // Both views are hidden first, so a later resume whose data no longer qualifies doesn't
        // leave them visible.
        awaitNotesIcon.setVisibility(View.GONE);
        postingType.setVisibility(View.GONE);
        // status 12 marks a rejected document
        if((docFrame.status != 12) && expenseLine.readyToSubmit){
            typeIcon.setImageDrawable(getActivity().getDrawable(R.drawable.mileage_green));
        }else if(docFrame.status == 12){
            awaitNotesIcon.setVisibility(View.VISIBLE);
            // Assigned only in this branch; in the other branches rejectNotes keeps whatever value
            // it had before.
            rejectNotes = expenseLine.attachmentNotes;
            typeIcon.setImageDrawable(getActivity().getDrawable(R.drawable.reject_icon));
        }else{
            typeIcon.setImageDrawable(getActivity().getDrawable(R.drawable.mileage_pink));
        }

        // showPostLabel must be non-null, and a label made only of whitespace counts as empty, so
        // the ledger label stays hidden.
        if(!docFrame.showPostLabel.trim().isEmpty()){
            postingType.setVisibility(View.VISIBLE);
            postingType.setText(getString(R.string.ledger) + " (" + docFrame.showPostLabel + ")");
        }

        status.setText(docFrame.invoiceStatus);
        invoiceNo.setText(docFrame.invoiceNumber);
        ownerName.setText(docFrame.owner);
        vendorAccNo.setText(docFrame.creditorAccountNumber);
        totalValue.setText(docFrame.invoiceTotal +" " + expenseLine.getCurrency());
        // For example, number 42 is shown as "#42".
        navidocNo.setText("#" + docFrame.number);
        docDate.setText(docFrame.postingDate);
        dueDate.setText(docFrame.dueDate);
        type.setText(docFrame.type);
        subtype.setText(docFrame.subType);
        released.setText(docFrame.releaser);
        posted.setText(docFrame.postBy);
        approved.setText(docFrame.approver);
        distribution.setText(docFrame.distribution);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.invoice_detail_fragment, container, false);

        // getArguments() must be non-null, and each entry must cast to its model class.
        expenseLine = (ExpenseLine) getArguments().getSerializable("Line");
        docFrame = (ExpenseClaim) getArguments().getSerializable("docFrameModelData");

        typeIcon = rootView.findViewById(R.id.invoice_type_icon);
        vendorName = rootView.findViewById(R.id.vendor_name_item);
        totalAmount = rootView.findViewById(R.id.total_amount_item);
        status = rootView.findViewById(R.id.status_value);
        invoiceNo = rootView.findViewById(R.id.invoice_no_value);
        ownerName =rootView.findViewById(R.id.owner_name_value);
        vendorAccNo = rootView.findViewById(R.id.vendor_accno_value);
        totalValue = rootView.findViewById(R.id.total_value);
        navidocNo = rootView.findViewById(R.id.navidoc_no_value);
        docDate =rootView.findViewById(R.id.doc_date_value);
        dueDate = rootView.findViewById(R.id.doc_due_date_value);
        type = rootView.findViewById(R.id.type_value);
        subtype = rootView.findViewById(R.id.subtype_value);
        released = rootView.findViewById(R.id.released_value);
        posted = rootView.findViewById(R.id.posted_value);
        approved = rootView.findViewById(R.id.approved_value);
        distribution= rootView.findViewById(R.id.distribution_value);
        awaitNotesIcon = rootView.findViewById(R.id.await_notes);
        postingType = rootView.findViewById(R.id.posting_type);

        // AlertDialogs.getInstance() shows rejectNotes in the current activity.
        awaitNotesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rejectNotes is null until a rejected document has been shown in onResume.
                AlertDialogs.getInstance().showMessage(getActivity(), rejectNotes);
            }
        });

        return rootView;
    }
}
