/*
 * Turns a server JSON reply into an ItemLists of dropdown entries and header enable/disable flags,
 * then reports it to the listener. Call setArgs first: it stores the request tag and the selected
 * DimensionField or ExpenseLine that parseResponse reads. The "DimList" array becomes DropdownItem
 * entries with a "not selected" entry in front, and "EnableDisableList" becomes HeaderFlag
 * entries. The listener gets "OnSuccess" with the result, or "OnFailure" with a message when the
 * response is null, parsing throws, or tag 107 yields no items.
 */
package app.invoice.parser;

import app.expense.form.DimensionField;
import app.expense.form.DropdownItem;
import app.expense.form.HeaderFlag;
import app.expense.form.ItemLists;
import dk.garnonor.navidocmileage.R;
import expense.model.ExpenseLine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DimensionResponseHandler extends ResponseHandler {
    /**
     * Set by setArgs when args[1] is a DimensionField; it becomes the header of every dropdown
     * entry built here.
     */
    public DimensionField selectedDimension = null;
    public ExpenseLine selectedEntity = null;
    /**
     * Rebuilt on every non-null response, so it holds only the latest parse.
     */
    public ItemLists dimensionResult;

    @Override
    public void parseResponse(JSONObject response) {
        // A null response comes before any parsing and reports a generic resource error; no
        // ItemLists is created.
        if (response == null) {
            if (listener != null)
                listener.report("OnFailure", app.ui2.AppUtils.currentActivity.getResources().getString(R.string.error_occured), tag);
        } else {
            dimensionResult = new ItemLists();
            try {
                // optJSONArray returns null when the key is missing or not an array, so a reply
                // without "DimList" yields no items rather than an exception.
                if (response.optJSONArray("DimList") != null) {

                    JSONArray results = response.getJSONArray("DimList");
                    ArrayList<DropdownItem> dList = new ArrayList<>();

                    // The "not selected" placeholder always takes position 0; the real entries
                    // start at 1.
                    DropdownItem item = new DropdownItem(true);
                    item.position = 0;
                    if (this.selectedDimension != null) {
                        item.hCode = this.selectedDimension.headerCode;
                        item.header = this.selectedDimension;
                    }
                    item.text = app.ui2.AppUtils.currentActivity.getString(R.string.not_selected);
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject itemJson = results.getJSONObject(i);
                        DropdownItem dropdownItem = new DropdownItem(false);
                        dropdownItem.header = this.selectedDimension;
                        itemJson.optBoolean("Blocked");
                        itemJson.optString("BookingRest");
                        itemJson.optInt("BookingRow");

                        dropdownItem.data = itemJson.optString("Data");
                        itemJson.optString("ExcHoursCalc");
                        itemJson.optInt("ExcepTot");
                        dropdownItem.hCode = itemJson.optString("HCode");
                        dropdownItem.itemId = itemJson.optInt("ID");
                        itemJson.optBoolean("RefreshVat");
                        dropdownItem.suggestedLedgerAccount = itemJson.optString("SuggestedLedgerAcc");
                        dropdownItem.suggestedOnly = itemJson.optBoolean("SuggestedOnly");
                        dropdownItem.suggestedType = itemJson.optString("SuggestedType");
                        dropdownItem.text = itemJson.optString("Text");
                        dropdownItem.value = itemJson.optString("Value");
                        itemJson.optString("suggvatcode");
                        itemJson.optString("suggvatcode2");
                        if ((int) this.tag != 108) {
                            if ((int) this.tag != 110) {
                            }
                        }
                        dropdownItem.position = i + 1;
                        // the "not selected" entry goes first, except for these request types
                        if (i == 0) {
                            // The placeholder is added only on the first pass, so an empty
                            // "DimList" gets no placeholder either. With three entries and tag 107
                            // the list is placeholder plus entries at positions 0 to 3; with tag
                            // 109 or 110 it holds only the three entries, at positions 1 to 3.
                            if ((int) this.tag != 110) {
                                if ((int) this.tag != 109) {
                                    dList.add(item);
                                }
                            }
                        }
                        dList.add(dropdownItem);
                    }
                    this.dimensionResult.items.addAll(dList);
                }
                // Header flags are parsed whether or not "DimList" is present; a missing
                // "Headercode" gives an empty string and a missing "SetDisable" gives false.
                if (response.optJSONArray("EnableDisableList") != null) {

                    JSONArray flagArray = response.getJSONArray("EnableDisableList");
                    ArrayList<HeaderFlag> hList = new ArrayList<>();
                    for (int j = 0; j < flagArray.length(); j++) {

                        JSONObject flagJson = flagArray.getJSONObject(j);
                        HeaderFlag flag = new HeaderFlag();
                        flag.headerCode = flagJson.optString("Headercode");
                        flag.disabled = flagJson.optBoolean("SetDisable");
                        flagJson.optBoolean("ValueAllow");
                        hList.add(flag);
                    }
                    this.dimensionResult.headerFlags.addAll(hList);
                }
                // An empty list is a failure only for tag 107; other tags report an empty result
                // as "OnSuccess". The tag is cast to int, so it must hold an Integer.
                if ( dimensionResult.items.size() == 0 && (int) this.tag == 107) {
                    listener.report("OnFailure", app.ui2.AppUtils.currentActivity.getResources().getString(R.string.no_dimensions), tag);
                } else {
                    listener.report("OnSuccess", dimensionResult, tag);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ex.getMessage();
                if (listener != null) {
                    listener.report("OnFailure", "data parsing error: " + ex.getMessage(), tag);
                }
            }
        }

    }

    @Override
    public void clear() {
        // Detaches the listener; the null checks in parseResponse then skip their reports.
        this.listener = null;
    }

    @Override
    public void setArgs(Object... args) {
        // args[0] is the request tag and must be present.
        this.tag = args[0];
        if (args.length > 1 && args[1] instanceof DimensionField) {
            this.selectedDimension = (DimensionField) args[1];
        }
        // The ExpenseLine is taken from args[1] when it is one, otherwise from args[2], so both
        // argument orders work.
        if (args.length > 1 && args[1] instanceof ExpenseLine) {
            this.selectedEntity = (ExpenseLine) args[1];
        } else if (args.length > 2 && args[2] instanceof ExpenseLine) {
            this.selectedEntity = (ExpenseLine) args[2];
        }
    }
}
