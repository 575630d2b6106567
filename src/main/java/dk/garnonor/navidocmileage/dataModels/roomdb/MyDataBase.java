/*
 * Abstract Room database exposing one data access object, LocationDao, through getLocationDao.
 */
package dk.garnonor.navidocmileage.dataModels.roomdb;

import androidx.room.RoomDatabase;

import app.location.db.LocationDao;

public abstract class MyDataBase extends RoomDatabase {
    public abstract LocationDao getLocationDao();
}
