/*
 * One expense type as carried in JSON: its code and text, the ledger account code it maps to, help
 * text, a suggested description, a unit value kept as a string, and flags for whether a zero
 * amount is allowed and whether notes or a car registration are required.
 */
package app.expense.form;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExpenseType implements Serializable {

    /**
     * Strings start empty and both required flags start false. allowZero is not set here and keeps
     * the Java default of false.
     */
    public ExpenseType() {
        this.carRegRequired = false;
        this.notesRequired = false;
        this.ledgerAccountCode = "";
        this.code = "";
        this.helpText = "";
        this.suggestedDescription = "";
        this.text = "";
        this.unitValue = "";
    }

    @SerializedName("AllowZero")
    public boolean allowZero;

    @SerializedName("CarRegRequired")
    public boolean carRegRequired;

    @SerializedName("LedgerAccCode")
    public String ledgerAccountCode;

    @SerializedName("NotesReq")
    public boolean notesRequired;

    @SerializedName("code")
    public String code;

    @SerializedName("HelpText")
    public String helpText;

    @SerializedName("text")
    public String text;

    @SerializedName("suggDesc")
    public String suggestedDescription;

    /**
     * Kept as the raw text read from the JSON key unitval, because nothing in this type parses it
     * into a number.
     */
    @SerializedName("unitval")
    public String unitValue;

    public void setAllowZero(boolean allowZero) {
        this.allowZero = allowZero;
    }

    public void setCarRegRequired(boolean carRegRequired) {
        this.carRegRequired = carRegRequired;
    }

    public void setCode(String str) {
        this.code = str;
    }

    public void setHelpText(String str) {
        this.helpText = str;
    }

    public void setLedgerAccountCode(String str) {
        this.ledgerAccountCode = str;
    }

    public void setNotesRequired(boolean notesRequired) {
        this.notesRequired = notesRequired;
    }

    public void setSuggestedDescription(String str) {
        this.suggestedDescription = str;
    }

    public void setText(String str) {
        this.text = str;
    }

    public void setUnitValue(String str) {
        this.unitValue = str;
    }
}
