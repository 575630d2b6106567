package app.location;

import app.location.db.RoomLocationDao;

    public class DeleteAllTask implements Runnable {

        /**
         * The repository argument is not used.
         */
        public DeleteAllTask(LocationRepository repository) {}

        @Override
        public void run() {
            RoomLocationDao dao = (RoomLocationDao) LocationRepository.database.getLocationDao();
            h.w.a.f.e statement = dao.deleteAllStatement.a();
            dao.db.b();
            try {
                statement.a();
                dao.db.h();
            } catch (Throwable t) {
                dao.db.e();
                dao.deleteAllStatement.d(statement);
                throw t;
            }
            dao.db.e();
            // Release the shared statement
            h.u.h_2 shared = dao.deleteAllStatement;
            // Only the cached shared statement is marked free again, so later deletes can reuse
            // it.
            if (statement == shared.c) {
                shared.a.set(false);
            }
        }
}
