/*
 * Runnable that stores one SavedAddress through the DAO's insertion adapter inside a transaction,
 * which is committed only when the insert returns without throwing.
 */
package app.location;

import app.location.db.RoomLocationDao;
import app.location.db.SavedAddress;

public class InsertAddressTask implements Runnable {
    public final SavedAddress address;

    public InsertAddressTask(LocationRepository repository, SavedAddress address) {
        this.address = address;
    }

    @Override
    public void run() {
        RoomLocationDao dao = (RoomLocationDao) LocationRepository.database.getLocationDao();
        dao.database.beginTransaction();
        try {
            dao.savedAddressInsertionAdapter.insert(address);
            dao.database.setTransactionSuccessful();
        } finally {
            // Runs on every path, so the transaction is never left open.
            dao.database.endTransaction();
        }
    }
}
