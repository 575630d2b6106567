/*
 * One selectable dropdown entry as sent in JSON, with its id, text, value, header code, suggested
 * ledger account and type, a list position and an optional DimensionField header.
 */
package app.expense.form;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DropdownItem implements Serializable {

    /**
     * The caller decides whether the entry is a dummy. Position starts at -1 and header at null,
     * and suggestedOnly keeps the Java default of false.
     */
    public DropdownItem(boolean dummy) {
        this.data = "";
        this.hCode = "";
        this.itemId = 0;
        this.suggestedLedgerAccount = "";
        this.suggestedType = "";
        this.text = "";
        this.value = "";
        this.position = -1;
        this.header = null;
        this.dummy = dummy;
    }

    @SerializedName("SuggestedOnly")
    public boolean suggestedOnly;

    @SerializedName("data")
    public String data;

    @SerializedName("hCode")
    public String hCode;

    @SerializedName("iD")
    public int itemId;

    @SerializedName("SuggestedLedgerAcc")
    public String suggestedLedgerAccount;

    @SerializedName("SuggestedType")
    public String suggestedType;

    @SerializedName("text")
    public String text;

    @SerializedName("value")
    public String value;

    @SerializedName("position")
    public int position;

    @SerializedName("header")
    public DimensionField header;

    /**
     * Written under the JSON key isDummy and filled from the constructor argument, since no setter
     * exists for it.
     */
    @SerializedName("isDummy")
    public boolean dummy;

    public String getHCode() {
        return this.hCode;
    }

    public void setHeader(DimensionField dimensionField) {
        this.header = dimensionField;
    }

    public void setText(String str) {
        this.text = str;
    }

    public void setValue(String str) {
        this.value = str;
    }

    public void setHCode(String str) {
        this.hCode = str;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
