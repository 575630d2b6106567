package app.location;

import app.location.db.RoomLocationDao;
import app.location.db.SavedAddress;

/**
 * Deletes one saved address in its own transaction, on whichever thread runs this task.
 */
public class DeleteAddressTask implements Runnable {
    public final SavedAddress address;

    /**
     * The repository argument is not used, because the task reaches the static database directly.
     */
    public DeleteAddressTask(LocationRepository repository, SavedAddress address) {
        this.address = address;
    }

    @Override
    public void run() {
        // The cast requires getLocationDao to return a RoomLocationDao; any other type throws
        // ClassCastException here.
        RoomLocationDao dao = (RoomLocationDao) LocationRepository.database.getLocationDao();
        // The removal is committed only if it completes without throwing; the finally block always
        // ends the transaction.
        dao.database.beginTransaction();
        try {
            dao.savedAddressDeletionAdapter.handle(address);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
    }
}
