/*
 * Deletes saved addresses by name in one transaction through the DAO's shared deletion statement,
 * which is acquired first and released on both the success path and the failure path.
 */
package app.location;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.location.db.RoomLocationDao;

public class DeleteByNameTask implements Runnable {

        public final String name;

        public DeleteByNameTask(LocationRepository repository, String name) {
            this.name = name;
        }

        @Override
        public void run() {
            RoomLocationDao dao = (RoomLocationDao) LocationRepository.database.getLocationDao();
            SupportSQLiteStatement statement = dao.deleteSavedAddressStatement.acquire();
            dao.database.beginTransaction();
            try {
                // Parameter index 1 is the statement's first placeholder; bindString does not take
                // null, so a null name is bound as SQL NULL instead.
                if (name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, name);
                }
                statement.executeUpdateDelete();
                dao.database.setTransactionSuccessful();
            } catch (Throwable t) {
                // Ending without setTransactionSuccessful rolls the delete back.
                dao.database.endTransaction();
                dao.deleteSavedAddressStatement.release(statement);
                throw t;
            }
            dao.database.endTransaction();
            // Release the shared statement
            SharedSQLiteStatement shared = dao.deleteSavedAddressStatement;
            shared.release(statement);
        }
}
