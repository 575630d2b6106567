/*
 * Runnable that stores one LocationPoint in its own transaction, doing the same work as
 * LocationRepository.insertPoint; the transaction is committed only when the insert returns
 * without throwing.
 */
package app.location;

import app.location.db.LocationPoint;
import app.location.db.RoomLocationDao;

public class InsertPointTask implements Runnable {
    public final LocationPoint sample;

    public InsertPointTask(LocationRepository repository, LocationPoint sample) {
        this.sample = sample;
    }

    @Override
    public void run() {
        RoomLocationDao dao = (RoomLocationDao) LocationRepository.database.getLocationDao();
        dao.database.beginTransaction();
        try {
            dao.locationPointInsertionAdapter.insert(sample);
            dao.database.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, rolling it back if the insert threw.
            dao.database.endTransaction();
        }
    }
}
