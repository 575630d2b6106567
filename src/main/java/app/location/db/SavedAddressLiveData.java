package app.location.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Loads every SavedAddress row and recomputes when that table changes.
 */
public class SavedAddressLiveData extends h.o.c {

    public final RoomLocationDao dao;
    public final h.u.g_2 query;
    public h.u.d.c observer;

    public SavedAddressLiveData(RoomLocationDao dao,Executor executor ,h.u.g_2 query){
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
        // Registers the observer once, on the first compute.
        if (observer == null) {
            observer = new SavedAddressObserver(this, "SavedAddress");
            dao.database.d.a(observer);
        }

        List<SavedAddress> data;
        h.u.e roomDatabase = dao.database;
        h.u.g_2 roomSQLiteQuery = query;
        roomDatabase.a();
        Cursor query = ((h.w.a.f.a) ((h.w.a.f.b) roomDatabase.c_3).a()).c(roomSQLiteQuery);
        try {
            int _cursorIndexOfAddress = query.getColumnIndexOrThrow("address");
            int _cursorIndexOfId = query.getColumnIndexOrThrow("id");
            data = new ArrayList<>(query.getCount());

            while (query.moveToNext()) {
                // getString gives null for a NULL column, so an address may be null.
                SavedAddress address = new SavedAddress(query.getString(_cursorIndexOfAddress));
                address.id = query.getInt(_cursorIndexOfId);
                data.add(address);
            }
        } finally {
            // Always closes the cursor, even on failure.
            query.close();
        }
        return data;
    }

}
