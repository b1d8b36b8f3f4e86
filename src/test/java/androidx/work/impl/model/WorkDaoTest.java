/*
 * Checks the work name and work tag DAOs against an in-memory Room database. Each test inserts
 * rows through a DAO, then reads them back with a raw query or through the DAO itself.
 */
package androidx.work.impl.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkDaoTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with its own empty
     * database. Main-thread queries are allowed because the DAOs are called directly on the test
     * thread.
     */
    private final RoomDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), Db.class)
            .allowMainThreadQueries().build();

    @After
    public void close() {
        // Releases the in-memory database, so no rows outlive the test.
        db.close();
    }

    @Test
    public void repeatedWorkNameKeepsOneRow() {
        WorkNameDao dao = new WorkNameDao_Impl(db);
        dao.insert(new WorkName("sync", "id1"));
        // The same name twice: WorkName's primary key is name alone, so exactly one row must
        // remain.
        dao.insert(new WorkName("sync", "id1"));

        try (Cursor cursor = db.query("SELECT work_spec_id FROM WorkName", null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void listsDistinctTagsOfOneWorkSpec() {
        WorkTagDao dao = new WorkTagDao_Impl(db);
        // The repeated a/id1 pair hits the tag and work_spec_id key, so id1 should end with tags a
        // and b only; c belongs to id2 and must not appear.
        for (String[] row : new String[][] {{"a", "id1"}, {"a", "id1"}, {"b", "id1"}, {"c", "id2"}}) {
            dao.insert(new WorkTag(row[0], row[1]));
        }

        List<String> tags = dao.getTagsForWorkSpecId("id1");
        assertEquals(2, tags.size());
        assertTrue(tags.containsAll(Arrays.asList("a", "b")));
        assertTrue(dao.getTagsForWorkSpecId("unknown").isEmpty());
        // A null id is expected to match no row and give an empty list.
        assertTrue(dao.getTagsForWorkSpecId(null).isEmpty());
    }

    /**
     * Declares no DAOs; each test builds its DAO implementation directly on this database.
     */
    public abstract static class Db extends RoomDatabase {
    }
}
