package app.location.db;

import i.d.c.d0.b;

import java.io.Serializable;

/**
 * The id has no key annotation and defaults to 0, which makes the insert generate a new id.
 */
public class LocationPoint implements Serializable {

    @b("lati")
    public double latitude = 0.0;

    @b("longi")
    public double longitude = 0.0;

    @b("last")
    public boolean last = false;

    public int id;

    public LocationPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
