/*
 * A latitude and longitude pair with a last-point flag and an id, stored in the LocationPoint
 * table.
 */
package app.location.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationPoint implements Serializable {

    @SerializedName("lati")
    public double latitude = 0.0;

    @SerializedName("longi")
    public double longitude = 0.0;

    @SerializedName("last")
    public boolean last = false;

    /**
     * A value of 0 means the point is unsaved. The insertion statement maps 0 to NULL so that
     * SQLite assigns the id.
     */
    public int id;

    public LocationPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
