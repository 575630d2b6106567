/*
 * Gathers the logged-in session from JSON: company name and currency, the logged-on user, that
 * user's EmployeeSettings, substitute users, and payment methods as KeyValueItem pairs. The
 * constructor builds empty settings and empty lists, so after construction none of these is null
 * unless the JSON sets one to null.
 */
package expense.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionData implements Serializable {
    @SerializedName("ExpCompName")
    public String expCompanyName;
    @SerializedName("Company_Currency")
    public String companyCurrency;
    @SerializedName("LogOnUserId")
    public int logOnUserId;
    @SerializedName("LogOnUserName")
    public String logOnUserName;
    @SerializedName("SettingsData")
    public EmployeeSettings settings;
    @SerializedName("substituteUsers")
    public ArrayList<SubstituteUser> substituteUsers;
    @SerializedName("paymentMethods")
    public ArrayList<KeyValueItem> paymentMethods;


    public SessionData() {
        this.expCompanyName = "";
        this.companyCurrency = "";
        this.logOnUserId = 0;
        this.logOnUserName = "";
        this.settings = new EmployeeSettings();
        this.substituteUsers = new ArrayList<>();
        this.paymentMethods = new ArrayList<>();
    }

}
