/*
 * An id and display text pair from JSON, defaulting to 0 and an empty string.
 */
package expense.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubstituteUser implements Serializable {
    @SerializedName("ID")
    public int id;
    @SerializedName("Text")
    public String text;

    public SubstituteUser() {
        this.id = 0;
        this.text = "";
    }

}
