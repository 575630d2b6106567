/*
 * Carries a report's totals from JSON: per-status amounts as preformatted strings, per-status line
 * counts, and the lines themselves.
 */
package expense.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpenseReportSummary implements Serializable {
    @SerializedName("strTotalOfExpLines")
    public String totalOfExpLinesStr;
    @SerializedName("completedTotalAmount")
    public String completedTotalAmount;
    @SerializedName("rejectedTotalAmount")
    public String rejectedTotalAmount;
    @SerializedName("uncompletedtTotalAmount")
    public String uncompletedTotalAmount;
    @SerializedName("completedLines")
    public int completedLines;
    @SerializedName("rejectedLines")
    public int rejectedLines;
    @SerializedName("totalLines")
    public int totalLines;
    @SerializedName("uncompletedLines")
    public int uncompletedLines;
    /**
     * Starts as an empty list, so a summary without lines can be iterated without a null check
     * unless the JSON sets it to null.
     */
    @SerializedName("ExpLines")
    public List<ExpenseLine> expLines = new ArrayList();

    /**
     * Amounts default to "0,00" with a comma decimal whatever the user's locale, and counts
     * default to 0; Gson keeps these values for keys the JSON omits.
     */
    public ExpenseReportSummary() {
        String str = "0,00";
        this.totalOfExpLinesStr = str;
        this.completedTotalAmount = str;
        this.uncompletedTotalAmount = str;
        this.rejectedTotalAmount = str;
        this.totalLines = 0;
        this.completedLines = 0;
        this.uncompletedLines = 0;
        this.rejectedLines = 0;
    }
}
