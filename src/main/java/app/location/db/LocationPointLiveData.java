/*
 * Live data that loads the rows of a given query as LocationPoint objects and recomputes when the
 * LocationPoint table changes. compute runs on the supplied executor. On its first run it
 * registers a LocationPointObserver with the database's invalidation tracker, and then it reads
 * the cursor into a list. When the table is invalidated, the observer calls invalidate, which
 * schedules compute to run again.
 */
package app.location.db;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class LocationPointLiveData extends ComputableLiveData {

    public final RoomLocationDao dao;
    public final RoomSQLiteQuery query;
    /**
     * Kept in a field because the tracker holds the observer only weakly. Without this reference
     * the observer could be collected and updates would stop.
     */
    public InvalidationTracker.Observer observer;

    public LocationPointLiveData(RoomLocationDao dao, Executor executor, RoomSQLiteQuery query) {
        super(executor);
        this.dao = dao;
        this.query = query;
    }

    @Override
    public void finalize() {
        // Returns the query object to Room's shared query pool once this live data is collected.
        query.release();
    }

    @Override
    public Object compute() {
        if (observer == null) {
            observer = new LocationPointObserver(this, "LocationPoint");
            dao.database.getInvalidationTracker().addWeakObserver(observer);
        }

        List<LocationPoint> data;
        RoomDatabase roomDatabase = dao.database;
        RoomSQLiteQuery roomSQLiteQuery = query;
        roomDatabase.assertNotMainThread();
        Cursor cursor = roomDatabase.getOpenHelper().getWritableDatabase().query(roomSQLiteQuery);
        try {
            int _cursorIndexOfLatitude = cursor.getColumnIndexOrThrow("latitude");
            int _cursorIndexOfLongitude = cursor.getColumnIndexOrThrow("longitude");
            int _cursorIndexOfLast = cursor.getColumnIndexOrThrow("last");
            int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            data = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                LocationPoint point = new LocationPoint(cursor.getDouble(_cursorIndexOfLatitude), cursor.getDouble(_cursorIndexOfLongitude));
                // The last column is stored as an integer, so any nonzero value, such as 1,
                // becomes true.
                point.last = cursor.getInt(_cursorIndexOfLast) != 0;
                point.id = cursor.getInt(_cursorIndexOfId);
                data.add(point);
            }
        } finally {
            cursor.close();
        }
        return data;
    }
}
