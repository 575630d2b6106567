package app.location.db;

import i.d.c.d0.b;

import java.io.Serializable;

public class SavedAddress implements Serializable {

    @b("address")
    public String address = null;

    /**
     * The default of 0 makes insertion assign a fresh id.
     */
    public int id;

    public SavedAddress(String address) {
        this.address = address;
    }
}
