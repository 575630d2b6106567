/*
 * One saved address string with a row id, stored in the SavedAddress table, where an id of 0 means
 * not yet inserted.
 */
package app.location.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SavedAddress implements Serializable {

    @SerializedName("address")
    public String address = null;

    public int id;

    public SavedAddress(String address) {
        this.address = address;
    }
}
