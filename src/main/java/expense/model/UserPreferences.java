/*
 * Holds the user language and two ExpenseMil values from JSON. The company id defaults to -1
 * rather than 0, the flag to false and the language to empty.
 */
package expense.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserPreferences implements Serializable {
    @SerializedName("ExpenseMilCompId")
    public int expenseMilCompId;
    @SerializedName("ExpenseMilUser")
    public boolean expenseMilUser;
    @SerializedName("UserLang")
    public String userLang;

    public UserPreferences() {
        this.userLang = "";
        this.expenseMilCompId = -1;
        this.expenseMilUser = false;
    }

}
