/*
 * Pairs a header code with a disabled flag, read from the JSON keys Headercode and SetDisable.
 */
package app.expense.form;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HeaderFlag implements Serializable {

    public HeaderFlag() {
        this.disabled = false;
    }

    @SerializedName("SetDisable")
    public boolean disabled;

    @SerializedName("Headercode")
    public String headerCode;
}
