package androidx.work.impl.model;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for WorkTag rows: inserts tags and lists the tags stored for one work spec id.
 */
public final class WorkTagDao_Impl implements WorkTagDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<WorkTag> insertionAdapter;

    public WorkTagDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<WorkTag>(database) {
            @Override
            protected String createQuery() {
                // OR IGNORE skips a row rejected by a table constraint instead of throwing, so
                // inserting the same tag twice for one id does not fail.
                return "INSERT OR IGNORE INTO `WorkTag`(`tag`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WorkTag workTag) {
                String tag = workTag.tag;
                if (tag == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, tag);
                }
                String workSpecId = workTag.workSpecId;
                if (workSpecId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, workSpecId);
                }
            }
        };
    }

    @Override
    public void insert(WorkTag workTag) {
        // endTransaction() in the finally runs on every exit; setTransactionSuccessful() is reached
        // only when insert() did not throw.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(workTag);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<String> getTagsForWorkSpecId(String workSpecId) {
        // DISTINCT collapses repeats, so rows "a", "a", "b" for one id give ["a", "b"].
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        // A null id binds NULL, and work_spec_id=NULL matches no row in SQL, so the result is then
        // empty.
        if (workSpecId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, workSpecId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false);
        try {
            // The row count only pre-sizes the list; no match gives an empty list, never null.
            ArrayList<String> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            // Closing and release() sit in the finally so they run even if reading a row throws.
            cursor.close();
            query.release();
        }
    }
}
