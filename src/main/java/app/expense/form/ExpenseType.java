package app.expense.form;

import i.d.c.d0.b;

import java.io.Serializable;

public class ExpenseType implements Serializable {

    /**
     * AllowZero is not set here and defaults to false.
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

    @b("AllowZero")
    public boolean allowZero;

    @b("CarRegRequired")
    public boolean carRegRequired;

    @b("LedgerAccCode")
    public String ledgerAccountCode;

    @b("NotesReq")
    public boolean notesRequired;

    @b("code")
    public String code;

    @b("HelpText")
    public String helpText;

    @b("text")
    public String text;

    @b("suggDesc")
    public String suggestedDescription;

    /**
     * The unit value is kept as a string, so callers parse it themselves.
     */
    @b("unitval")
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
