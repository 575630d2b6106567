package app.location;

import app.location.db.RoomLocationDao;
import app.location.db.SavedAddress;

public class InsertTrackTask implements Runnable {
    public final SavedAddress point;

    /**
     * The repository argument is not used, because the task reaches the static database directly.
     */
    public InsertTrackTask(LocationRepository repository, SavedAddress point) {
        this.point = point;
    }

    @Override
    public void run() {
        RoomLocationDao dao = (RoomLocationDao) LocationRepository.database.getLocationDao();
        // The insert is committed only if it completes without throwing; the finally block always
        // ends the transaction.
        dao.db.b();
        try {
            dao.trackInsertAdapter.f(point);
            dao.db.h();
        } finally {
            dao.db.e();
        }
    }
}
