package app.expense.form;

import i.d.c.d0.b;

import java.io.Serializable;

/**
 * All labels start empty, never null.
 */
public class ListHeaderLabels implements Serializable {

    public ListHeaderLabels() {
        this.amount = "";
        this.currency = "";
        this.ledgerAccount = "";
        this.totalAmount = "";
        this.travelNo = "";
    }

    @b("lbl_amount")
    public String amount;

    @b("lbl_curr")
    public String currency;

    @b("lbl_ledger_acc")
    public String ledgerAccount;

    @b("lbl_totalAmt")
    public String totalAmount;

    @b("lbl_travel_no")
    public String travelNo;

    /**
     * The placeholder setters have empty bodies, so their values are dropped.
     */
    public void setPlaceholderA(String str) {
    }

    public void setPlaceholderB(String str) {
    }

    public void setPlaceholderC(String str) {
    }

    public void setAmount(String str) {
        this.amount = str;
    }

    public void setCurrency(String str) {
        this.currency = str;
    }

    public void setPlaceholderF(String str) {
    }

    public void setPlaceholderG(String str) {
    }

    public void setPlaceholderH(String str) {
    }

    public void setLedgerAccount(String str) {
        this.ledgerAccount = str;
    }

    public void setPlaceholderJ(String str) {
    }

    public void setTotalAmount(String str) {
        this.totalAmount = str;
    }

    public void setTravelNo(String str) {
        this.travelNo = str;
    }

    public void setPlaceholderM(String str) {
    }
}
