package app.location.db;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the prepared insert and delete statements for the LocationPoint and SavedAddress tables on
 * one database.
 */
public final class RoomLocationDao implements LocationDao {

    public final h.u.e database;

    public final h.u.c locationPointInsertionAdapter;

    public final h.u.c savedAddressInsertionAdapter;

    public final h.u.b savedAddressDeletionAdapter;

    public final h.u.b locationPointDeletionAdapter;

    public final h.u.h_2 deleteSavedAddressStatement;

    public final h.u.h_2 clearLocationPointsStatement;

    public RoomLocationDao(h.u.e database) {
        this.database = database;
        this.locationPointInsertionAdapter = new h.u.c(database) {

            @Override
            public String c() {
                // With nullif, an id of 0 binds as NULL, so a new point gets a generated id while
                // a nonzero id replaces the existing row.
                return "INSERT OR REPLACE INTO `LocationPoint`(`latitude`,`longitude`,`last`,`id`) VALUES (?,?,?,nullif(?, 0))";
            }

            @Override
            public void e(h.w.a.f.e stmt, Object item) {
                LocationPoint value = (LocationPoint) item;
                stmt.e.bindDouble(1, value.latitude);
                stmt.e.bindDouble(2, value.longitude);
                // The boolean is stored as 1 or 0 because SQLite has no boolean type.
                stmt.e.bindLong(3, value.last ? 1 : 0);
                stmt.e.bindLong(4, value.id);
            }
        };
        this.savedAddressInsertionAdapter = new h.u.c(database) {

            @Override
            public String c() {
                // An id of 0 gets a generated key; a nonzero id replaces that row.
                return "INSERT OR REPLACE INTO `SavedAddress`(`address`,`id`) VALUES (?,nullif(?, 0))";
            }

            @Override
            public void e(h.w.a.f.e stmt, Object item) {
                SavedAddress value = (SavedAddress) item;
                // A null address is bound as SQL NULL, since a null string cannot be bound.
                if (value.address == null) {
                    stmt.e.bindNull(1);
                } else {
                    stmt.e.bindString(1, value.address);
                }
                stmt.e.bindLong(2, value.id);
            }
        };
        this.savedAddressDeletionAdapter = new h.u.b(database) {

            @Override
            public String c() {
                return "DELETE FROM `SavedAddress` WHERE `id` = ?";
            }

            @Override
            public void e(h.w.a.f.e stmt, Object item) {
                stmt.e.bindLong(1, ((SavedAddress) item).id);
            }
        };
        this.locationPointDeletionAdapter = new h.u.b(database) {

            @Override
            public String c() {
                return "DELETE FROM `LocationPoint` WHERE `id` = ?";
            }

            @Override
            public void e(h.w.a.f.e stmt, Object item) {
                stmt.e.bindLong(1, ((LocationPoint) item).id);
            }
        };
        // This flag is created and not kept, so it has no effect.
        new AtomicBoolean(false);
        this.deleteSavedAddressStatement = new h.u.h_2(database) {

            @Override
            public String c() {
                // Removes every row with this exact address, whatever its id.
                String query = "DELETE FROM SavedAddress WHERE address =?";
                return query;
            }
        };
        this.clearLocationPointsStatement = new h.u.h_2(database) {

            @Override
            public String c() {
                // Has no WHERE clause, so it clears the whole table.
                String query = "DELETE FROM LocationPoint";
                return query;
            }
        };
    }
}
