/*
 * A key/value pair read from JSON, with a third data value. The constructor sets all three to
 * empty so absent keys leave empty strings, and the setters just assign.
 */
package expense.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KeyValueItem implements Serializable {
    @SerializedName("DataVal")
    public String dataValue;
    @SerializedName("Key")
    public String key;
    @SerializedName("Val")
    public String value;

    public KeyValueItem() {
        this.key = "";
        this.value = "";
        this.dataValue = "";
    }

    public void setDataValue(String str) {
        this.dataValue = str;
    }

    public void setKey(String str) {
        this.key = str;
    }

    public void setValue(String str) {
        this.value = str;
    }
}
