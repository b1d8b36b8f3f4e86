package androidx.work.impl.model;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room DAO that writes WorkName rows; insert() runs in the try and endTransaction() in the finally.
 */
public final class WorkNameDao_Impl implements WorkNameDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<WorkName> insertionAdapter;

    public WorkNameDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<WorkName>(database) {
            @Override
            protected String createQuery() {
                // OR IGNORE makes SQLite skip a row that a table constraint rejects instead of
                // throwing, so repeating the same pair does not fail.
                return "INSERT OR IGNORE INTO `WorkName`(`name`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WorkName workName) {
                String name = workName.name;
                // Null fields are bound as SQL NULL, so bindString never receives null.
                if (name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, name);
                }
                String workSpecId = workName.workSpecId;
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
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(workName);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
