/*
 * Holds the label texts for an expense list header, read from JSON keys with the lbl_ prefix:
 * amount, currency, ledger account, total amount and travel number.
 */
package app.expense.form;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListHeaderLabels implements Serializable {

    /**
     * Each label starts as an empty string, so a label missing from the JSON stays "" rather than
     * null.
     */
    public ListHeaderLabels() {
        this.amount = "";
        this.currency = "";
        this.ledgerAccount = "";
        this.totalAmount = "";
        this.travelNo = "";
    }

    @SerializedName("lbl_amount")
    public String amount;

    @SerializedName("lbl_curr")
    public String currency;

    @SerializedName("lbl_ledger_acc")
    public String ledgerAccount;

    @SerializedName("lbl_totalAmt")
    public String totalAmount;

    @SerializedName("lbl_travel_no")
    public String travelNo;

    public void setMarkInvLabel(String str) {
    }

    public void setMarkInvLinesMsg(String str) {
    }

    public void setPaymentMethodLabel(String str) {
    }

    /**
     * Each setter named after a stored label writes the matching field. For example,
     * setTotalAmountLabel stores into totalAmount, which serializes under lbl_totalAmt.
     */
    public void setAmountLabel(String str) {
        this.amount = str;
    }

    public void setCurrencyLabel(String str) {
        this.currency = str;
    }

    public void setDateLabel(String str) {
    }

    public void setDescLabel(String str) {
    }

    public void setExchangeRateLabel(String str) {
    }

    public void setLedgerAccLabel(String str) {
        this.ledgerAccount = str;
    }

    public void setQtyLabel(String str) {
    }

    public void setTotalAmountLabel(String str) {
        this.totalAmount = str;
    }

    public void setTravelNoLabel(String str) {
        this.travelNo = str;
    }

    public void setTypeCostLabel(String str) {
    }
}
