/*
 * Supplies the concrete Room database behind MyDataBase: it builds the SQLite open helper, tracks
 * changes to two tables and hands out one shared LocationDao. createOpenHelper wraps a
 * RoomOpenHelper delegate at schema version 3 that creates the LocationPoint and SavedAddress
 * tables and writes an identity hash into room_master_table, which RoomOpenHelper checks when the
 * database opens. The invalidation tracker watches the same two tables that clearAllTables
 * empties.
 */
package dk.garnonor.navidocmileage.dataModels.roomdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.location.db.LocationDao;
import app.location.db.RoomLocationDao;

public final class MyDataBase_Impl extends MyDataBase {
    public volatile LocationDao _locationDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first hash string passed after the delegate is what RoomOpenHelper compares with the
        // stored identity hash, so it must equal the value inserted in createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationPoint` (`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `last` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SavedAddress` (`address` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"638fb4cdeb6dfc25501348f3b746de29\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the two data tables; Room calls this when a migration is handled
                // destructively.
                _db.execSQL("DROP TABLE IF EXISTS `LocationPoint`");
                _db.execSQL("DROP TABLE IF EXISTS `SavedAddress`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The invalidation tracker needs the open database before live queries can observe it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
            }
        }, "638fb4cdeb6dfc25501348f3b746de29", "469995052c22bdade1c4974ed0207725");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Lists the tables whose writes notify observers; a table left out here would not refresh
        // queries observing it.
        return new InvalidationTracker(this, "LocationPoint","SavedAddress");
    }

    @Override
    public void clearAllTables() {
        // Runs off the main thread inside one transaction; endTransaction in finally rolls the
        // deletes back if either statement throws, so both tables are emptied together or not at
        // all.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `LocationPoint`");
            _db.execSQL("DELETE FROM `SavedAddress`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public LocationDao getLocationDao() {
        // Lazily creates one RoomLocationDao with double-checked locking; volatile on _locationDao
        // makes the instance built under the lock visible to threads that read it without locking.
        if (_locationDao != null) {
            return _locationDao;
        } else {
            synchronized(this) {
                if(_locationDao == null) {
                    _locationDao = new RoomLocationDao(this);
                }
                return _locationDao;
            }
        }
    }
}
