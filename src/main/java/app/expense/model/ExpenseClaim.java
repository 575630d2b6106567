package app.expense.model;

import expense.model.KeyValueItem;
import i.d.c.d0.b;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one claim as read from its serialized form. Each annotation gives the wire key, so
 * renaming a field is safe but changing a key string, including the spelling "ReducitonAmt",
 * breaks mapping.
 */
public class ExpenseClaim implements Serializable {
    /**
     * Has no key annotation, so it maps by its own field name and starts empty rather than null.
     */
    public String notes = "";

    @b("AttNotesString")
    public String attachmentNotes = null;

    @b("AwaitNotes")
    public String awaitNotes = "";

    @b("CompName")
    public String companyName = null;

    @b("PostingDate")
    public String postingDate = null;

    @b("DueDate")
    public String dueDate = null;

    @b("Distribution")
    public String distribution = null;

    @b("InvMessage")
    public String invoiceMessage = null;

    @b("InvTotal")
    public String invoiceTotal = "";

    /**
     * Number and status default to zero when the key is absent.
     */
    @b("No")
    public int number = 0;

    @b("Owner")
    public String owner = null;

    @b("PostBy")
    public String postBy = "";

    @b("ShowPostLabel")
    public String showPostLabel = null;

    @b("ReducitonAmt")
    public String reductionAmount = null;

    @b("Releaser")
    public String releaser = "";

    @b("Status")
    public int status = 0;

    @b("InvStatusStr")
    public String invoiceStatus = "";

    @b("InvNo")
    public String invoiceNumber = "";

    @b("Creditor")
    public String creditor = "";

    @b("CreditorAccNo")
    public String creditorAccountNumber = "";

    @b("TypeStr")
    public String type = "";

    @b("SubTypeStr")
    public String subType = "";

    @b("LoggerList")
    public ArrayList<KeyValueItem> loggers = new ArrayList<>();
}
