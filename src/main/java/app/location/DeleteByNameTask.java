package app.location;

import app.location.db.RoomLocationDao;

public class DeleteByNameTask implements Runnable {

        public final String name;

        public DeleteByNameTask(LocationRepository repository, String name) {
            this.name = name;
        }

        @Override
        public void run() {
            RoomLocationDao dao = (RoomLocationDao) LocationRepository.database.getLocationDao();
            h.w.a.f.e statement = dao.deleteByNameStatement.a();
            dao.db.b();
            try {
                // A null name is bound as SQL NULL instead of failing.
                if (name == null) {
                    statement.e.bindNull(1);
                } else {
                    statement.e.bindString(1, name);
                }
                statement.a();
                dao.db.h();
            } catch (Throwable t) {
                dao.db.e();
                dao.deleteByNameStatement.d(statement);
                throw t;
            }
            dao.db.e();
            // Release the shared statement
            h.u.h_2 shared = dao.deleteByNameStatement;
            // Only the cached shared statement is marked free again; any other statement is left
            // alone.
            if (statement == shared.c) {
                shared.a.set(false);
            }
        }
}
