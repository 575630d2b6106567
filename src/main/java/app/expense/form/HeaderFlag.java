package app.expense.form;

import i.d.c.d0.b;

import java.io.Serializable;

/**
 * Starts enabled, and the header code stays null until it is set.
 */
public class HeaderFlag implements Serializable {

    public HeaderFlag() {
        this.disabled = false;
    }

    @b("SetDisable")
    public boolean disabled;

    @b("Headercode")
    public String headerCode;
}
