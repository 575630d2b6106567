package app.expense.form;

import i.d.c.d0.b;

import java.io.Serializable;

/**
 * Starts with empty codes and no mandatory flag.
 */
public class DimensionField implements Serializable {

    public DimensionField() {
        this.headerCode = "";
        this.text = "";
        this.code = "";
        this.parentHeaderCode = "";
        this.mandatory = false;
        this.defaultDimensionId = 0;
        // The default value is the string "0" while the default id is the number 0, so code
        // comparing the two has to match their types.
        this.defaultDimensionValue = "0";
        this.defaultDimensionText = "";
    }

    @b("headerCode")
    public String headerCode;

    @b("text")
    public String text;

    @b("code")
    public String code;

    @b("parentHeaderCode")
    public String parentHeaderCode;

    /**
     * The wire key is "isMandatory" while the Java name drops the prefix.
     */
    @b("isMandatory")
    public boolean mandatory;

    @b("defDimId")
    public int defaultDimensionId;

    @b("defDimVal")
    public String defaultDimensionValue;

    @b("defDimText")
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
