/*
 * Runs read-only queries against the prebuilt dictionary database. The first getInstance copies
 * the asset database if needed, opens it and turns on case-sensitive LIKE. Later calls only
 * replace the stored context, which getWordsWithCategories uses to look up string resources. Each
 * query walks a cursor and builds Word or WordEntry objects. Every method except
 * getWordsByLanguage catches its exceptions and prints them, so callers get partial, placeholder
 * or empty results instead of an exception.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import item.ColorItem;
import item.SectionHeader;
import item.WordItem;
import model.Word;
import model.WordEntry;

import java.util.ArrayList;
import java.util.List;

public class WordDao {
    private static WordDao instance;
    private SQLiteDatabase db;
    private Context context;

    private WordDao(Context context){
        // prepareDatabase must run before openDatabase so that the copied file exists when it is
        // opened.
        PrebuiltDbHelper prebuiltDbHelper = new PrebuiltDbHelper(context);
        this.context = context;
        try {
            prebuiltDbHelper.prepareDatabase();
        } catch (Exception e) {
            // Only Exception is caught here; an Error thrown by prepareDatabase passes through
            // unchanged.
            throw new Error("Unable to create database");
        }

        try {
            prebuiltDbHelper.openDatabase();
            // Queries use the helper's readable handle for the same file name.
            db = prebuiltDbHelper.getReadableDatabase();
            db.execSQL("PRAGMA case_sensitive_like = 1;");// case sensitive LIKE matching
        } catch(SQLException sqle){
            sqle.printStackTrace();
            throw sqle;
        }
    }

    public static WordDao getInstance(Context context){
        if (instance == null){
            instance = new WordDao(context);
        }else{
            // Keeps the newest context so resource lookups use the caller's current context.
            instance.context = context;
        }

        return instance;
    }

    // The first element is a WordItem; its translations are appended after it
    public List fillTranslations(List list){
        Word w = ((WordItem) list.get(0)).getWord();
        try {
            Cursor c;
            // The join treats t.idTranslation as the translated word's id, and ordering by t.id
            // keeps translations in table order. If an exception occurs, the list is returned with
            // whatever rows were appended before it.
            c = db.rawQuery("select w.id, w.name, w.langId, w.transcription from word w join translation t on w.id=t.idTranslation WHERE t.idWord =" + w.getId() + " ORDER BY t.id;", null);
            c.moveToFirst();

            while (!c.isAfterLast()) {
                Word translation = new Word(c.getInt(0), c.getString(1), c.getInt(2),null);
                translation.setTranscription(c.getString(3));
                list.add(translation);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }

    public List<Word> getWordsByLanguage(int langId, int limit){
        List<Word> list= new ArrayList<>();

        Cursor c;
        // GROUP BY id yields one row per word, and LIMIT caps the count; for example, a limit of
        // 10 returns at most 10 words.
        c = db.rawQuery("select id, name, transcription from word WHERE langId = " + langId + " GROUP BY id LIMIT " + limit, null);
        c.moveToFirst();

        Log.i("cursor", c.getCount() + "cursor");
        while (!c.isAfterLast()) {
            // The language id comes from the argument rather than the cursor, because the query
            // filters on it.
            Word w = new Word(c.getInt(0), c.getString(1), langId,null);
            w.setTranscription(c.getString(2));
            list.add(w);
            c.moveToNext();
        }

        c.close();

        return list;
    }

    public List<Object> getWordsWithCategories(WordEntry word) {
        List<Object> list = new ArrayList<>();

        try {
            Cursor c;
            c = db.rawQuery("select w.id, w.name, w.langId, w.transcription, c.name from word w join translation t on w.id=t.idTranslation join category c on c.id=t.idCategory WHERE t.idWord =" + word.getWordId() + " ORDER BY t.id;", null);

            c.moveToFirst();

            // Returns null when the word has no translations; otherwise a ColorItem for the
            // looked-up word heads the list.
            if (c.getCount() > 0) {
                list.add(new ColorItem(word));
            }else{
                c.close();
                return null;
            }

            String sectionName = "";
            while (!c.isAfterLast()) {
                // An empty category name falls back to the "general" string resource; a name with
                // no string resource of its own is shown as it is.
                String group = c.getString(4);
                if (group.length() == 0){
                    group = "general";
                }

                int resId = context.getResources().getIdentifier(group, "string", context.getPackageName());
                String categoryName = resId != 0 ? context.getString(resId) : group;
                // A new SectionHeader is added only when the category name changes from the
                // previous row. Rows are ordered by t.id, so categories A, A, B, A produce the
                // headers A, B, A.
                if (categoryName.length() > 0) {
                    if (!categoryName.equals(sectionName)) {
                        sectionName = categoryName;
                        list.add(new SectionHeader(sectionName));
                    }
                }

                WordEntry entry = new WordEntry(c.getInt(0), c.getString(1), c.getInt(2));
                entry.setTranscription(c.getString(3));

                list.add(entry);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }

    public WordEntry findWord(String word, int langId){
        word = word.trim();
        // When no row matches or the query fails, this placeholder is returned, with id -1 and the
        // trimmed text, so the result is never null.
        WordEntry w = new WordEntry(-1, word, langId);

        try {
            Cursor c;
            // LIMIT 1 means the loop below runs at most once.
            c = db.rawQuery("SELECT id, name, langId, transcription from word where name = ? AND langId = " + langId + " LIMIT 1", new String[]{word});

            c.moveToFirst();

            while (!c.isAfterLast()) {
                w = new WordEntry(c.getInt(0), c.getString(1), c.getInt(2));
                w.setTranscription(c.getString(3));
                c.moveToNext();
            }
            c.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        return w;
    }

    public List<WordEntry> searchWords(String word, int langId){
        List<WordEntry> list = new ArrayList<>();

        try {
            Cursor c;
            // Prefix search: the input "cat" becomes 'cat%', which matches "cat" and "catalog" but
            // not "Cat", because case-sensitive LIKE was turned on in the constructor. Unlike
            // findWord, the input is not trimmed, and results are capped at 50.
            c = db.rawQuery("SELECT id, name, langId, transcription from word where name LIKE ? AND langId = " + langId + " LIMIT 50", new String[]{word + "%"});

            c.moveToFirst();

            while (!c.isAfterLast()) {
                WordEntry w = new WordEntry(c.getInt(0), c.getString(1), c.getInt(2));
                w.setTranscription(c.getString(3));
                list.add(w);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }
}
