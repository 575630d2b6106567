/*
 * Builds an ExpenseForm from a form response and reports it with the inherited tag. Parsing runs
 * in a fixed order: currencies, dimension headers, expense lines, list header labels, expense
 * types, the line marking list, the travel list and the top-level flags. The dimension headers
 * must be read before the lines, because each line's dimension defaults are linked to a header by
 * searching the headers already stored on the form. Any exception stops parsing and gives one
 * OnFailure report, and a null response reports a localized error instead.
 */
package app.invoice.parser;

import expense.model.ExpenseLine;
import expense.model.KeyValueItem;
import app.expense.form.DimensionField;
import app.expense.form.DropdownItem;
import app.expense.form.ExpenseForm;
import app.expense.form.ExpenseType;
import app.ui2.AppUtils;
import dk.garnonor.navidocmileage.R;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ExpenseFormParser extends ResponseHandler {
    /**
     * Stays null until the first non-null response. Each parse replaces it before any key is read,
     * so after an exception it holds the partly built form.
     */
    public ExpenseForm expenseForm = null;

    @Override
    public void parseResponse(JSONObject json) {
        if (json != null) {
            try {
                //get Expense form data
                expenseForm = new ExpenseForm();
                if(json.has("CurrencyList")){
                    // Checking with optJSONArray first means a key whose value is not an array,
                    // such as a string, is skipped instead of making getJSONArray throw.
                    if(json.optJSONArray("CurrencyList") != null){
                        JSONArray jsonArray = json.getJSONArray("CurrencyList");
                        ArrayList<KeyValueItem> keyValueItems = new ArrayList<KeyValueItem>();
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject keyValueJSON = jsonArray.getJSONObject(i);
                            KeyValueItem keyValue = new KeyValueItem();
                            keyValue.setDataValue(keyValueJSON.optString("DataVal"));
                            keyValue.setKey(keyValueJSON.optString("Key"));
                            keyValue.setValue(keyValueJSON.optString("Val"));
                            keyValueItems.add(keyValue);
                        }
                        expenseForm.setCurrencies(keyValueItems);
                    }
                }
                //get Expense form Dimensions Array data - dimensions
                if (json.optJSONArray("DimModel") != null) {
                    // Headers are stored in array order. Each one keeps its defaults, which optInt
                    // and optBoolean set to 0 and false when a key is missing.
                    JSONArray dimensions = json.getJSONArray("DimModel");
                    ArrayList<DimensionField> dimensionFields = new ArrayList<DimensionField>();
                    for (int i = 0; i < dimensions.length(); i++) {
                        JSONObject dim = dimensions.getJSONObject(i);
                        DimensionField dimField = new DimensionField();
                        dimField.setHeaderCode(dim.optString("Headercode"));
                        // Text is read with getString, so a header without it throws and fails the
                        // whole form, while every other header field falls back to a default.
                        dimField.setText(dim.getString("Text"));
                        dimField.setCode(dim.optString("Code"));
                        dimField.setParentHeaderCode(dim.optString("ParentHeadercode"));
                        dimField.setMandatory(dim.optBoolean("IsMandatory"));
                        dimField.setDefaultDimensionId(dim.optInt("DefDimId"));
                        dimField.setDefaultDimensionValue(dim.optString("DefDimVal"));
                        dimField.setDefaultDimensionText(dim.optString("DefDimText"));
                        dimensionFields.add(dimField);
                    }
                    // Headers are appended to the form's existing dimension list, not set as a new
                    // list.
                    expenseForm.getDimensions().addAll(dimensionFields);
                }
                //get Expense form Lines Array data
                if (json.has("ExpLines")) {
                    JSONArray expLines = json.optJSONArray("ExpLines");
                    if (expLines != null) {
                        for (int i = 0; i < expLines.length(); i++) {
                            JSONObject line = expLines.getJSONObject(i);

                            ExpenseLine expenseLine = new ExpenseLine();
                            expenseLine.setAttachmentId(line.optInt("AttachmendId"));
                            expenseLine.setAttachmentId2(line.optInt("AttachmendId2"));
                            expenseLine.setCostType(line.optString("Costtype"));
                            expenseLine.setCostTypeStr(line.optString("CosttypeStr"));

                            // Each entry becomes a DropdownItem that holds the line's default
                            // value for one dimension header.
                            JSONArray dimList = line.optJSONArray("DimList");
                            if (dimList != null) {
                                for (int j = 0; j < dimList.length(); j++) {
                                    JSONObject dim = dimList.getJSONObject(j);
                                    DropdownItem dimLine = new DropdownItem(false);
                                    dimLine.setHCode(dim.optString("Headercode"));
                                    dimLine.setItemId(dim.optInt("DefDimIdVal"));
                                    dimLine.setValue(dim.optString("DefDimVal"));
                                    dimLine.setText(dim.optString("DefDimText"));
                                    // A linear search for the first header whose code matches,
                                    // ignoring case, so "DEPT" links to a header coded "dept". If
                                    // two headers share a code, the first one wins. If none
                                    // matches, the item keeps no header but is still added.
                                    for (int k = 0; k < expenseForm.getDimensions().size(); k++) {
                                        DimensionField header = expenseForm.getDimensions().get(k);
                                        if (header.getHeaderCode().equalsIgnoreCase(dimLine.getHCode())) {
                                            dimLine.setHeader(header);
                                            break;
                                        }
                                    }
                                    expenseLine.getDimDefaults().add(dimLine);
                                }
                            }
                            expenseLine.setExchangeRate(line.optString("ExchangeRate"));
                            expenseLine.setExpenseId(line.optInt("ExpID"));
                            expenseLine.setInvoiceId(line.optInt("InvId"));
                            expenseLine.setExpensePayMethodId(line.optInt("ExpPayMethodId"));
                            // read but not kept by the line model
                            line.optString("ExpPayMethodStr");
                            expenseLine.setExpensePayTypeId(line.optInt("ExpPayTypeId"));
                            line.optBoolean("ISEuroCardLine");
                            expenseLine.setReadyToSubmit(line.optBoolean("ISReadytoSubmit"));
                            expenseLine.setTransactional(line.optBoolean("ISTransational"));
                            line.optInt("InvLineAllowanceId");
                            expenseLine.setLedgerAccount(line.optString("LedgerAcc"));
                            expenseLine.setLineNotes(line.optString("LineNots"));
                            //save attachment notes from first line
                            if (i == 0) {
                                //notes
                                if (line.optJSONArray("AttNotes") != null) {
                                    // Only the first line (i == 0) takes attachment notes;
                                    // AttNotes on later lines are not read.
                                    JSONArray attNotes = line.getJSONArray("AttNotes");
                                    for (int j = 0; j < attNotes.length(); j++) {
                                        JSONObject attNote = attNotes.getJSONObject(j);
                                        // Each note is written as Name, Date and Text on separate
                                        // lines.
                                        if (j == 0) {
                                            expenseLine.setAttachmentNotes(attNote.optString("Name")
                                                    + System.lineSeparator() + attNote.optString("Date")
                                                    + System.lineSeparator() + attNote.optString("Text"));
                                        } else {
                                            // System.getProperty("line.separator") and
                                            // System.lineSeparator() give the same separator, so
                                            // notes are split by a blank line. For example, two
                                            // notes give "A", "d1", "t1", a blank line, then "B",
                                            // "d2", "t2".
                                            expenseLine.setAttachmentNotes(expenseLine.getAttachmentNotes()
                                                    + System.getProperty("line.separator") + System.lineSeparator()
                                                    + attNote.optString("Name")
                                                    + System.lineSeparator() + attNote.optString("Date")
                                                    + System.lineSeparator() + attNote.optString("Text"));
                                        }
                                    }
                                }
                            }
                            expenseLine.setMarkInvoice(line.optBoolean("MarkInvoice"));
                            expenseLine.setMarkInvoiceValue(line.optInt("MarkInvoiceValue"));
                            expenseLine.setOwnKm(line.optString("OwnKm"));
                            expenseLine.setPartialStatus(line.optInt("PartialStatus"));
                            expenseLine.setQty(line.optString("Qty"));
                            // This must run after OwnKm and Qty are set, because the original
                            // quantity is worked out from those two stored values.
                            expenseLine.setOriginalQty(AppUtils.addAmounts(
                                    expenseLine.getOwnKm(), expenseLine.getQty()));
                            expenseLine.setTravelId(line.optInt("TravelId"));
                            expenseLine.setAmount(line.optString("amount"));
                            expenseLine.setCurrency(line.optString("currency"));
                            expenseLine.setDate(line.optString("date"));
                            expenseLine.setDescription(line.optString("description"));
                            expenseLine.setTotal(line.optString("total"));
                            line.optString("user");
                            expenseLine.setOcDocumentNo(line.optInt("NAvidOCDoCNo"));
                            expenseLine.setEnableMilCalc(line.optBoolean("EnableMilCalc"));
                            expenseLine.setStartDate(line.optString("StartTime"));
                            expenseLine.setEndDate(line.optString("EndTime"));
                            expenseLine.setStartAddress(line.optString("StartAddress"));
                            expenseLine.setEndAddress(line.optString("EndAddress"));
                            expenseLine.setCarRegNo(line.optString("CarRegNo"));
                            expenseLine.setKmUnit(line.optString("KMUnit"));
                            expenseLine.setRoundTrip(line.optBoolean("IsRoundTrip"));
                            expenseLine.setAllowZero(line.optBoolean("AllowZero"));
                            expenseForm.getExpenseLines().add(expenseLine);
                        }
                    }
                }
                if (json.has("ExpListHeader")) {
                    // Unlike most fields, the header and each of its labels are read with strict
                    // getters. A header that is not an object, or one that lacks any label, throws
                    // and fails the whole form.
                    JSONObject header = json.getJSONObject("ExpListHeader");
                    expenseForm.getListHeader().setMarkInvLabel(header.getString("lbl_MarkInv"));
                    expenseForm.getListHeader().setMarkInvLinesMsg(header.getString("lbl_MarkInv_lines_msg"));
                    expenseForm.getListHeader().setPaymentMethodLabel(header.getString("lbl_PaymentMehod"));
                    expenseForm.getListHeader().setAmountLabel(header.getString("lbl_amount"));
                    expenseForm.getListHeader().setCurrencyLabel(header.getString("lbl_curr"));
                    expenseForm.getListHeader().setDateLabel(header.getString("lbl_date"));
                    expenseForm.getListHeader().setDescLabel(header.getString("lbl_desc"));
                    expenseForm.getListHeader().setExchangeRateLabel(header.getString("lbl_exRate"));
                    expenseForm.getListHeader().setLedgerAccLabel(header.getString("lbl_ledger_acc"));
                    expenseForm.getListHeader().setQtyLabel(header.getString("lbl_qty"));
                    expenseForm.getListHeader().setTotalAmountLabel(header.getString("lbl_totalAmt"));
                    expenseForm.getListHeader().setTravelNoLabel(header.getString("lbl_travel_no"));
                    expenseForm.getListHeader().setTypeCostLabel(header.getString("lbl_typecost"));
                }
                //get Expense form Types Array data - ExpenseTypes (CostTypes)
                if (json.has("ExpenseTypes") && json.optJSONArray("ExpenseTypes") != null) {
                    // Types are appended in array order to the form's existing type list. A
                    // missing boolean flag reads as false.
                    JSONArray types = json.getJSONArray("ExpenseTypes");
                    ArrayList<ExpenseType> expenseTypes = new ArrayList<ExpenseType>();
                    for (int i = 0; i < types.length(); i++) {
                        JSONObject typeJson = types.getJSONObject(i);
                        ExpenseType expenseType = new ExpenseType();
                        expenseType.setCarRegRequired(typeJson.optBoolean("CarRegRequired"));
                        // read but not kept by the type model
                        typeJson.optBoolean("IsSalary");
                        expenseType.setNotesRequired(typeJson.optBoolean("NotesReq"));
                        typeJson.optBoolean("ReceiptReq");
                        expenseType.setLedgerAccountCode(typeJson.optString("LedgerAccCode"));
                        expenseType.setCode(typeJson.optString("code"));
                        expenseType.setHelpText(typeJson.optString("HelpText"));
                        expenseType.setSuggestedDescription(typeJson.optString("suggDesc"));
                        expenseType.setText(typeJson.optString("text"));
                        expenseType.setUnitValue(typeJson.optString("unitval"));
                        expenseType.setAllowZero(typeJson.optBoolean("AllowZero"));
                        expenseTypes.add(expenseType);
                    }
                    expenseForm.getTypes().addAll(expenseTypes);
                }
                if(json.has("LineMarkingList")) {
                    if (json.optJSONArray("LineMarkingList") != null) {
                        // Parsed the same way as the currency list, with DataVal, Key and Val for
                        // each entry.
                        JSONArray jsonArray = json.getJSONArray("LineMarkingList");
                        ArrayList<KeyValueItem> keyValueItems = new ArrayList<KeyValueItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject keyValueJSON = jsonArray.getJSONObject(i);
                            KeyValueItem keyValue = new KeyValueItem();
                            keyValue.setDataValue(keyValueJSON.optString("DataVal"));
                            keyValue.setKey(keyValueJSON.optString("Key"));
                            keyValue.setValue(keyValueJSON.optString("Val"));
                            keyValueItems.add(keyValue);
                        }
                        // The form does not keep the line marking list.
                        expenseForm.setLineMarkingList(keyValueItems);
                    }
                }
                //get Travel list data
                if (json.has("TrvlList")) {
                    if (json.optJSONArray("TrvlList") != null) {
                        // The travel list follows the same entry format as the currency list and
                        // is set as a new list.
                        JSONArray jsonArray = json.getJSONArray("TrvlList");
                        ArrayList<KeyValueItem> keyValueItems = new ArrayList<KeyValueItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject keyValueJSON = jsonArray.getJSONObject(i);
                            KeyValueItem keyValue = new KeyValueItem();
                            keyValue.setDataValue(keyValueJSON.optString("DataVal"));
                            keyValue.setKey(keyValueJSON.optString("Key"));
                            keyValue.setValue(keyValueJSON.optString("Val"));
                            keyValueItems.add(keyValue);
                        }
                        expenseForm.setTravelList(keyValueItems);
                    }
                }
                // A missing flag reads as false, so the form then hides ledger, quantity and
                // travel by default.
                expenseForm.setMarkInvoice(json.optBoolean("MarkInvoice"));
                expenseForm.setMarkInvoiceLine(json.optBoolean("MarkInvoiceLine"));
                expenseForm.setShowLedger(json.optBoolean("ShowLedger"));
                expenseForm.setShowQty(json.optBoolean("ShowQty"));
                expenseForm.setShowTravel(json.optBoolean("ShowTravel"));
                expenseForm.setLedgerDimHeaderCombineAllowed(
                        json.optBoolean("IsLedger_DimHdr_3n4_Combine_Allow"));
                if (listener != null) {
                    // The tag from the base class goes with the result, so the caller can match it
                    // to its request.
                    listener.report("OnSuccess", expenseForm, tag);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ex.getMessage();
                // Failure reports carry the tag too, along with the exception message.
                if (listener != null) {
                    listener.report("OnFailure", "data parsing error: " +
                            ex.getMessage(), tag);
                }
            }
        } else {
            // Building the message needs AppUtils.currentActivity to be set.
            if (listener != null) {
                listener.report("OnFailure",
                        AppUtils.currentActivity.getResources().getString(R.string.error_occured),
                        tag);
            }
        }
    }

    /**
     * Only the listener is dropped; expenseForm keeps the last result.
     */
    @Override
    public void clear() {
        listener = null;
    }
}
