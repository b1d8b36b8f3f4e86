package androidx.work.impl.l;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.impl.dao.WorkTag;
import androidx.work.impl.dao.WorkTagDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for WorkTag rows: inserts tags and lists the tags stored for one work spec id.
 */
public final class o implements WorkTagDao {
    private final RoomDatabase a;
    private final EntityInsertionAdapter b_3;

    public o(RoomDatabase database) {
        this.a = database;
        this.b_3 = new EntityInsertionAdapter<WorkTag>(database) {
            @Override
            protected String createQuery() {
                // OR IGNORE skips a row rejected by a table constraint instead of throwing, so
                // inserting the same tag twice for one id does not fail.
                return "INSERT OR IGNORE INTO `WorkTag`(`tag`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WorkTag workTag) {
                String tag = workTag.a;
                if (tag == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, tag);
                }
                String workSpecId = workTag.b;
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
        this.a.assertNotSuspendingTransaction();
        this.a.beginTransaction();
        try {
            this.b_3.insert(workTag);
            this.a.setTransactionSuccessful();
        } finally {
            this.a.endTransaction();
        }
    }

    @Override
    public List<String> b(String workSpecId) {
        // DISTINCT collapses repeats, so rows "a", "a", "b" for one id give ["a", "b"].
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        // A null id binds NULL, and work_spec_id=NULL matches no row in SQL, so the result is then
        // empty.
        if (workSpecId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, workSpecId);
        }
        this.a.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.a, query, false);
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
