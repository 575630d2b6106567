/*
 * Gathers the data for an expense form as received in JSON: the expense lines, the labels for the
 * list header, the expense types, the dimension fields, the currency and travel lists, and flags
 * for showing ledger and travel. The constructor gives every field it keeps a non-null object, so
 * callers can read the lists before any data arrives. The getters hand back the stored lists
 * themselves, so changes made through them alter the form.
 */
package app.expense.form;

import expense.model.ExpenseLine;
import expense.model.KeyValueItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpenseForm implements Serializable {

    public ExpenseForm() {
        new ArrayList();
        new ArrayList();
        new ArrayList();
        this.dimensions = new ArrayList<>();
        this.expenseLines = new ArrayList<>();
        this.listHeader = new ListHeaderLabels();
        this.types = new ArrayList<>();
        new ArrayList();
        this.currencies = new ArrayList<>();
        this.showLedger = false;
        this.showTravel = false;
        this.ledgerDimHeaderCombineAllowed = false;
        this.travelList = new ArrayList<>();
    }

    @SerializedName("ExpLines")
    public List<ExpenseLine> expenseLines;

    @SerializedName("ExpListHeader")
    public ListHeaderLabels listHeader;

    @SerializedName("Types")
    public ArrayList<ExpenseType> types;

    @SerializedName("DimModel")
    public ArrayList<DimensionField> dimensions;

    @SerializedName("ShowLedger")
    public boolean showLedger;

    @SerializedName("ShowTravel")
    public boolean showTravel;

    @SerializedName("currencyList")
    public ArrayList<KeyValueItem> currencies;

    /**
     * Read from the JSON key IsLedger_DimHdr_3n4_Combine_Allow and false unless the payload or
     * setLedgerDimHeaderCombineAllowed sets it.
     */
    @SerializedName("IsLedger_DimHdr_3n4_Combine_Allow")
    public boolean ledgerDimHeaderCombineAllowed;

    @SerializedName("TrvlList")
    public ArrayList<KeyValueItem> travelList;

    public ArrayList<DimensionField> getDimensions() {
        return this.dimensions;
    }

    public List<ExpenseLine> getExpenseLines() {
        return this.expenseLines;
    }

    public ListHeaderLabels getListHeader() {
        return this.listHeader;
    }

    public ArrayList<ExpenseType> getTypes() {
        return this.types;
    }

    /**
     * Stores the passed list reference rather than copying its entries, so later changes to that
     * list show in the form. setTravelList behaves the same way.
     */
    public void setCurrencies(ArrayList<KeyValueItem> arrayList) {
        this.currencies = arrayList;
    }

    public void setLedgerDimHeaderCombineAllowed(boolean allowed) {
        this.ledgerDimHeaderCombineAllowed = allowed;
    }

    public void setLineMarkingList(ArrayList<KeyValueItem> arrayList) {
    }

    public void setMarkInvoice(boolean flag) {
    }

    public void setMarkInvoiceLine(boolean flag) {
    }

    public void setShowLedger(boolean showLedger) {
        this.showLedger = showLedger;
    }

    public void setShowQty(boolean flag) {
    }

    public void setShowTravel(boolean showTravel) {
        this.showTravel = showTravel;
    }

    public void setTravelList(ArrayList<KeyValueItem> arrayList) {
        this.travelList = arrayList;
    }
}
