/*
 * Singleton holding the current word list and a position in it for stepping through words.
 * loadWords fills the list from WordDatabase. currentWord and getWord fetch translations the first
 * time a word is read and keep them on the Word, so later reads skip the database. nextWord wraps
 * at the end, while previousWord stops at the start.
 */
package app.quiz;

import android.content.Context;
import android.util.Log;

import java.util.List;

import database.WordDatabase;
import model.Favorite;
import model.SortSetting;
import model.SortSetting.SortOrder;
import model.Word;

public class WordCursor {

    private int counter = 0;
    private List words;
    private SortOrder sortOrder;
    private boolean ready = false;

    private static WordCursor instance = null;

    public static WordCursor getInstance() {
        if (instance == null) {
            instance = new WordCursor();
        }

        return instance;
    }

    public int getCounter() {
        Log.i("ForegroundService", "getCounter " + counter);
        return counter;
    }

    public Word currentWord(Context context) {
        // Requires loadWords first and counter inside the list; otherwise get throws.
        Word w = (Word) words.get(counter);
        if (w.getTranslations() == null) {
            w.setTranslations(WordDatabase.getInstance(context).getTranslations(w));
        }
        return (Word) words.get(counter);
    }

    public List getWords() {
        // An empty list is reported as null, the same as a list never loaded.
        if (words == null || (words.size() == 0)) return null;
        else
            return words;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public Word getWord(Context context, int index) {
        Word w = (Word) words.get(index);
        if (w.getTranslations() == null) {
            w.setTranslations(WordDatabase.getInstance(context).getTranslations(w));
        }
        return w;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * Replaces the list but keeps counter; the player then sets it to the page it shows.
     */
    public void loadWords(Context context, Favorite favorite, SortSetting sortSetting) {
        WordDatabase dbHelper = WordDatabase.getInstance(context);
        this.words = dbHelper.getWordsInFavorite(favorite, sortSetting);
    }

    public void nextWord() {
        // Wraps to the start: with 3 words, counter 2 goes to 0.
        if (counter == words.size() - 1) {
            counter = 0;
        } else {
            counter = counter + 1;
        }
        Log.i("ForegroundService", "setNextWord " + counter);
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void previousWord() {

        // Stays at 0 rather than wrapping to the last word.
        if (counter == 0) {
            counter = 0;
        } else {
            counter = counter - 1;
        }
        Log.i("ForegroundService", "setPreviousWord " + counter);
    }

}
