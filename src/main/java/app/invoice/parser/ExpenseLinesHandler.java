/*
 * Turns a JSON response listing expense lines into an ExpenseReportSummary and hands it to the
 * listener. parseResponse builds one ExpenseLine per element of ExpLines, copies its fields and
 * joins its attachment notes into one text. It adds each line's total to a running total for all
 * lines and to the rejected, completed or uncompleted group the line falls into. A missing or
 * mistyped required key throws, which ends the parse and reports OnFailure, even when earlier
 * lines were already added. A null result is reported as OnFailure with a generic error text, and
 * clear drops the listener so later reports go nowhere.
 */
package app.invoice.parser;

import dk.garnonor.navidocmileage.R;

import expense.model.ExpenseLine;
import expense.model.ExpenseReportSummary;
import app.ui2.AppUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ExpenseLinesHandler extends ResponseHandler {

    /**
     * Holds the summary of the last parse; it is replaced at the start of every non-null parse and
     * is left partly filled if that parse throws.
     */
    public ExpenseReportSummary expenseData = null;

    @Override
    public void parseResponse(JSONObject result) {

        if (result != null) {
            try {

                expenseData = new ExpenseReportSummary();
                // The value is not kept, but getInt throws when the key is missing or not a
                // number, so the whole response is rejected.
                result.getInt("ExpAttNotLinked_Count");


                // Without an ExpLines array the summary stays empty but is still reported as
                // OnSuccess.
                if (result.has("ExpLines") && result.optJSONArray("ExpLines") != null) {

                    JSONArray linesArray = result.getJSONArray("ExpLines");

                    ArrayList<ExpenseLine> list = new ArrayList<>();

                    for (int i = 0; i < linesArray.length(); i++) {


                        JSONObject obj = linesArray.getJSONObject(i);

                        ExpenseLine line = new ExpenseLine();

                        line.attachmentId = obj.getInt("AttachmendId");
                        line.attachmentId2 = obj.getInt("AttachmendId2");
                        line.costType = obj.getString("Costtype");
                        line.costTypeStr = obj.getString("CosttypeStr");
                        line.exchangeRate = obj.getString("ExchangeRate");
                        line.expenseId = obj.getInt("ExpID");
                        line.invoiceId = obj.getInt("InvId");
                        line.expensePayMethodId = obj.getInt("ExpPayMethodId");
                        // ExpPayMethodStr, ISEuroCardLine, InvLineAllowanceId and user are read
                        // only so that they must be present; a missing one throws and fails the
                        // whole parse.
                        obj.getString("ExpPayMethodStr");
                        line.expensePayTypeId = obj.getInt("ExpPayTypeId");
                        obj.getBoolean("ISEuroCardLine");
                        line.readyToSubmit = obj.getBoolean("ISReadytoSubmit");
                        line.transactional = obj.getBoolean("ISTransational");
                        obj.getInt("InvLineAllowanceId");
                        line.ledgerAccount = obj.getString("LedgerAcc");
                        line.lineNotes = obj.getString("LineNots");

                        // AttNotes is optional; when it is absent or not an array, attachmentNotes
                        // is not set here.
                        if (obj.optJSONArray("AttNotes") != null) {
                            JSONArray attNotes = obj.getJSONArray("AttNotes");

                            for (int j = 0; j < attNotes.length(); j++) {

                                JSONObject item = attNotes.getJSONObject(j);

                                // Each note becomes Name, Date and Text on separate lines, and
                                // later notes follow after a blank line; two notes give Name1,
                                // Date1, Text1, an empty line, then Name2, Date2, Text2.
                                if (j == 0)
                                    line.attachmentNotes = item.getString("Name") + System.lineSeparator()
                                            + item.getString("Date") + System.lineSeparator()
                                            + item.getString("Text");
                                else
                                    line.attachmentNotes = line.attachmentNotes
                                            + System.getProperty("line.separator")
                                            + System.lineSeparator()
                                            + item.getString("Name") + System.lineSeparator()
                                            + item.getString("Date") + System.lineSeparator()
                                            + item.getString("Text");
                            }

                        }

                        line.markInvoice =obj.getBoolean("MarkInvoice");
                        line.markInvoiceValue = obj.getInt("MarkInvoiceValue");
                        line.ownKm = obj.getString("OwnKm");
                        line.partialStatus = obj.getInt("PartialStatus");
                        line.qty = obj.getString("Qty");
                        // Uses the getters for own km and quantity, so it must stay after ownKm
                        // and qty are assigned above.
                        line.originalQty = AppUtils.addAmounts(line.getOwnKm(), line.getQty());
                        line.travelId = obj.getInt("TravelId");
                        line.amount = obj.getString("amount");
                        line.currency = obj.getString("currency");
                        line.date = obj.getString("date");
                        line.description = obj.getString("description");
                        line.totalValue = obj.getString("total");
                        obj.getString("user");
                        line.ocDocumentNo = obj.getInt("NAvidOCDoCNo");
                        line.enableMilCalc = obj.getBoolean("EnableMilCalc");
                        line.startTime = obj.getString("StartTime");
                        line.endTime = obj.getString("EndTime");
                        line.startAddress = obj.getString("StartAddress");
                        line.endAddress = obj.getString("EndAddress");
                        line.carRegNo = obj.getString("CarRegNo");
                        line.kmUnit = obj.getString("KMUnit");
                        line.returnTrip = obj.getBoolean("IsRoundTrip");


                        // Every line's total is added to the overall total, whatever its status.
                        expenseData.totalOfExpLinesStr =
                                AppUtils.addAmounts(line.getTotal(), expenseData.totalOfExpLinesStr);


                        // partial status 12 is counted as rejected
                        if (line.partialStatus == 12) {
                            // Status 12 is tested before readyToSubmit, so a rejected line counts
                            // only as rejected even when it is marked ready. Every other line goes
                            // to exactly one of completed or uncompleted.
                            expenseData.rejectedLines += 1;
                            expenseData.rejectedTotalAmount = AppUtils.addAmounts(line.getTotal(), expenseData.rejectedTotalAmount);

                        } else if (line.readyToSubmit) {
                            expenseData.completedLines += 1;
                            expenseData.completedTotalAmount = AppUtils.addAmounts(line.getTotal(), expenseData.completedTotalAmount);

                        } else if (!line.readyToSubmit) {
                            // Takes every remaining line; for example, status 3 with readyToSubmit
                            // false lands here.
                            expenseData.uncompletedLines += 1;
                            expenseData.uncompletedTotalAmount = AppUtils.addAmounts(line.getTotal(), expenseData.uncompletedTotalAmount);

                        }

                        expenseData.expLines.add(line);
                        // Set from the index rather than counted, so after the loop it equals the
                        // number of lines parsed. With an empty array it keeps its initial value.
                        expenseData.totalLines = (i + 1);
                    }
                }

                // With no listener, the summary is only kept in expenseData.
                if (listener != null) {
                    if (expenseData == null)
                        listener.report("OnFailure", AppUtils.currentActivity.getResources().getString(R.string.data_not_found));
                    else
                        listener.report("OnSuccess", expenseData);
                }

            } catch (Exception e) {
                // A failure partway leaves expenseData holding the lines read so far, but the
                // listener is told OnFailure with the exception message and the tag.
                e.printStackTrace();

                e.getMessage();

                if (listener != null) {
                    listener.report("OnFailure", "data parsing error: " + e.getMessage(), tag);
                }
            }
        } else {

            // A null response reads no keys and reports a generic error; expenseData keeps its
            // earlier value.
            if (listener != null) {
                listener.report("OnFailure", AppUtils.currentActivity.getResources().getString(R.string.error_occured), tag);
            }
        }

    }

    @Override
    public void clear() {
        // After clear, parseResponse still fills expenseData but reports nothing.
        listener = null;
    }

}
