/*
 * Room data access object for the LocationPoint and SavedAddress tables. The constructor builds
 * insertion adapters that insert or replace each entity, deletion adapters that remove a row by
 * id, and two shared statements: one deletes saved addresses by their text and one empties the
 * LocationPoint table. LocationPointLiveData and SavedAddressLiveData also read the database field
 * to run their queries and register their observers.
 */
package app.location.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RoomLocationDao implements LocationDao {

    public final RoomDatabase database;

    public final EntityInsertionAdapter locationPointInsertionAdapter;

    public final EntityInsertionAdapter savedAddressInsertionAdapter;

    public final EntityDeletionOrUpdateAdapter savedAddressDeletionAdapter;

    public final EntityDeletionOrUpdateAdapter locationPointDeletionAdapter;

    public final SharedSQLiteStatement deleteSavedAddressStatement;

    public final SharedSQLiteStatement clearLocationPointsStatement;

    public RoomLocationDao(RoomDatabase database) {
        this.database = database;
        this.locationPointInsertionAdapter = new EntityInsertionAdapter(database) {

            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a new point gets its id from SQLite. For
                // example, id 0 inserts a new row, while id 7 replaces the existing row 7 because
                // of OR REPLACE.
                return "INSERT OR REPLACE INTO `LocationPoint`(`latitude`,`longitude`,`last`,`id`) VALUES (?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object item) {
                LocationPoint value = (LocationPoint) item;
                stmt.bindDouble(1, value.latitude);
                stmt.bindDouble(2, value.longitude);
                // The boolean is stored as 1 or 0, and LocationPointLiveData reads any nonzero
                // value back as true.
                stmt.bindLong(3, value.last ? 1 : 0);
                stmt.bindLong(4, value.id);
            }
        };
        this.savedAddressInsertionAdapter = new EntityInsertionAdapter(database) {

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `SavedAddress`(`address`,`id`) VALUES (?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object item) {
                SavedAddress value = (SavedAddress) item;
                // A null address is bound explicitly as SQL NULL instead of being passed to
                // bindString.
                if (value.address == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.address);
                }
                stmt.bindLong(2, value.id);
            }
        };
        this.savedAddressDeletionAdapter = new EntityDeletionOrUpdateAdapter(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM `SavedAddress` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object item) {
                // Only the id is bound, so any SavedAddress with the same id deletes the same row,
                // whatever its address.
                stmt.bindLong(1, ((SavedAddress) item).id);
            }
        };
        this.locationPointDeletionAdapter = new EntityDeletionOrUpdateAdapter(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM `LocationPoint` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object item) {
                stmt.bindLong(1, ((LocationPoint) item).id);
            }
        };
        new AtomicBoolean(false);
        // The statement is compiled once and reused. The caller must bind the address to parameter
        // 1 before executing it.
        this.deleteSavedAddressStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                String query = "DELETE FROM SavedAddress WHERE address =?";
                return query;
            }
        };
        this.clearLocationPointsStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                String query = "DELETE FROM LocationPoint";
                return query;
            }
        };
    }
}
