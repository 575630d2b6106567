/*
 * Live data that loads the rows of a given query as SavedAddress objects and recomputes when the
 * SavedAddress table changes. On its first compute it registers a SavedAddressObserver with the
 * tracker. Each run then checks that it is off the main thread, reads the address and id from the
 * cursor, and returns a list sized to the row count.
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

public class SavedAddressLiveData extends ComputableLiveData {

    public final RoomLocationDao dao;
    public final RoomSQLiteQuery query;
    /**
     * Held strongly here because addWeakObserver keeps only a weak reference to the observer.
     */
    public InvalidationTracker.Observer observer;

    public SavedAddressLiveData(RoomLocationDao dao,Executor executor ,RoomSQLiteQuery query){
        super(executor);
        this.dao = dao;
        this.query = query;
    }

    @Override
    public void finalize() {
        query.release();
    }

    @Override
    public Object compute() {
        if (observer == null) {
            observer = new SavedAddressObserver(this, "SavedAddress");
            dao.database.getInvalidationTracker().addWeakObserver(observer);
        }

        List<SavedAddress> data;
        RoomDatabase roomDatabase = dao.database;
        RoomSQLiteQuery roomSQLiteQuery = query;
        roomDatabase.assertNotMainThread();
        Cursor cursor = roomDatabase.getOpenHelper().getWritableDatabase().query(roomSQLiteQuery);
        try {
            int _cursorIndexOfAddress = cursor.getColumnIndexOrThrow("address");
            int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            data = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                SavedAddress address = new SavedAddress(cursor.getString(_cursorIndexOfAddress));
                address.id = cursor.getInt(_cursorIndexOfId);
                data.add(address);
            }
        } finally {
            // Closed in finally so that the cursor is released even when a column lookup throws.
            cursor.close();
        }
        return data;
    }

}
