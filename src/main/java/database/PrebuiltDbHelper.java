/*
 * Ships a ready-made database inside the app's assets and opens it read-only. prepareDatabase
 * copies the asset file, named from AppUtils.getDbName(), into the app's databases directory when
 * no copy exists yet. openDatabase then opens that copy read-only. Callers must run
 * prepareDatabase before openDatabase, as WordDao does. onCreate and onUpgrade are empty, so this
 * helper never builds or changes a schema itself.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.quiz.AppUtils;
import app.quiz.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrebuiltDbHelper extends SQLiteOpenHelper implements AutoCloseable {

    private int dbVersion = 3;
    private SQLiteDatabase database;
    private final Context context;
    /**
     * Static, so each new instance's constructor overwrites the directory and file name that every
     * instance uses.
     */
    private static String dbDirectory;
    private static String dbFileName;

    public PrebuiltDbHelper(Context c) {
        super(c, AppUtils.getDbName() + ".db", null, 3);
        context = c;
        dbDirectory = c.getFilesDir().getParentFile().getPath() + "/databases/";
        dbFileName = AppUtils.getDbName() + ".db";
    }

    /**
     * Besides checking for the file, this creates a missing databases directory, so the later copy
     * can open its output file there.
     */
    private boolean databaseExists() {
        File dbFile = new File(context.getDatabasePath(dbFileName).getPath());

        if (dbFile.exists()) {
            return true;
        }

        File dbDir = new File(dbFile.getParent());

        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }

        return false;
    }

    private void copyDatabaseFromAssets() throws IOException {
        // Version 3 is recorded in Settings before any bytes are copied.
        Settings.getInstance(context).setDbVersion(dbVersion);
        InputStream mInput = context.getAssets().open(dbFileName);
        String outFileName = dbDirectory + dbFileName;
        OutputStream mOutput = new FileOutputStream(outFileName);

        byte[] mBuffer = new byte[1024];
        int mLength;

        // Copies in chunks of up to 1024 bytes and stops when read signals the end of the stream.
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }

        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    public void prepareDatabase() {
        if (!databaseExists()) {
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // A failed copy becomes an Error, which handlers that catch Exception do not
                // catch.
                throw new Error(e + "Error copying database");
            }
        }
    }

    public void openDatabase() {
        // Opens by full path, read-only, so the copied file is never written through this handle.
        database = SQLiteDatabase.openDatabase(dbDirectory + dbFileName, null, SQLiteDatabase.OPEN_READONLY);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
