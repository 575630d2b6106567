/*
 * Exercises the Room-backed LocationRepository. Points inserted and appended come back in order
 * and can be cleared. Favourite addresses written through the shared executor survive closing and
 * reopening the database, and one can then be deleted. observed turns a LiveData list into a plain
 * list that each emission replaces, and waitUntil polls that list because Room delivers changes
 * asynchronously. The repository instance, its database and its executor are static, so the
 * restart has to be simulated by resetting them by hand.
 */
package dk.garnonor.navidocmileage;

import androidx.lifecycle.LiveData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.location.InsertAddressTask;
import app.location.DeleteAddressTask;
import app.location.LocationRepository;
import app.location.db.LocationPoint;
import app.location.db.SavedAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 4 (Room, jobs.md 23): the location database opens, stores and deletes points and favourite addresses. */
public class LocationStoreTest extends AppTestBase {

    /**
     * The observer is never removed in the shown code. Each emission clears the list and refills
     * it, so it always mirrors the latest value and never accumulates older emissions.
     */
    static <T> List<T> observed(LiveData<List<T>> data) {
        List<T> seen = new ArrayList<>();
        data.observeForever(list -> { seen.clear(); seen.addAll(list); });
        return seen;
    }

    /**
     * Every address gets a trailing ";", the last one included, which is why the expected strings
     * end in ";".
     */
    static String addresses(List<SavedAddress> list) {
        StringBuilder text = new StringBuilder();
        for (SavedAddress a : list) text.append(a.address).append(";");
        return text.toString();
    }

    @Test
    public void pointsAreStoredInOrderAndCleared() {
        LocationRepository repository = LocationRepository.getInstance(app, null);
        List<LocationPoint> points = observed(repository.allPoints());
        repository.insertPoint(new LocationPoint(56.15, 10.2));
        LocationPoint last = new LocationPoint(56.16, 10.21);
        last.last = true;
        // The second point goes through appendPoint with its last flag set; the assertions show it
        // is read back after the inserted point with the flag kept.
        repository.appendPoint(last);
        waitUntil("two points", () -> points.size() == 2);
        assertEquals(56.15, points.get(0).latitude, 0);
        assertEquals(10.21, points.get(1).longitude, 0);
        assertTrue(points.get(1).last);
        repository.clearAll();
        waitUntil("no points", points::isEmpty);
    }

    @Test
    public void favouritesAreKeptOverARestartAndDeleted() throws Exception {
        LocationRepository repository = LocationRepository.getInstance(app, null);
        LocationRepository.executor.execute(new InsertAddressTask(repository, new SavedAddress("Nørregade 5, 8000 Aarhus C")));
        LocationRepository.executor.execute(new InsertAddressTask(repository, new SavedAddress("Vesterbrogade 10, 1620 København V")));
        // Waiting on an empty task only ensures both inserts finished if the executor runs tasks
        // one at a time in submission order.
        LocationRepository.executor.submit(() -> { }).get();

        // Closing the database and nulling all three statics makes getInstance build a new
        // repository that opens the existing file again.
        LocationRepository.database.close(); // a new process opens the existing file again
        LocationRepository.database = null;
        LocationRepository.instance = null;
        repository = LocationRepository.getInstance(app, null);
        List<SavedAddress> saved = observed(repository.getAll());
        waitUntil("favourites", () -> saved.size() == 2);
        // Favourites come back newest first: the second insert, Vesterbrogade, is listed before
        // Nørregade.
        assertEquals("Vesterbrogade 10, 1620 København V;Nørregade 5, 8000 Aarhus C;", addresses(saved));

        // the oldest goes, as the editor drops it when more than ten are kept (removal by name: the star, LineEditorTest)
        LocationRepository.executor.execute(new DeleteAddressTask(repository, saved.get(1)));
        // Because of that newest-first order, saved.get(1) is the older address, so only
        // Vesterbrogade remains.
        waitUntil("one favourite", () -> saved.size() == 1);
        assertEquals("Vesterbrogade 10, 1620 København V;", addresses(saved));
    }
}
