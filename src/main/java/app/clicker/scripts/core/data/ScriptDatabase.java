package app.clicker.scripts.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.scripts.model.SavedScript;

/**
 * Saved scripts in SQLite, one row each: id, name (SCRIPT_NAME) and serialized actions
 * (SCRIPT_LIST). open() must run before the other calls.
 */
public class ScriptDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "scripts";
    private SQLiteDatabase database;

    public ScriptDatabase(Context context) {
        super(context, "scripts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, SCRIPT_NAME TEXT, SCRIPT_LIST TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    /**
     * Every script in the order it was saved.
     */
    public Cursor getAllScripts() {
        return database.query(TABLE, null, null, null, null, null, "id");
    }

    /**
     * Stores the name and data; the id is assigned by the database.
     */
    public long insertScript(SavedScript script) {
        ContentValues values = new ContentValues();
        values.put("SCRIPT_NAME", script.getName());
        values.put("SCRIPT_LIST", script.getScriptData());
        return database.insert(TABLE, null, values);
    }

    public int deleteScript(int id) {
        return database.delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    public int renameScript(int id, String newName) {
        ContentValues values = new ContentValues();
        values.put("SCRIPT_NAME", newName);
        return database.update(TABLE, values, "id=?", new String[]{String.valueOf(id)});
    }
}
