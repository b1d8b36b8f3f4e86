/*
 * Supplies the test database's schema and change tracking. Its open helper's creation callback
 * makes the WorkName and WorkTag tables, and its invalidation tracker watches those two table
 * names.
 */
package androidx.work.impl.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Written by hand in place of the class Room's annotation processor generates for WorkDaoTest.Db
 * (Room.inMemoryDatabaseBuilder looks it up by this name); creates the two tables the DAOs use.
 */
public class WorkDaoTest_Db_Impl extends WorkDaoTest.Db {
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        // Keyed on name alone: at most one row per name, whatever work_spec_id it
                        // points to.
                        db.execSQL("CREATE TABLE WorkName (name TEXT NOT NULL, work_spec_id TEXT NOT NULL,"
                                + " PRIMARY KEY(name))");
                        // Composite key: a tag may repeat across work specs but appears at most
                        // once for any one work spec.
                        db.execSQL("CREATE TABLE WorkTag (tag TEXT NOT NULL, work_spec_id TEXT NOT NULL,"
                                + " PRIMARY KEY(tag, work_spec_id))");
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                })
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the tables created in onCreate above.
        return new InvalidationTracker(this, "WorkName", "WorkTag");
    }

    @Override
    public void clearAllTables() {
    }
}
