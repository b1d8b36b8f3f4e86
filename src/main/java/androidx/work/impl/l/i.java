package androidx.work.impl.l;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.impl.dao.WorkName;
import androidx.work.impl.dao.WorkNameDao;

/**
 * Room DAO that writes WorkName rows; insert() runs in the try and endTransaction() in the finally.
 */
public final class i implements WorkNameDao {
    private final RoomDatabase a;
    private final EntityInsertionAdapter b;

    public i(RoomDatabase database) {
        this.a = database;
        this.b = new EntityInsertionAdapter<WorkName>(database) {
            @Override
            protected String createQuery() {
                // OR IGNORE makes SQLite skip a row that a table constraint rejects instead of
                // throwing, so repeating the same pair does not fail.
                return "INSERT OR IGNORE INTO `WorkName`(`name`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WorkName workName) {
                String name = workName.a;
                // Null fields are bound as SQL NULL, so bindString never receives null.
                if (name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, name);
                }
                String workSpecId = workName.b;
                if (workSpecId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, workSpecId);
                }
            }
        };
    }

    @Override
    public void insert(WorkName workName) {
        this.a.assertNotSuspendingTransaction();
        this.a.beginTransaction();
        try {
            this.b.insert(workName);
            this.a.setTransactionSuccessful();
        } finally {
            this.a.endTransaction();
        }
    }
}
