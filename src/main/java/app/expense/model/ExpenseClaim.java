/*
 * Describes one expense claim or invoice as carried in JSON: the company, the owner, approver,
 * releaser and poster, posting and due dates, totals and a reduction amount, the invoice number,
 * status and message, creditor details, type and subtype strings, and a list of logger key-value
 * entries. Every field is public with a setter, and the few getters return the stored values
 * directly. Dates and amounts are kept as strings, while the number and status are ints.
 */
package app.expense.model;

import expense.model.KeyValueItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpenseClaim implements Serializable {
    /**
     * Has no SerializedName, so Gson reads and writes it under the field name approver itself.
     */
    public String approver = "";

    /**
     * Initial values differ by field. This field and several others start as null, while fields
     * such as awaitNotes and invoiceTotal start as empty strings, so readers must handle both null
     * and "" as meaning no value.
     */
    @SerializedName("AttNotesString")
    public String attachmentNotes = null;

    @SerializedName("AwaitNotes")
    public String awaitNotes = "";

    @SerializedName("CompName")
    public String companyName = null;

    @SerializedName("PostingDate")
    public String postingDate = null;

    @SerializedName("DueDate")
    public String dueDate = null;

    @SerializedName("Distribution")
    public String distribution = null;

    @SerializedName("InvMessage")
    public String invoiceMessage = null;

    @SerializedName("InvTotal")
    public String invoiceTotal = "";

    /**
     * The claim number and the status code both stay 0 when the JSON omits them.
     */
    @SerializedName("No")
    public int number = 0;

    @SerializedName("Owner")
    public String owner = null;

    @SerializedName("PostBy")
    public String postBy = "";

    @SerializedName("ShowPostLabel")
    public String showPostLabel = null;

    /**
     * Gson fills this field only when the payload uses the key ReducitonAmt exactly as written.
     */
    @SerializedName("ReducitonAmt")
    public String reductionAmount = null;

    @SerializedName("Releaser")
    public String releaser = "";

    @SerializedName("Status")
    public int status = 0;

    @SerializedName("InvStatusStr")
    public String invoiceStatus = "";

    @SerializedName("InvNo")
    public String invoiceNumber = "";

    @SerializedName("Creditor")
    public String creditor = "";

    @SerializedName("CreditorAccNo")
    public String creditorAccountNumber = "";

    @SerializedName("TypeStr")
    public String type = "";

    @SerializedName("SubTypeStr")
    public String subType = "";

    /**
     * Starts as an empty list, so getLoggers returns null only if the JSON or a caller sets the
     * field to null.
     */
    @SerializedName("LoggerList")
    public ArrayList<KeyValueItem> loggers = new ArrayList<>();

    public void setApprover(String str) {
        approver = str;
    }

    public void setAttachmentNotes(String str) {
        attachmentNotes = str;
    }

    public void setAwaitNotes(String str) {
        awaitNotes = str;
    }

    public void setCompanyName(String str) {
        companyName = str;
    }

    public void setPostingDate(String str) {
        postingDate = str;
    }

    public void setDueDate(String str) {
        dueDate = str;
    }

    public void setDistribution(String str) {
        distribution = str;
    }

    public void setInvoiceMessage(String str) {
        invoiceMessage = str;
    }

    public void setInvoiceTotal(String str) {
        invoiceTotal = str;
    }

    public void setNumber(int value) {
        number = value;
    }

    public void setOwner(String str) {
        owner = str;
    }

    public void setPostBy(String str) {
        postBy = str;
    }

    public void setShowPostLabel(String str) {
        showPostLabel = str;
    }

    public void setReductionAmount(String str) {
        reductionAmount = str;
    }

    public void setReleaser(String str) {
        releaser = str;
    }

    public void setStatus(int value) {
        status = value;
    }

    public void setInvoiceStatus(String str) {
        invoiceStatus = str;
    }

    public void setInvoiceNumber(String str) {
        invoiceNumber = str;
    }

    public void setCreditor(String str) {
        creditor = str;
    }

    public void setCreditorAccountNumber(String str) {
        creditorAccountNumber = str;
    }

    public void setType(String str) {
        type = str;
    }

    public void setSubType(String str) {
        subType = str;
    }

    public String getAttachmentNotes() {
        return attachmentNotes;
    }

    public String getAwaitNotes() {
        return awaitNotes;
    }

    public String getInvoiceMessage() {
        return invoiceMessage;
    }

    public String getReductionAmount() {
        return reductionAmount;
    }

    /**
     * Returns the stored list itself, so adding to it changes this claim.
     */
    public ArrayList<KeyValueItem> getLoggers() {
        return loggers;
    }
}
