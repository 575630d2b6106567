package app.location.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Loads every LocationPoint row for the given query and recomputes when that table changes.
 */
public class LocationPointLiveData extends h.o.c {

    public final RoomLocationDao dao;
    public final h.u.g_2 query;
    public h.u.d.c observer;

    public LocationPointLiveData(RoomLocationDao dao, Executor executor, h.u.g_2 query) {
        super(executor);
        this.dao = dao;
        this.query = query;
    }

    @Override
    public void finalize() {
        // Releases the query when this object is collected.
        query.n();
    }

    @Override
    public Object a() {
        // The observer is registered only once, on the first compute, so later computes add no
        // duplicate.
        if (observer == null) {
            observer = new LocationPointObserver(this, "LocationPoint");
            dao.database.d.a(observer);
        }

        List<LocationPoint> data;
        h.u.e roomDatabase = dao.database;
        h.u.g_2 roomSQLiteQuery = query;
        // Checks database access before the query runs.
        roomDatabase.a();
        Cursor query = ((h.w.a.f.a) ((h.w.a.f.b) roomDatabase.c_3).a()).c(roomSQLiteQuery);
        try {
            int _cursorIndexOfLatitude = query.getColumnIndexOrThrow("latitude");
            int _cursorIndexOfLongitude = query.getColumnIndexOrThrow("longitude");
            int _cursorIndexOfLast = query.getColumnIndexOrThrow("last");
            int _cursorIndexOfId = query.getColumnIndexOrThrow("id");
            // Sized from the row count, which yields an empty list when no rows match.
            data = new ArrayList<>(query.getCount());

            while (query.moveToNext()) {
                LocationPoint point = new LocationPoint(query.getDouble(_cursorIndexOfLatitude), query.getDouble(_cursorIndexOfLongitude));
                // A nonzero value is read as true, which matches the 1 or 0 written on insert.
                point.last = query.getInt(_cursorIndexOfLast) != 0;
                point.id = query.getInt(_cursorIndexOfId);
                data.add(point);
            }
        } finally {
            // Closes the cursor even when a column is missing and getColumnIndexOrThrow throws.
            query.close();
        }
        return data;
    }
}
