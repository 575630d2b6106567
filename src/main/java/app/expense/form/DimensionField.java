/*
 * Describes one dimension field of an expense form as carried in JSON: its header code, display
 * text, code, the header code of its parent, whether it must be filled, and a default dimension
 * given as an id, a value and a text. Instances are referenced from DropdownItem.header and listed
 * in ExpenseForm.dimensions.
 */
package app.expense.form;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DimensionField implements Serializable {

    /**
     * Every string starts non-null. The default value starts as "0" next to id 0, while the
     * default text starts empty.
     */
    public DimensionField() {
        this.headerCode = "";
        this.text = "";
        this.code = "";
        this.parentHeaderCode = "";
        this.mandatory = false;
        this.defaultDimensionId = 0;
        this.defaultDimensionValue = "0";
        this.defaultDimensionText = "";
    }

    @SerializedName("headerCode")
    public String headerCode;

    @SerializedName("text")
    public String text;

    @SerializedName("code")
    public String code;

    @SerializedName("parentHeaderCode")
    public String parentHeaderCode;

    /**
     * Read from the JSON key isMandatory and false unless the payload sets it.
     */
    @SerializedName("isMandatory")
    public boolean mandatory;

    @SerializedName("defDimId")
    public int defaultDimensionId;

    @SerializedName("defDimVal")
    public String defaultDimensionValue;

    @SerializedName("defDimText")
    public String defaultDimensionText;

    public String getHeaderCode() {
        return this.headerCode;
    }

    public void setCode(String str) {
        this.code = str;
    }

    public void setDefaultDimensionId(int id) {
        this.defaultDimensionId = id;
    }

    public void setDefaultDimensionText(String str) {
        this.defaultDimensionText = str;
    }

    public void setDefaultDimensionValue(String str) {
        this.defaultDimensionValue = str;
    }

    public void setHeaderCode(String str) {
        this.headerCode = str;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setParentHeaderCode(String str) {
        this.parentHeaderCode = str;
    }

    public void setText(String str) {
        this.text = str;
    }
}
