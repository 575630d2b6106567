/*
 * Deletes all stored location points in one transaction, using the DAO's shared clear statement;
 * it is meant to run on the repository's single-thread executor.
 */
package app.location;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.location.db.RoomLocationDao;

    public class DeleteAllTask implements Runnable {

        public DeleteAllTask(LocationRepository repository) {}

        @Override
        public void run() {
            RoomLocationDao dao = (RoomLocationDao) LocationRepository.database.getLocationDao();
            SupportSQLiteStatement statement = dao.clearLocationPointsStatement.acquire();
            dao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                dao.database.setTransactionSuccessful();
            } catch (Throwable t) {
                // Here the transaction ends without being marked successful, so nothing is
                // deleted; the statement goes back to the DAO before the exception is rethrown, as
                // it does on the normal path.
                dao.database.endTransaction();
                dao.clearLocationPointsStatement.release(statement);
                throw t;
            }
            dao.database.endTransaction();
            // Release the shared statement
            SharedSQLiteStatement shared = dao.clearLocationPointsStatement;
            shared.release(statement);
        }
}
