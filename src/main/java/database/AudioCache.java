/*
 * Stores audio clips as blobs in a separate audio database, one row per lowercased name and code.
 * A single instance holds a writable handle and is created by the first getInstance call.
 * addNewAudio looks for a matching row and either inserts a new one or overwrites that row's mp3.
 * loadMp3 reads the blob back into the clip it is given. insertAll writes many clips in one
 * transaction and can be called only from inside this package.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import model.AudioClip;

import java.util.List;

public class AudioCache {

    private SQLiteDatabase db;
    private static AudioCache instance;
    private boolean initialized = false;

    private AudioCache(Context context){
        SQLiteOpenHelper dbHelper = new AudioDbHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    private void insertAudio(AudioClip clip) {
        ContentValues cv = new ContentValues();
        cv.put("name", clip.getName().toLowerCase());
        cv.put("code", clip.getCode());
        cv.put("mp3", clip.getData());
        db.insert("audio", null, cv);
    }

    /**
     * Only the first call's context opens the database; later calls ignore their context and
     * return the existing instance.
     */
    public static AudioCache getInstance(Context context){
        if (instance == null){
            instance = new AudioCache(context);
        }

        return instance;
    }

    /**
     * Returns -1 when no row matches. With several matching rows the loop keeps overwriting id, so
     * the last row's id is returned. The name is lowercased as on insert, so a clip named "Hello"
     * finds a row stored as "hello".
     */
    private int findAudioId(AudioClip clip){
        int id = -1;
        Cursor c;
        c = db.rawQuery("SELECT id, mp3 from audio where name = ? AND code = ?", new String[]{clip.getName().toLowerCase(), String.valueOf(clip.getCode())});
        c.moveToFirst();

        while (!c.isAfterLast()) {
            id = c.getInt(0);
            c.moveToNext();
        }
        c.close();
        return id;
    }

    /**
     * Needs the clip's id to be set already; addNewAudio sets it from findAudioId just before
     * calling this.
     */
    private void updateMp3(AudioClip clip){
        Log.i("MP3", clip.getName());
        ContentValues cv = new ContentValues();
        cv.put("mp3", clip.getData());
        db.update("audio", cv, "id =" + clip.getId(), null);
    }

    /**
     * All rows go into one transaction and commit together, not one commit per insert; an empty
     * list commits nothing.
     */
    void insertAll(List<AudioClip> list){
        db.beginTransaction();
        for (AudioClip clip: list){
            insertAudio(clip);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void addNewAudio(AudioClip clip) {
        Log.i("MP3", "addNewAudio " + clip.getName());
        int id = findAudioId(clip);
        if (id == -1){
            insertAudio(clip);
        }else{
            clip.setId(id);
            updateMp3(clip);
        }
    }

    public AudioClip loadMp3(AudioClip clip) {
        byte[] bytes = null;
        int id = -1;
        Cursor c = db.rawQuery("SELECT id, mp3 from audio where name = ? AND code = ?", new String[]{clip.getName().toLowerCase(), String.valueOf(clip.getCode())});
        c.moveToFirst();

        while (!c.isAfterLast()) {
            id = c.getInt(0);
            bytes = c.getBlob(1);
            c.moveToNext();
        }

        c.close();

        // When no row matched, the clip is left untouched and null is returned; otherwise the clip
        // gets the blob of the last matching row.
        if (id == -1) return null;

        clip.setData(bytes);
        return clip;
    }
}
