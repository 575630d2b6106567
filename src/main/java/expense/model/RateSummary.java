/*
 * Pairs a unit rate with a total value as strings, both defaulting to "0" when the JSON omits
 * them.
 */
package expense.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RateSummary implements Serializable {
    @SerializedName("Total_value")
    public String totalValue;
    @SerializedName("Unit_Rate")
    public String unitRate;

    public RateSummary() {
        String str = "0";
        this.totalValue = str;
        this.unitRate = str;

    }
}
