package app.location;

import app.location.db.RoomLocationDao;
import app.location.db.SavedAddress;

public class InsertSampleTask implements Runnable {
    public final SavedAddress point;

    /**
     * The repository argument is not used, because the task reaches the static database directly.
     */
    public InsertSampleTask(LocationRepository dao, SavedAddress point) {
        this.point = point;
    }

    @Override
    public void run() {
        RoomLocationDao dao = (RoomLocationDao) LocationRepository.database.getLocationDao();
        // The insert is committed only if it completes without throwing; the finally block always
        // ends the transaction.
        dao.db.b();
        try {
            dao.sampleInsertAdapter.f(point);
            dao.db.h();
        } finally {
            dao.db.e();
        }
    }
}
