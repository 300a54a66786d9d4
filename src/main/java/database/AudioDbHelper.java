/*
 * Creates the "db_audio" database at version 1 with a single audio table that AudioCache uses;
 * onUpgrade is empty.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AudioDbHelper extends SQLiteOpenHelper {

    public AudioDbHelper(Context context) {
        super(context, "db_audio", null, dbVersion);
    }

    private static int dbVersion = 1;

    public void createTables(SQLiteDatabase db){
        db.execSQL("CREATE TABLE audio (id integer primary key autoincrement   NOT NULL, name        TEXT    NOT NULL, code       TEXT    NOT NULL, mp3       BLOB    );");
        // The (name, code) index matches the lookups AudioCache makes by lowercased name and code.
        db.execSQL("CREATE INDEX IX_001 ON audio (name, code);");
        db.execSQL("CREATE INDEX IX_002 ON audio (id);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
