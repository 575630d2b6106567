/*
 * Maps an invoice or claim response onto an ExpenseClaim and reports it to the inherited listener
 * without a tag. Most fields come straight from opt getters, which give "", 0 or false for a
 * missing key, so they cannot fail. Three steps do more work: the audit log becomes key-value
 * entries, the attachment notes are joined into one text, and the "await notes" text is built from
 * the invoice message. Many keys are read without being stored, and any exception ends in a single
 * OnFailure report.
 */
package app.invoice.parser;

import expense.model.KeyValueItem;
import app.expense.model.ExpenseClaim;
import app.ui2.AppUtils;
import dk.garnonor.navidocmileage.R;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class InvoiceParser extends ResponseHandler {
    /**
     * Replaced before parsing, so after an exception it holds a partly filled claim.
     */
    public ExpenseClaim invoice;

    @Override
    public void parseResponse(JSONObject json) {

        if (json != null) {
            invoice = new ExpenseClaim();
            try {
                invoice.setApprover(json.optString("Approver"));
                // some values are only read; the model does not keep them
                json.optString("Apr2");
                // These keys are checked with has before reading, so a response without
                // them still parses instead of falling into the catch block.
                if (json.has("AuditTrack")) {
                    json.optString("AuditTrack");
                }
                if (json.has("Auditmodel")) {
                    // This is a strict getter, so an Auditmodel value that is not an object still
                    // throws and fails the whole claim.
                    JSONObject auditModel = json.getJSONObject("Auditmodel");
                    if (auditModel.optJSONArray("LoggerList") != null) {
                        // The list is read again with getJSONArray once optJSONArray has shown it is
                        // present.
                        JSONArray LoggerList = auditModel.getJSONArray("LoggerList");
                        ArrayList<KeyValueItem> keyValueItems = new ArrayList<KeyValueItem>();
                        for (int i = 0; i < LoggerList.length(); i++) {
                            JSONObject loggerJSon = LoggerList.getJSONObject(i);
                            // Each log entry becomes a key-value pair of date and description.
                            // Entries are appended in array order to the claim's existing logger
                            // list.
                            KeyValueItem logger = new KeyValueItem();
                            logger.setKey(loggerJSon.optString("LogDate"));
                            logger.setValue(loggerJSon.optString("LogDesc"));
                            keyValueItems.add(logger);
                        }
                        invoice.getLoggers().addAll(keyValueItems);
                    }
                }
                if (json.optJSONArray("AttNotes") != null) {
                    // The notes use the same format as the expense lines: Name, Date and Text on
                    // separate lines, with a blank line between notes.
                    JSONArray attNotes = json.getJSONArray("AttNotes");
                    for (int i = 0; i < attNotes.length(); i++) {
                        JSONObject attNote = attNotes.getJSONObject(i);
                        if (i == 0) {
                            invoice.setAttachmentNotes(attNote.optString("Name")
                                    + System.lineSeparator() + attNote.optString("Date")
                                    + System.lineSeparator() + attNote.optString("Text"));
                        } else {
                            invoice.setAttachmentNotes(invoice.getAttachmentNotes()
                                    + System.getProperty("line.separator") + System.lineSeparator()
                                    + attNote.optString("Name")
                                    + System.lineSeparator() + attNote.optString("Date")
                                    + System.lineSeparator() + attNote.optString("Text"));
                        }
                    }
                }

                json.optBoolean("CanLinkCrNote");
                json.optBoolean("CntrctRemOff");
                json.optString("Comments");
                json.optInt("CompID");
                invoice.setCompanyName(json.optString("CompName"));
                json.optString("CustomAttLink");
                invoice.setPostingDate(json.optString("PostingDate"));
                invoice.setDueDate(json.optString("DueDate"));
                json.optInt("DecimalCount");
                invoice.setDistribution(json.optString("Distribution"));
                json.optString("ExternalMsgId");
                json.optInt("FileType");
                json.optBoolean("HasOriginalPdf");
                invoice.setInvoiceMessage(json.optString("InvMessage"));
                json.optBoolean("InvPayInfoMatched");
                invoice.setInvoiceTotal(json.optString("InvTotal"));
                invoice.setReductionAmount(json.optString("ReducitonAmt"));
                // Await notes are built only when there is an invoice message. For user "A", time
                // "t", message "Check" and reduction "10", the text is "A", "t", "Check", then the
                // localized reduction label followed by "10", each on its own line.
                if (!(invoice.getInvoiceMessage()).isEmpty()) {
                    invoice.setAwaitNotes(json.optString("InvMessageUserName") + System.lineSeparator() +
                            json.optString("InvMessageDateTime") + System.lineSeparator() +
                            invoice.getInvoiceMessage());
                    if (!invoice.getReductionAmount().isEmpty()) {
                        // The localized label is read through AppUtils.currentActivity, so this
                        // line needs an activity to be set when there is a reduction amount.
                        invoice.setAwaitNotes(invoice.getAwaitNotes() + System.lineSeparator() +
                                AppUtils.currentActivity.getString(R.string.reduction_amount) +
                                invoice.getReductionAmount());
                    }
                }
                json.optBoolean("IsSimple");
                // The claim's status is set from the "Status" value.
                invoice.setStatus(json.optInt("Status"));
                invoice.setInvoiceStatus(json.optString("InvStatusStr"));
                json.optString("StrStatus");
                json.optBoolean("ShowPost");
                invoice.setShowPostLabel(json.optString("ShowPostLabel"));
                json.optString("MessageThreadList");
                json.optString("ModelType");
                // A missing No gives 0.
                invoice.setNumber(json.optInt("No"));
                json.optInt("OldInvStatus");
                json.optString("ModelType");
                invoice.setOwner(json.optString("Owner"));
                json.optInt("OwnerId");
                json.optString("PaymentStatus");
                json.optInt("PkID");
                invoice.setPostBy(json.optString("PostBy"));
                json.optString("ReceivingDate");
                invoice.setReleaser(json.optString("Releaser"));
                json.optString("Releaser2");
                json.optString("Releaser3");
                json.optBoolean("SavedAsPO");
                json.optBoolean("SavedPosting");
                json.optBoolean("Show2ndApr");
                json.optBoolean("ShowInvPayInfo");
                json.optBoolean("ShowPostPO");
                json.optBoolean("ShowPostingInfo");
                json.optString("Subject");
                json.optString("Tax");
                json.optString("TrvlNo");
                json.optString("Uts");
                json.optString("VendText");
                json.optInt("VendorID");
                json.optBoolean("invoiceCustomer");
                json.optString("invoiceCustomerVal");
                json.optBoolean("invoiceLineCustomer");
                json.optBoolean("showCntrctRemOff");
                json.optBoolean("showCustomAtt");
                json.optBoolean("showVendText");
                json.optString("subTotal");
                invoice.setType(json.optString("TypeStr"));
                invoice.setSubType(json.optString("SubTypeStr"));
                invoice.setCreditor(json.optString("Creditor"));
                invoice.setCreditorAccountNumber(json.optString("CreditorAccNo"));
                invoice.setInvoiceNumber(json.optString("InvNo"));
                if (listener != null) {
                    // The claim is sent without a tag, so the listener gets only the status and
                    // the result.
                    listener.report("OnSuccess", invoice);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ex.getMessage();
                if (listener != null) {
                    listener.report("OnFailure", "data parsing error: " + ex.getMessage());
                }
            }
        } else {
            // Building the message needs AppUtils.currentActivity to be set.
            if (listener != null) {
                listener.report("OnFailure",
                        AppUtils.currentActivity.getResources().getString(R.string.error_occured));
            }
        }
    }

    /**
     * Only the listener is dropped; invoice keeps the last parsed claim.
     */
    @Override
    public void clear() {
        listener = null;
    }

}
