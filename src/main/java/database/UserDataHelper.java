/*
 * Owns the "user_data" database at version 7. onCreate builds the full schema and inserts a
 * default favorite with nine lessons, one per exercise type. onUpgrade applies its steps
 * cumulatively, each guarded by oldVersion below a number, so a version 1 database runs every step
 * in order. The version 7 step moves the audio blobs in word into AudioCache, then rebuilds word
 * without its audio column. A LoadingDialog is shown during that step and is dismissed on the UI
 * thread, which requires the context to be an Activity.
 */
package database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.AudioClip;
import model.Favorite;
import model.Lesson;
import app.quiz.AppUtils;
import app.quiz.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

class UserDataHelper extends SQLiteOpenHelper {
    private Context context;
    /**
     * Bumping this value makes SQLiteOpenHelper call onUpgrade with the old value on existing
     * installs.
     */
    static int dbVersion = 7;

    UserDataHelper(Context c) {
        super(c, "user_data", null, dbVersion);
        context = c;
    }

    private void insertFavorite(Favorite favorite, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("name", AppUtils.sanitize(favorite.getName()));
        cv.put("color", favorite.getColor());
        cv.put("image", favorite.getImage());
        cv.put("date", System.currentTimeMillis());

        // db.insert returns the new row id; it is cast to int and passed as favoriteId to every
        // lesson below, which links the lessons to this favorite.
        int favoriteId = (int) db.insert("favorite", null, cv);

        insertLesson(new Lesson(true, Lesson.ExerciseType.WORD_CHOOSE_TRANS, favoriteId), db);
		insertLesson(new Lesson(true, Lesson.ExerciseType.LISTEN, favoriteId), db);
		insertLesson(new Lesson(true, Lesson.ExerciseType.WORD_WRITE_TRANS, favoriteId), db);
		insertLesson(new Lesson(true, Lesson.ExerciseType.LISTEN_CHOOSE, favoriteId), db);
		insertLesson(new Lesson(true, Lesson.ExerciseType.LISTEN_WRITE, favoriteId), db);
		insertLesson(new Lesson(true, Lesson.ExerciseType.WORD_WRITE, favoriteId), db);
        insertLesson(new Lesson(true, Lesson.ExerciseType.LISTEN_CHOOSE_TRANS, favoriteId), db);
        insertLesson(new Lesson(true, Lesson.ExerciseType.LISTEN_WRITE_TRANS, favoriteId), db);
        insertLesson(new Lesson(true, Lesson.ExerciseType.LISTEN_REPEAT, favoriteId), db);
    }

    private void insertLesson(Lesson lesson, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        // The enum's string form is stored in the TEXT column; range and count are left to their
        // defaults of 5 and 0.
        cv.put("type", lesson.getType().toString());
        // The boolean is stored as 1 or 0 because the column is an integer.
        cv.put("isLearn", lesson.isLearn() ? 1 : 0);
        cv.put("favoriteId", lesson.getFavoriteId());
        db.insert("lesson", null, cv);
    }

    /**
     * The context must be an Activity; the dialog is dismissed on its UI thread.
     */
    private void onUpdateFinished(){
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Only word rows with non-null audio are read, and each langId is turned into a language code
     * by AppUtils. The list goes to AudioCache.insertAll, which writes it in one transaction to
     * the separate audio database. This must run before word is rebuilt, because the rebuilt table
     * has no audio column.
     */
    private void cacheAudioWords(SQLiteDatabase db){
        List<AudioClip> list = new ArrayList<>();

        Cursor c;
        c = db.rawQuery("SELECT name, langId, audio from word WHERE audio IS NOT NULL", null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(new AudioClip(c.getString(0), AppUtils.getLanguageCode(c.getInt(1)), c.getBlob(2)));
            c.moveToNext();
        }
        c.close();

        AudioCache.getInstance(context).insertAll(list);
    }

    /**
     * Static, so the schema can be built on any database handle. The word table here already has
     * errorCount, transcription and bookmark and has no audio column, so a fresh install matches
     * an upgraded one.
     */
    public static void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorite (id integer primary key autoincrement   NOT NULL, name        TEXT    NOT NULL, color       TEXT    NOT NULL, date       TEXT    NOT NULL, image       TEXT    NOT NULL);");

        // The brackets quote range as an identifier.
        db.execSQL("CREATE TABLE lesson (id integer primary key autoincrement   NOT NULL, type        TEXT    NOT NULL, isLearn        integer    NOT NULL, [range]        integer    default 5, count        integer    default 0, favoriteId           integer   NOT NULL);");

        db.execSQL("CREATE TABLE word (id integer primary key autoincrement   NOT NULL, name        TEXT    NOT NULL, langId        integer    NOT NULL, isPrimary        integer    NOT NULL, favId        integer    NOT NULL, errorCount        integer    default 0, transcription           TEXT  default '', bookmark           TEXT  default NULL );");

        db.execSQL("CREATE TABLE word_translation (id integer primary key autoincrement   NOT NULL, idWord        integer    NOT NULL, idTranslation        integer    NOT NULL   );");

        db.execSQL("CREATE TABLE result (id integer primary key autoincrement   NOT NULL, idWord        integer    NOT NULL, idFavorite        integer    NOT NULL, type        TEXT    NOT NULL, count        integer    DEFAULT 0, isError           TEXT   DEFAULT '0');");

        db.execSQL("CREATE TABLE history (id integer primary key autoincrement   NOT NULL, name        TEXT    NOT NULL, date        TEXT    NOT NULL, wordId        integer    NOT NULL, langId        integer    NOT NULL, count           integer   );");

        // Index names are shared across the whole database, which is why the version 7 rebuild
        // gives its word_backup indexes different names.
        db.execSQL("CREATE INDEX IX_001 ON word (favId, isPrimary);");
        db.execSQL("CREATE INDEX IX_002 ON lesson (id);");
        db.execSQL("CREATE INDEX IX_003 ON favorite (id);");
        db.execSQL("CREATE INDEX IX_004 ON lesson (favoriteId);");
        db.execSQL("CREATE INDEX IX_005 ON word (id);");
        db.execSQL("CREATE INDEX IX_006 ON word (name);");
        db.execSQL("CREATE INDEX IX_007 ON word_translation (idTranslation);");
        db.execSQL("CREATE INDEX IX_008 ON word_translation (idWord);");
        db.execSQL("CREATE INDEX IX_009 ON result (idWord);");
        db.execSQL("CREATE INDEX IX_010 ON result (idFavorite);");
        db.execSQL("CREATE INDEX IX_011 ON history (name);");
        db.execSQL("CREATE INDEX IX_012 ON history (id);");
        db.execSQL("CREATE INDEX IX_013 ON history (wordId);");
        db.execSQL("CREATE INDEX IX_014 ON result (isError);");
        db.execSQL("CREATE INDEX IX_015 ON result (count);");
        db.execSQL("CREATE INDEX IX_016 ON result (type);");
        db.execSQL("CREATE INDEX IX_017 ON result (id);");
        db.execSQL("CREATE INDEX IX_018 ON word (errorCount);");
        db.execSQL("CREATE INDEX IX_019 ON word (langId);");
    }

    private void showUpdatingMessage(){
        LoadingDialog.show(context, "Updating...");
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        createSchema(db);
        // The default favorite takes its name from a string resource, along with a fixed color and
        // icon name, and gets its lessons through insertFavorite.
        insertFavorite(new Favorite(context.getString(2131886334), "#0a84bc", "ic_folder_special_white_36dp"), db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Clears all stored audio on databases older than version 2.
            db.execSQL("UPDATE word set audio = null WHERE id>-1");
        }

        if (oldVersion < 3) {
            // The steps for versions 3 to 5 add the columns that createSchema already includes, so
            // fresh installs never run them.
            db.execSQL("alter table word add column errorCount integer default 0");

        }

        if (oldVersion < 4) {
            db.execSQL("alter table word add column transcription TEXT default ''");
        }

        if (oldVersion < 5) {
            db.execSQL("alter table word add column bookmark TEXT default NULL");
        }

        if (oldVersion < 6) {
            // A zero-length blob becomes NULL here, so cacheAudioWords, which selects audio IS NOT
            // NULL, skips it in the version 7 step.
            db.execSQL("UPDATE word set audio = null WHERE length(audio) < 1");
        }

        // The rebuild runs before onUpgrade returns, inside its transaction, so version 7 is only
        // committed with it.
        if (oldVersion < 7){
            // The dialog is shown through the Activity context before the rebuild begins.
            showUpdatingMessage();
            // Move stored audio into the audio cache, then rebuild the word table without the audio column
            new Runnable() {
                public void run() {

                    try {
                        // Runs outside the inner transaction below, because it writes to the audio
                        // database, not to this one.
                        cacheAudioWords(db);

                        db.beginTransaction();

                        // Same columns as the word table in createSchema; the audio column is left
                        // out.
                        db.execSQL("CREATE TABLE word_backup (id integer primary key autoincrement   NOT NULL, name        TEXT    NOT NULL, langId        integer    NOT NULL, isPrimary        integer    NOT NULL, favId        integer    NOT NULL, errorCount        integer    default 0, transcription           TEXT  default '', bookmark           TEXT  default NULL );");

                        // These names differ from IX_001, IX_005 and the others because the old
                        // word table and its indexes still exist at this point.
                        db.execSQL("CREATE INDEX IX_021 ON word_backup (favId, isPrimary);");
                        db.execSQL("CREATE INDEX IX_022 ON word_backup (id);");
                        db.execSQL("CREATE INDEX IX_025 ON word_backup (name);");
                        db.execSQL("CREATE INDEX IX_026 ON word_backup (errorCount);");
                        db.execSQL("CREATE INDEX IX_027 ON word_backup (langId);");

                        // Ids are copied explicitly, so word_translation, result and history rows
                        // that point at word ids stay valid.
                        db.execSQL("INSERT INTO word_backup (id, name, langId, isPrimary, favId, errorCount, transcription, bookmark) SELECT id, name, langId, isPrimary, favId, errorCount, transcription, bookmark FROM word;");
                        db.execSQL("DROP TABLE word;");
                        // The indexes created on word_backup stay with the table when it is
                        // renamed to word.
                        db.execSQL("ALTER TABLE word_backup RENAME TO word;");

                        // Marking success before endTransaction commits the copy, drop and rename
                        // together.
                        db.setTransactionSuccessful();
                        db.endTransaction();

                        onUpdateFinished();
                    } catch (Exception e) {
                        // The exception is printed and not rethrown, and the dialog is dismissed
                        // on both the success and the failure path.
                        e.printStackTrace();
                        onUpdateFinished();
                    }
                }
            }.run();
        }
    }
}
