/*
 * Models one expense line, with most fields bound to JSON keys through Gson's SerializedName: trip
 * data such as start and end times, addresses, coordinates and distances sits alongside amounts,
 * currency and ids. Many getters default lazily. When their string field is empty they substitute
 * a fixed value, a value from PreferenceStore or AppConfig, or AppHelper's zero value, and all but
 * getCurrency and getOwnKm write it back so later reads return it directly. Each of those getters
 * calls isEmpty on its field, so the field must be non-null: the constructor ensures this, and a
 * JSON null would make the getter throw NullPointerException.
 */
package expense.model;

import app.network.AppHelper;
import com.google.gson.annotations.SerializedName;

import app.ui2.AppConfig;
import app.ui2.PreferenceStore;
import app.expense.form.DropdownItem;
import app.expense.form.ExpenseType;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpenseLine implements Serializable, Comparable {
    /**
     * ZERO is also the result EntryDateComparator returns when dates cannot be parsed.
     */
    public static class Constants {
        public static final int ZERO = 0;

    }

    @SerializedName("amount")
    public String amount;
    @SerializedName("CarRegNo ")
    public String carRegNo;
    @SerializedName("Costtype")
    public String costType;
    @SerializedName("CosttypeStr")
    public String costTypeStr;
    @SerializedName("currency")
    public String currency;
    @SerializedName("date")
    public String date;
    @SerializedName("description")
    public String description;
    @SerializedName("KMUnit ")
    public String kmUnit;
    @SerializedName("OwnKm")
    public String ownKm;
    @SerializedName("Qty")
    public String qty;
    @SerializedName("total")
    public String totalValue;
    @SerializedName("TravelId")
    public int travelId;
    @SerializedName("TravelTime")
    public String travelTime;

    /**
     * Gson calls this no-argument constructor before filling fields, so any key missing from the
     * JSON keeps the value set here. Every string read by a defaulting getter starts non-null,
     * cost type "240" starts paired with the label "Mileage", and expensePayTypeId starts at 1
     * while the other ids start at 0. Fields not set here, such as allowZero, lineNumber and the
     * four coordinates, keep Java's defaults of false, 0 and 0.0.
     */
    public ExpenseLine() {
        this.carRegNo = "";
        this.kmUnit = "";
        this.enableMilCalc = false;
        this.startTime = "";
        this.endTime = "";
        this.startAddress = "";
        this.endAddress = "";
        this.returnTrip = false;
        this.selected = false;
        this.expenseType = null;
        this.attachmentId = Constants.ZERO;
        this.attachmentId2 = Constants.ZERO;
        this.costType = "240";
        this.costTypeStr = "Mileage";
        this.dimDefaults = new ArrayList<>();
        this.exchangeRate = "";
        this.ocDocumentNo = Constants.ZERO;
        this.invoiceId = Constants.ZERO;
        this.expenseId = Constants.ZERO;
        this.expensePayMethodId = Constants.ZERO;
        this.expensePayTypeId = 1;
        this.readyToSubmit = false;
        this.transactional = false;
        this.ledgerAccount = "";
        this.lineNotes = "";
        this.attachmentNotes = null;
        this.markInvoice = false;
        this.markInvoiceValue = Constants.ZERO;
        String str = "";
        this.ownKm = str;
        this.partialStatus = Constants.ZERO;
        // Unlike qty, originalQty starts as "0" rather than empty, so getOriginalQty only falls
        // back to the quantity after an empty string has been set or deserialised into it.
        this.originalQty = "0";
        this.qty = str;
        this.travelTime = str;
        this.travelId = Constants.ZERO;
        this.amount = str;
        this.currency = "DKK";
        this.date = str;
        this.description = str;
        this.totalValue = str;
    }

    @SerializedName("AllowZero")
    public boolean allowZero;
    @SerializedName("AttNotesString")
    public String attachmentNotes;
    @SerializedName("EndTime ")
    public String endTime;
    @SerializedName("EnableMilCalc ")
    public boolean enableMilCalc;

    @SerializedName("ExchangeRate")
    public String exchangeRate;
    @SerializedName("EndAddress ")
    public String endAddress;
    @SerializedName("endLocation")
    public double endLatitude;
    @SerializedName("endLocationlong")
    public double endLongitude;
    /**
     * getDimDefaults hands out this list itself, so changes a caller makes to it change the line.
     */
    @SerializedName("DimDefaults")
    public ArrayList<DropdownItem> dimDefaults;
    @SerializedName("StartTime ")
    public String startTime;
    @SerializedName("startLocation")
    public double startLatitude;
    @SerializedName("startLocationlon")
    public double startLongitude;
    @SerializedName("StartAddress ")
    public String startAddress;
    @SerializedName("selected")
    public boolean selected;
    @SerializedName("IsRoundTrip")
    public boolean returnTrip;
    @SerializedName("poition")
    public int lineNumber;
    @SerializedName("ISTransational")
    public boolean transactional;
    @SerializedName("Type")
    public ExpenseType expenseType;

    @SerializedName("AttachmendId")
    public int attachmentId;
    @SerializedName("AttachmendId2")
    public int attachmentId2;
    @SerializedName("ExpID")
    public int expenseId;
    @SerializedName("ExpPayMethodId")
    public int expensePayMethodId;
    @SerializedName("ExpPayTypeId")
    public int expensePayTypeId;

    @SerializedName("LineNots")
    public String lineNotes;
    @SerializedName("LedgerAcc")
    public String ledgerAccount;
    @SerializedName("MarkInvoice")
    public boolean markInvoice;
    @SerializedName("MarkInvoiceValue")
    public int markInvoiceValue;
    @SerializedName("NAvidOCDoCNo")
    public int ocDocumentNo;
    @SerializedName("InvId")
    public int invoiceId;
    @SerializedName("ISReadytoSubmit")
    public boolean readyToSubmit;

    @SerializedName("PartialStatus")
    public int partialStatus;
    @SerializedName("OriginalQty")
    public String originalQty;

    @Override
    public int compareTo(Object o) {
        ExpenseLine expenseLine = (ExpenseLine) o;
        return 0;
    }

    //region setters and getters

    public String getCostType() {
        if (costType.isEmpty()) {
            String defaultType = "240";
            costType = defaultType;
        } else if (costType.equalsIgnoreCase("0")) {
            costType = "240";
        }
        return costType;
    }

    /**
     * Only fills an empty label and is independent of costType, so a line whose code was reset by
     * getCostType keeps whatever label it already had.
     */
    public String getCostTypeStr() {
        if (costTypeStr.isEmpty()) {
            costTypeStr = "Mileage";
        }
        return costTypeStr;
    }

    /**
     * The preference currency is returned without being stored, so an empty currency keeps
     * following the preference on each call; since the constructor sets "DKK", this path needs the
     * field to have been set to empty.
     */
    public String getCurrency() {
        if (currency.isEmpty()) {
            return PreferenceStore.getInstance().getCurrency();
        }
        return currency;
    }

    public void setAttachmentNotes(String str) {
        attachmentNotes = str;
    }

    public String getDescription() {
        if(description.isEmpty()){
            description = "Mileage";
        }
        return description;
    }

    public ArrayList<DropdownItem> getDimDefaults() {
        return dimDefaults;
    }

    // Defaults to a rate of one in the user's decimal format
    public String getExchangeRate() {
        if (exchangeRate.isEmpty()) {
            exchangeRate = PreferenceStore.getInstance().isDanish() ? "1,00" : "1.00";
        }
        return exchangeRate;
    }

    public void setEndAddress(String str) {
        endAddress = str;
    }

    /**
     * Writes endTime, the field getEndDate reads back.
     */
    public void setEndDate(String str) {
        endTime = str;
    }

    public void setExchangeRate(String str) {
        exchangeRate = str;
    }

    public void setExpenseId(int value) {
        expenseId = value;
    }

    public void setExpensePayMethodId(int value) {
        expensePayMethodId = value;
    }

    public void setExpensePayTypeId(int value) {
        expensePayTypeId = value;
    }

    public void setInvoiceId(int value) {
        invoiceId = value;
    }

    public void setKmUnit(String str) {
        kmUnit = str;
    }

    /**
     * The unit is replaced when empty, and also whenever expenseId is 0 unless partialStatus is
     * 12, so such lines take the current preference unit on every call. Example: expenseId 0,
     * partialStatus 0 and kmUnit "mi" gets the preference unit; expenseId 57 with "mi" keeps "mi";
     * expenseId 0 with partialStatus 12 keeps "mi".
     */
    public String getKmUnit() {
        if (kmUnit.isEmpty() || (expenseId == 0 && partialStatus != 12)) {
            kmUnit = PreferenceStore.getInstance().getDistanceUnit();
        }
        return kmUnit;
    }

    public void setLedgerAccount(String str) {
        ledgerAccount = str;
    }

    public void setLineNotes(String str) {
        lineNotes = str;
    }

    public void setMarkInvoice(boolean bool) {
        markInvoice = bool;
    }

    public void setMarkInvoiceValue(int value) {
        markInvoiceValue = value;
    }

    public void setOcDocumentNo(int value) {
        ocDocumentNo = value;
    }

    /**
     * Falls back through getQty, so an empty originalQty together with an empty qty sets both
     * fields to AppHelper's zero value.
     */
    public String getOriginalQty() {
        if(originalQty.isEmpty()){
            originalQty = getQty();
        }
        return originalQty;
    }

    public void setOriginalQty(String str) {
        originalQty = str;
    }

    public void setOwnKm(String str) {
        ownKm = str;
    }

    /**
     * Returns AppHelper's zero value for an empty distance but, unlike getQty, leaves ownKm empty.
     */
    public String getOwnKm(){
        if(ownKm.isEmpty()){
            return AppHelper.getZeroValue();
        }
        return ownKm;
    }

    public void setPartialStatus(int value) {
        partialStatus = value;
    }

    public void setQty(String str) {
        qty = str;
    }

    /**
     * The zero value is stored, so qty is non-empty after the first read.
     */
    public String getQty() {
        if (qty.isEmpty()) {
            qty = AppHelper.getZeroValue();
        }
        return qty;
    }

    public void setAmount(String str) {
        amount = str;
    }

    /**
     * Same store-on-read default as getQty.
     */
    public String getAmount(){
        if(amount.isEmpty()){
            amount = AppHelper.getZeroValue();
        }
        return amount;
    }

    public void setRoundTrip(boolean bool) {
        returnTrip = bool;
    }

    public void setStartAddress(String str) {
        startAddress = str;
    }

    /**
     * Writes startTime, the field getStartDate returns.
     */
    public void setStartDate(String str) {
        startTime = str;
    }

    public String getTotal(){
        if(totalValue.isEmpty()){
            totalValue = AppHelper.getZeroValue();
        }
        return totalValue;
    }
    public void setTotal(String str) {
        totalValue = str;
    }

    /**
     * Travel time follows the same store-on-read default.
     */
    public String getTravelTime(){
        if (travelTime.isEmpty()){
            travelTime = AppHelper.getZeroValue();
        }
        return travelTime;
    }

    public void setTravelId(int value) {
        travelId = value;
    }

    public void setReadyToSubmit(boolean bool) {
        readyToSubmit = bool;
    }

    public void setTransactional(boolean bool) {
        transactional = bool;
    }

    /**
     * Returns the field as it is; the constructor sets it to null and no default applies, so
     * callers may get null.
     */
    public String getAttachmentNotes() {
        return attachmentNotes;
    }

    public void setAllowZero(boolean bool){
        this.allowZero = bool;
    }
    public void setAttachmentId(int value) {
        this.attachmentId = value;
    }
    public void setAttachmentId2(int value) {
        this.attachmentId2 = value;
    }
    public void setCarRegNo(String str){
        this.carRegNo = str;
    }
    public String getCarRegNo(){
        if(carRegNo.isEmpty()){
            // An empty registration number is replaced by the user's default one and kept.
            carRegNo = AppConfig.defaultCarRegNo;
        }
        return carRegNo;
    }
    public void setCostType(String str) {
        this.costType = str;
    }
    public void setCostTypeStr(String str) {
        this.costTypeStr = str;
    }
    public void setCurrency(String str) {
        this.currency = str;
    }
    public void setDate(String str) {
        this.date = str;
    }
    public void setDescription(String str) {
        this.description = str;
    }
    public void setEnableMilCalc(boolean b) {
        this.enableMilCalc = b;
    }
    /**
     * The date, address and coordinate getters below return their fields with no defaulting.
     */
    public String getStartDate() {
        return startTime;
    }
    public String getEndDate() {
        return endTime;
    }
    public String getStartAddress() {
        return startAddress;
    }
    public String getEndAddress() {
        return endAddress;
    }
    public void setStartLatitude(double value) {
        this.startLatitude = value;
    }
    public double getStartLatitude() {
        return startLatitude;
    }
    public void setStartLongitude(double value) {
        this.startLongitude = value;
    }
    public double getStartLongitude() {
        return startLongitude;
    }
    public void setEndLatitude(double value) {
        this.endLatitude = value;
    }
    public double getEndLatitude() {
        return endLatitude;
    }
    public void setEndLongitude(double value) {
        this.endLongitude = value;
    }
    public double getEndLongitude() {
        return endLongitude;
    }





}
