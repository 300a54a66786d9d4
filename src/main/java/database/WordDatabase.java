/*
 * Keeps one writable SQLite database, opened through UserDataHelper, behind a static singleton and
 * holds every read and write for favorites, their lessons, words, word-to-translation links,
 * per-exercise result rows and search history. A word is stored as a primary row plus translation
 * rows joined through word_translation, and every inserted word gets one result row per
 * ExerciseType. The exercise pickers getErrorWord, getRandomCorrectWord and getRandomWord read
 * those result rows and hand off to the next picker when a query finds nothing. markResultError
 * and increaseResultCount update a result row and the word's error count together, and a count of
 * 6 marks a word and its translations as learned. Settings, AppUtils, toasts and the two confirm
 * dialogs all use the stored Context, so getInstance should be called with a Context that can show
 * dialogs.
 */
package database;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.PlayerActivity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import item.WordItem;

import model.AudioClip;
import model.Favorite;
import model.History;
import model.Lesson;
import model.Lesson.ExerciseType;
import model.SortSetting;
import model.SortSetting.SortOrder;
import model.Word;
import model.WordEntry;
import model.WordPair;

import app.quiz.AppUtils;
import app.quiz.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WordDatabase {
    /**
     * Created on the first getInstance call and replaced only by reset().
     */
    private static WordDatabase instance;
    /**
     * Overwritten on every getInstance call after the first, so string lookups, Settings reads and
     * dialogs use the Context of the most recent caller.
     */
    private Context context;
    /**
     * One handle per WordDatabase object, opened in the constructor; every method here uses it
     * without checking whether it is still open.
     */
    private SQLiteDatabase db;

    /**
     * Opens the writable database at construction, so all later methods can query db directly.
     */
    private WordDatabase(Context context) {
        UserDataHelper userDataHelper = new UserDataHelper(context);
        db = userDataHelper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Builds the instance on the first call; later calls keep the same database handle and only
     * swap in the given Context.
     */
    public static WordDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WordDatabase(context);
        } else {
            instance.context = context;
        }

        return instance;
    }

    /**
     * Decides whether a lesson type is shown under the current language settings. LISTEN,
     * LISTEN_WRITE, LISTEN_REPEAT and LISTEN_CHOOSE need the language that getOtherLangId maps
     * from the native language id; LISTEN_WRITE_TRANS and LISTEN_CHOOSE_TRANS accept language 0 or
     * 1; WORD_WRITE, WORD_CHOOSE_TRANS and WORD_WRITE_TRANS are always available; any other type
     * returns false.
     */
    private boolean isModeAvailable(ExerciseType exerciseType) {
        if (exerciseType == ExerciseType.LISTEN_WRITE_TRANS) {
            return AppUtils.isLanguageEnabled(0) || AppUtils.isLanguageEnabled(1);

        } else if (exerciseType == ExerciseType.LISTEN_WRITE) {
            return AppUtils.isLanguageEnabled(AppUtils.getOtherLangId(Settings.getInstance(context).getNativeLangId()));

        } else if (exerciseType == ExerciseType.WORD_WRITE) {
            return true;

        } else if (exerciseType == ExerciseType.LISTEN_REPEAT) {
            return AppUtils.isLanguageEnabled(AppUtils.getOtherLangId(Settings.getInstance(context).getNativeLangId()));

        } else if (exerciseType == ExerciseType.LISTEN_CHOOSE) {
            return AppUtils.isLanguageEnabled(AppUtils.getOtherLangId(Settings.getInstance(context).getNativeLangId()));

        } else if (exerciseType == ExerciseType.LISTEN_CHOOSE_TRANS) {
            return AppUtils.isLanguageEnabled(0) || AppUtils.isLanguageEnabled(1);

        } else if (exerciseType == ExerciseType.WORD_CHOOSE_TRANS) {
            return true;

        } else if (exerciseType == ExerciseType.WORD_WRITE_TRANS) {
            return true;

        } else if (exerciseType == ExerciseType.LISTEN) {
            return AppUtils.isLanguageEnabled(AppUtils.getOtherLangId(Settings.getInstance(context).getNativeLangId()));
        }

        return false;
    }

    /**
     * Returns every favorite with its primary-word count filled in. A null sortSetting, or any
     * order other than the four name and date ones, leaves rows in the order the database returns
     * them. Date ordering sorts by id, not by the date column that updateFavorite and
     * updateFavoriteDate refresh.
     */
    public List getFavorites(SortSetting sortSetting) {
        String orderBy = "";
        if (sortSetting != null) {
            if (sortSetting.getOrder() == SortOrder.NAME_DOWN) {
                orderBy += "ORDER BY name DESC";
            } else if (sortSetting.getOrder() == SortOrder.NAME_UP) {
                orderBy += "ORDER BY name asc ";
            } else if (sortSetting.getOrder() == SortOrder.DATE_DOWN) {
                orderBy += "ORDER BY id DESC";
            } else if (sortSetting.getOrder() == SortOrder.DATE_UP) {
                orderBy += "ORDER BY id asc";
            }
        }

        List<Favorite> favorites = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT id, name, color, image FROM favorite " + orderBy, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Favorite favorite = new Favorite(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            // Runs one count query per favorite, so N favorites cost N + 1 queries.
            favorite.setWordCount(countPrimaryWords(favorite.getId()));
            favorites.add(favorite);
            cursor.moveToNext();
        }

        cursor.close();

        return favorites;
    }

    /**
     * Returns history rows whose name contains pattern, ordered by sortSetting, which must not be
     * null because its order is read directly. A positive limit caps the rows, and 0 or less
     * returns all matches. The pattern is bound as an argument inside %...%, so an empty pattern
     * matches every row, and % or _ in it still act as LIKE wildcards.
     */
    public List searchHistory(SortSetting sortSetting, String pattern, int limit) {
        String orderBy = "";
        if (sortSetting.getOrder() == SortOrder.NAME_DOWN) {
            orderBy += "ORDER BY name DESC";
        } else if (sortSetting.getOrder() == SortOrder.NAME_UP) {
            orderBy += "ORDER BY name asc ";
        } else if (sortSetting.getOrder() == SortOrder.DATE_DOWN) {
            orderBy += "ORDER BY date DESC";
        } else if (sortSetting.getOrder() == SortOrder.DATE_UP) {
            orderBy += "ORDER BY date asc";
        } else if (sortSetting.getOrder() == SortOrder.POPULARITY_DOWN) {
            orderBy += "ORDER BY count DESC";
        }

        if (limit > 0) {
            // LIMIT comes after any ORDER BY; with limit 10 and DATE_DOWN the tail reads "ORDER BY
            // date DESC LIMIT 10".
            orderBy += " LIMIT " + limit;
        }

        List<History> histories = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT id, name, wordId, langId, count from history WHERE name LIKE ? " + orderBy, new String[]{"%" + pattern + "%"});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            History history = new History(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
            histories.add(history);
            cursor.moveToNext();
        }

        cursor.close();
        return histories;
    }

    /**
     * Lists the favorite's stored lessons and drops those whose type isModeAvailable rejects. The
     * type column holds the enum name written by insertLesson, and valueOf throws
     * IllegalArgumentException if a stored name matches no ExerciseType constant.
     */
    public List getLessons(Favorite favorite) {
        List<Lesson> lessons = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT id, type, isLearn, favoriteId FROM lesson WHERE favoriteId =" + favorite.getId(), null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ExerciseType type = ExerciseType.valueOf(cursor.getString(1));
            if (isModeAvailable(type)) {
                // Any nonzero isLearn value reads as true.
                lessons.add(new Lesson(cursor.getInt(0), type, cursor.getInt(2) != 0, cursor.getInt(3)));
            }
            cursor.moveToNext();
        }

        cursor.close();

        return lessons;
    }

    /**
     * Loads the words that this word links to as idWord in word_translation. The returned words
     * carry id, name, language and bookmark only, and their own translation lists are not filled
     * in.
     */
    public List getTranslations(Word word) {
        List translations = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT id, name, langId, bookmark FROM word WHERE id IN (SELECT idTranslation FROM word_translation WHERE idWord =" + word.getId() + " )", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            translations.add(new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            cursor.moveToNext();
        }

        cursor.close();

        // a translation word has no own translations, so look up the words it translates
        if (translations.size() == 0) {
            return loadReverseTranslations(word);
        } else {
            return translations;
        }
    }

    /**
     * Returns all words of the favorite, primary and translation rows alike. When Settings holds
     * an enabled lesson language under PlayerActivity's class name, only that language is kept,
     * and -1 means no language filter. For example, langIndex 1 with NAME_UP appends " AND langId
     * = 1 ORDER BY name asc ". An order not listed adds no ORDER BY.
     */
    public List getWordsInFavorite(Favorite favorite, SortSetting sortSetting) {
        String condition = "";

        int langIndex = Settings.getInstance(context).getEnabledLesson(PlayerActivity.class.getName());

        if (langIndex != -1) {
            condition = " AND langId = " + langIndex;
        }

        if (sortSetting.getOrder() == SortOrder.NAME_DOWN) {
            condition += " ORDER BY name DESC";
        } else if (sortSetting.getOrder() == SortOrder.NAME_UP) {
            condition += " ORDER BY name asc ";
        } else if (sortSetting.getOrder() == SortOrder.DATE_DOWN) {
            condition += " ORDER BY id DESC";
        } else if (sortSetting.getOrder() == SortOrder.DATE_UP) {
            condition += " ORDER BY id asc";
        } else if (sortSetting.getOrder() == SortOrder.RANDOM) {
            condition += " ORDER BY RANDOM()";
        }

        List<Word> words = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT id, name, langId, errorCount, transcription, bookmark FROM word WHERE favId =" + favorite.getId() + " " + condition, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Word word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(5));
            word.setErrorCount(cursor.getInt(3));
            word.setTranscription(cursor.getString(4));
            words.add(word);
            cursor.moveToNext();
        }

        cursor.close();

        return words;
    }

    /**
     * Finds primary words of the favorite whose own name or any translation's name contains text,
     * and returns each as one Word carrying the translations from its joined rows. sortFilter
     * narrows by error count: LEARN keeps counts under 6, LEARNED keeps 6 and above, ERRORS keeps
     * counts below -1, and any other filter keeps all. text is escaped through AppUtils.escapeSql
     * before it goes into both LIKE patterns.
     */
    public List searchWordsInFavorite(Favorite favorite, String text, SortSetting sortSetting, SortSetting sortFilter) {
        List words = new ArrayList();
        String condition = "";

        if (sortFilter.getOrder() == SortOrder.LEARN) {
            // 6 is the count that updateErrorCount and updateWordErrorsRecursive treat as learned.
            condition = "AND w.errorCount < 6 ";
        } else if (sortFilter.getOrder() == SortOrder.LEARNED) {
            condition = "AND w.errorCount >= 6 ";
        } else if (sortFilter.getOrder() == SortOrder.ERRORS) {
            // updateErrorCount turns -2 into -3, so a word reaches this filter after two misses
            // from 0: 0 becomes -1, then -3. A word at -1 is not included.
            condition = "AND w.errorCount < -1 ";
        }

        if (sortSetting.getOrder() == SortOrder.NAME_DOWN) {
            condition += "ORDER BY w.name DESC, w.id";
        } else if (sortSetting.getOrder() == SortOrder.NAME_UP) {
            condition += "ORDER BY w.name asc, w.id ";
        } else if (sortSetting.getOrder() == SortOrder.DATE_DOWN) {
            condition += "ORDER BY w.id DESC";
        } else if (sortSetting.getOrder() == SortOrder.DATE_UP) {
            condition += "ORDER BY w.id asc";
        } else if (sortSetting.getOrder() == SortOrder.LABEL) {
            // Bookmarks sort descending on the stored value, with id breaking ties so rows of one
            // word stay together.
            condition += "ORDER BY w.bookmark DESC, w.id";
        }

        // One row per word and translation pair; each order ends on the word's id where its key can
        // repeat, so the rows of a word arrive together.
        Cursor cursor = this.db.rawQuery("SELECT w.id, w.name, w.langId, w.errorCount, w.transcription, w.bookmark, t.id, t.name, t.langId, t.errorCount FROM word w join word_translation wt on w.id = wt.idWord join word t on t.id = wt.idTranslation WHERE w.favId =" + favorite.getId() + " AND w.isPrimary = 1 AND (w.name LIKE '%" + AppUtils.escapeSql(text) + "%' OR t.name LIKE '%" + AppUtils.escapeSql(text) + "%') " + condition, null);

        cursor.moveToFirst();

        int lastId = -1;
        Word currentWord = null;
        List<Word> translations = new ArrayList<>();

        // A change of w.id closes the previous word with its collected translations. Rows for ids
        // 7, 7, 9 produce word 7 with two translations on reaching 9; word 9 is added after the
        // loop.
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);

            if (lastId != id) {
                if (currentWord != null) {
                    currentWord.setTranslations(translations);
                    words.add(currentWord);
                }
                currentWord = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getString(5));
                currentWord.setErrorCount(cursor.getInt(3));
                currentWord.setTranscription(cursor.getString(4));
                translations = new ArrayList<>();
                lastId = id;
            }

            // The join filter works per row: if text matches only some translations and not the
            // word's own name, only those translation rows come back, so the word carries just
            // those translations.
            Word translation = new Word(cursor.getInt(6), cursor.getString(7), cursor.getInt(8), null);
            translation.setErrorCount(cursor.getInt(9));
            translations.add(translation);

            cursor.moveToNext();
        }

        // Adds the last word, which the loop never closes because no later id follows it.
        if (currentWord != null) {
            currentWord.setTranslations(translations);
            words.add(currentWord);
        }

        cursor.close();

        cursor.close();

        return words;
    }

    /**
     * Searches primary words across all favorites by word or translation name and returns each
     * word with its favorite and translations. The cap is 30 joined rows, not 30 words, so a word
     * with five translations uses five of the 30. The filters sit in the ON clause of the inner
     * favorite join, where they drop rows just as a WHERE clause would.
     */
    public List searchWords(String text) {
        List<Word> words = new ArrayList<>();
        text = AppUtils.escapeSql(text);

        String sql = "SELECT w.id, w.name, t.id, t.name, f.id, f.name, f.color, f.image FROM word w join word_translation wt on w.id = wt.idWord join word t on t.id = wt.idTranslation join favorite f on f.id = w.favId  AND w.isPrimary = 1 AND (w.name LIKE '%" + text + "%' OR t.name LIKE '%" + text + "%')  ORDER BY w.name asc, w.id LIMIT 30";
        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();

        int lastId = -1;
        Word word = null;
        Favorite favorite = null;
        List<Word> translations = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);

            if (lastId != id) {
                if (word != null) {
                    word.setFavorite(favorite);
                    word.setTranslations(translations);
                    words.add(word);
                }
                // Built only when the word id changes, since all rows of one word share its favId.
                favorite = new Favorite(cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
                word = new Word(cursor.getInt(0), cursor.getString(1));
                translations = new ArrayList<>();
                lastId = id;
            }

            // Translations from this search carry only id and name.
            Word translation = new Word(cursor.getInt(2), cursor.getString(3));
            translations.add(translation);

            cursor.moveToNext();
        }

        if (word != null) {
            word.setTranslations(translations);
            word.setFavorite(favorite);
            words.add(word);
        }

        cursor.close();

        return words;
    }

    /**
     * Returns the favorite with this id. When no row matches, it inserts a default first favorite
     * with its lessons and returns getLatestFavorite, which is normally the row just inserted,
     * since insertFavorite stamps it with the current time.
     */
    public Favorite getFavoriteById(int id) {
        Favorite favorite = null;
        Cursor cursor = db.rawQuery("SELECT id, name, color, image FROM favorite WHERE id=" + id, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            favorite = new Favorite(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            cursor.moveToNext();
        }

        cursor.close();


        if (favorite == null) {
            Favorite firstFavorite = new Favorite(context.getString(R.string.main_favorite_first), "#0a84bc", "ic_folder_special_white_36dp");
            insertFavorite(firstFavorite);

            return getLatestFavorite();
        }

        return favorite;
    }

    /**
     * Chooses a word of this favorite whose result for the exercise type holds an outstanding
     * error. markResultError stores the current time in isError, so ORDER BY isError DESC returns
     * the most recent miss first. Exam mode keeps only the language getOtherLangId derives from
     * the native language; otherwise the lesson language that Settings holds for this type applies
     * unless it is -1. excludeWord keeps the word just shown from being picked again.
     */
    public Word getErrorWord(ExerciseType type, int idFavorite, boolean isExamMode, int excludeWord) {
        String condition = "";

        if (isExamMode) {
            condition = " AND w.langId = " + AppUtils.getOtherLangId(Settings.getInstance(context).getNativeLangId());
        } else {
            int langIndex = Settings.getInstance(context).getEnabledLesson(type.toString());
            if (langIndex != -1) {
                condition = " AND w.langId = " + langIndex;
            }
        }

        Word word = null;
        Cursor cursor = this.db.rawQuery("SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, w.bookmark from word w join result r on w.id=r.idWord WHERE r.type = '" + type.toString() + "' AND r.idFavorite = " + idFavorite + condition + " AND r.isError>0 AND w.id<>" + excludeWord + " ORDER BY r.isError DESC LIMIT 1", null);

        // No outstanding error for this type and favorite, so a random word is served instead.
        if (cursor.getCount() == 0) {
            cursor.close();
            return getRandomWord(type, idFavorite, isExamMode, excludeWord);
        } else {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getString(6));
                // Loads translations with one more query; the result id is kept so that
                // markResultError and increaseResultCount update this exact result row.
                word.setTranslations(getTranslations(word));
                word.setResultId(cursor.getInt(3));
                word.setErrorCount(cursor.getInt(4));
                word.setTranscription(cursor.getString(5));
                cursor.moveToNext();
            }

            cursor.close();
        }


        return word;
    }

    /**
     * Returns the favorite with the newest date. On an empty table it inserts the default favorite
     * and calls itself again, and that second call finds the row just inserted.
     */
    public Favorite getLatestFavorite() {
        Favorite favorite = null;
        Cursor cursor = db.rawQuery("SELECT id, name, color, image FROM favorite ORDER BY date DESC Limit 1", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            favorite = new Favorite(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            cursor.moveToNext();
        }

        cursor.close();

        if (favorite == null) {
            Favorite firstFavorite = new Favorite(context.getString(R.string.main_favorite_first), "#0a84bc", "ic_folder_special_white_36dp");
            insertFavorite(firstFavorite);

            return getLatestFavorite();
        }

        return favorite;
    }

    /**
     * Picks a word whose result for this type is not flagged as an error, drawing evenly from the
     * five such rows with the lowest result count, so less practised words come up first. It first
     * skips learned words (errorCount 6 or more), then allows them, and finally hands off to
     * getRandomWord, which ignores the error flag. The language filter and excludeWord work as in
     * getErrorWord.
     */
    public Word getRandomCorrectWord(ExerciseType type, int idFavorite, boolean isExamMode, int excludeWord) {
        String condition = "";

        if (isExamMode) {
            condition = " AND w.langId = " + AppUtils.getOtherLangId(Settings.getInstance(context).getNativeLangId());
        } else {
            int langIndex = Settings.getInstance(context).getEnabledLesson(type.toString());
            if (langIndex != -1) {
                condition = " AND w.langId = " + langIndex;
            }
        }

        Word word = null;
        Cursor cursor = this.db.rawQuery("SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, w.bookmark from word w join result r on w.id=r.idWord WHERE r.type = '" + type.toString() + "' AND r.idFavorite = " + idFavorite + condition + " AND r.isError=0 AND w.errorCount<6 AND w.id<>" + excludeWord + " ORDER BY r.count LIMIT 5", null);

        // no unlearned words left, so allow already learned ones
        if (cursor.getCount() == 0) {
            cursor.close();
            cursor = this.db.rawQuery("SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, w.bookmark from word w join result r on w.id=r.idWord WHERE r.type = '" + type.toString() + "' AND r.idFavorite = " + idFavorite + condition + " AND r.isError=0 AND w.id<>" + excludeWord + " ORDER BY r.count LIMIT 5", null);
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return getRandomWord(type, idFavorite, isExamMode, excludeWord);
        } else {
            Random random = new Random();
            // Chooses one of the up to five rows evenly; with 3 rows, randomIndex is 0, 1 or 2.
            int randomIndex = random.nextInt(cursor.getCount());

            // Walks to the chosen row; only that row builds a Word and runs its translation query.
            int i = 0;
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                if (randomIndex == i) {
                    word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                            cursor.getString(6));
                    word.setTranslations(getTranslations(word));
                    word.setResultId(cursor.getInt(3));
                    word.setErrorCount(cursor.getInt(4));
                    word.setTranscription(cursor.getString(5));
                }

                cursor.moveToNext();
                i++;
            }

            cursor.close();
        }

        return word;
    }

    /**
     * Returns one random word of the favorite that has a result row for this type, preferring
     * words with errorCount under 6 and then taking any. If the second query also finds nothing,
     * for example when the favorite's only word in the filtered language is excludeWord, the loop
     * never runs and null is returned.
     */
    public Word getRandomWord(ExerciseType type, int idFavorite, boolean isExamMode, int excludeWord) {
        String condition = "";

        if (isExamMode) {
            condition = " AND w.langId = " + AppUtils.getOtherLangId(Settings.getInstance(context).getNativeLangId());
        } else {
            int langIndex = Settings.getInstance(context).getEnabledLesson(type.toString());
            if (langIndex != -1) {
                condition = " AND w.langId = " + langIndex;
            }
        }

        Word word = null;
        Cursor cursor = this.db.rawQuery("SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, w.bookmark from word w join result r on w.id=r.idWord WHERE r.type = '" + type.toString() + "' AND w.errorCount<6 AND r.idFavorite = " + idFavorite + condition + " AND w.id<>" + excludeWord + " ORDER BY RANDOM() LIMIT 1", null);

        if (cursor.getCount() == 0) {
            cursor.close();
            cursor = this.db.rawQuery("SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, w.bookmark from word w join result r on w.id=r.idWord WHERE r.type = '" + type.toString() + "' AND r.idFavorite = " + idFavorite + condition + " AND w.id<>" + excludeWord + " ORDER BY RANDOM() LIMIT 1", null);
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getString(6));
            word.setTranslations(getTranslations(word));
            word.setResultId(cursor.getInt(3));
            word.setErrorCount(cursor.getInt(4));
            word.setTranscription(cursor.getString(5));
            cursor.moveToNext();
        }

        cursor.close();

        return word;
    }

    /**
     * Builds four multiple-choice options for word: one of its translations in a random slot plus
     * three distractors from the language getOtherLangId maps from the word's language. Up to 25
     * candidates come from the same favorite, and a shortfall is requested from
     * WordDao.getWordsByLanguage; for example, 18 found here asks for 7 more. If the combined list
     * still has 20 or fewer entries, it is returned whole instead of four options.
     */
    public List getChoiceWords(Word word, int favoriteId) {
        List<Word> words = new ArrayList<>();
        // Candidates are words in the language that getOtherLangId maps from the word's language,
        // from the same favorite; at most 25 are taken.
        String sql = "SELECT id, name, langId, bookmark from word where langId = " + AppUtils.getOtherLangId(word.getLangId()) + " AND favId=" + favoriteId + " ORDER BY RANDOM() LIMIT 25";
        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            words.add(new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            cursor.moveToNext();
        }

        cursor.close();

        if (words.size() < 25) {
            words.addAll(WordDao.getInstance(context).getWordsByLanguage(AppUtils.getOtherLangId(word.getLangId()), 25 - words.size()));
        }

        if (words.size() > 20) {
            List randomWords = new ArrayList();
            int pass = 0;
            Random rnd = new Random();
            // correctAnswer is the pass, 0 to 3, on which the correct translation is added; when
            // no pass is skipped as a duplicate, that pass is also its position in the returned
            // list.
            int correctAnswer = rnd.nextInt(4);

            while (true) {
                if (pass == correctAnswer) {
                    // word must carry its translations, as the pickers load them; with an empty
                    // list index is -1, and nextInt(-1) throws IllegalArgumentException. With one
                    // translation index stays 0 and that translation is used.
                    int index = word.getTranslations().size() - 1;

                    if (index != 0) {
                        index = rnd.nextInt(index);
                    }

                    randomWords.add(word.getTranslations().get(index));
                } else {
                    Word randomWord = words.get(rnd.nextInt(words.size() - 1));
                    boolean wordExists = false;

                    // A candidate is dropped when hasName matches it against an option already
                    // chosen, or when hasTranslation finds it among word's translations, so a
                    // distractor does not repeat an option or duplicate a correct answer.
                    for (Object option : randomWords) {
                        Word w = (Word) option;

                        if (w.hasName(randomWord.getText())) {
                            wordExists = true;
                        }
                    }

                    if (word.hasTranslation(randomWord.getText())) {
                        wordExists = true;
                    }

                    if (!wordExists) {
                        randomWords.add(randomWord);
                    }
                }

                // Loops until exactly four options are gathered. A pass that finds a duplicate
                // adds nothing but still advances pass, so if that happens before the correct pass,
                // the correct answer comes later or not at all.
                if (randomWords.size() == 4) {
                    break;
                }
                pass++;
            }

            return randomWords;
        } else {
            return words;
        }
    }

    /**
     * Returns the word with its transcription and translations, which come from getTranslations
     * and therefore use the reverse links when there are no forward ones; returns null when no row
     * has this id.
     */
    public Word getWordById(int wordId) {
        Word word = null;
        Cursor cursor = db.rawQuery("SELECT id, name, langId, transcription, bookmark from word where id = " + wordId, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(4));
            word.setTranscription(cursor.getString(3));
            word.setTranslations(getTranslations(word));
            cursor.moveToNext();
        }

        cursor.close();

        return word;
    }

    /**
     * Looks up a word by its lowercased name and returns a Word built from only its id and favId.
     * Without ORDER BY, the query does not fix which match LIMIT 1 keeps when several favorites
     * hold the same name.
     */
    public Word getWordByName(String name) {
        Word word = null;
        Cursor cursor = db.rawQuery("SELECT id, favId FROM word WHERE name ='" + AppUtils.escapeSql(name.toLowerCase()) + "' LIMIT 1", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            word = new Word(cursor.getInt(0), cursor.getInt(1));
            cursor.moveToNext();
        }

        cursor.close();

        return word;
    }

    /**
     * Counts only primary words, so translation rows do not add to a favorite's size; count()
     * always yields one row, so the 0 start value is only a default.
     */
    public int countPrimaryWords(int idFavorite) {
        Cursor cursor = this.db.rawQuery("SELECT count(id) FROM word where favId =" + idFavorite + " AND isPrimary = 1", null);
        cursor.moveToFirst();

        int countWords = 0;

        while (!cursor.isAfterLast()) {
            countWords = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();

        return countWords;
    }

    /**
     * Builds options the same way as getChoiceWords, but the correct option is currentWord itself
     * and the distractors come from its own language. A candidate whose text equals currentWord's
     * text is also skipped, so the correct answer appears only once.
     */
    public List getChoiceWordsSameLanguage(Word currentWord, int idFavorite) {
        List<Word> words = new ArrayList<>();
        String sql = "SELECT id, name, langId, bookmark from word where langId = " + currentWord.getLangId() + " AND favId=" + idFavorite + "  ORDER BY RANDOM() LIMIT 25";
        Cursor cursor = this.db.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            words.add(new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            cursor.moveToNext();
        }

        cursor.close();

        if (words.size() < 25) {
            words.addAll(WordDao.getInstance(context).getWordsByLanguage(currentWord.getLangId(), 25 - words.size()));
        }

        if (words.size() > 20) {
            List randomWords = new ArrayList();
            int pass = 0;
            Random rnd = new Random();
            int correctAnswer = rnd.nextInt(4);

            while (true) {
                if (pass == correctAnswer) {
                    randomWords.add(currentWord);
                } else {
                    Word word = words.get(rnd.nextInt(words.size() - 1));
                    boolean wordExists = false;

                    for (Object option : randomWords) {
                        Word w = (Word) option;

                        if (w.hasName(word.getText())) {
                            wordExists = true;
                        }
                    }

                    if (!wordExists && !word.getText().equals(currentWord.getText())) {
                        randomWords.add(word);
                    }
                }

                if (randomWords.size() == 4) {
                    break;
                }
                pass++;
            }

            return randomWords;
        } else {
            return words;
        }
    }

    /**
     * Returns whether the favorite holds at least two primary words. With fewer, it shows a
     * non-cancelable dialog on the stored Context and returns false at once, without waiting for
     * the user. colorRes goes to Color.parseColor when the dialog shows, and an unparseable string
     * throws IllegalArgumentException at that point.
     */
    public boolean confirmEnoughWords(int favoriteId, final String colorRes) {
        int numberOfWords = 0;

        Cursor cursor = this.db.rawQuery("SELECT count(id) from word where favId = " + favoriteId + " AND isPrimary = 1", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            numberOfWords = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();

        if (numberOfWords < 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(this.context.getString(R.string.error_not_enough_words));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // getButton returns the button only once the dialog's views exist after show, so the
            // color is set in the OnShowListener.
            final AlertDialog dialog = builder.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button closeButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    closeButton.setTextColor(Color.parseColor(colorRes));
                }
            });

            dialog.show();

            return false;
        }

        return true;
    }

    /**
     * Counts every word in the favorite, primary and translation alike. When isAllLanguages is
     * false, language 0 is used if enabled, otherwise language 1 if enabled, otherwise all words.
     * Below two it shows an error dialog with a message and returns false.
     */
    public boolean confirmEnoughWordsForMode(int favoriteId, final String colorRes) {
        int numberOfWords = 0;
        String sql;

        if (AppUtils.isAllLanguages()) {
            sql = "SELECT count(*) from word where favId = " + favoriteId;
        } else if (AppUtils.isLanguageEnabled(0)) {
            sql = "SELECT count(*) from word where favId = " + favoriteId + " AND langId = 0";
        } else if (AppUtils.isLanguageEnabled(1)) {
            sql = "SELECT count(*) from word where favId = " + favoriteId + " AND langId = 1";
        } else {
            sql = "SELECT count(*) from word where favId = " + favoriteId;
        }

        Cursor cursor = this.db.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            numberOfWords = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();

        if (numberOfWords < 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(R.string.error_not_enough_short);
            builder.setMessage(this.context.getString(R.string.error_not_enough));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            final AlertDialog dialog = builder.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button closeButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    closeButton.setTextColor(Color.parseColor(colorRes));
                }
            });

            dialog.show();

            return false;
        }

        return true;
    }

    /*
        helpers and sub method
     */

    private List loadReverseTranslations(Word word) {
        // Reverse lookup for getTranslations: returns the words that list this word as their
        // idTranslation, the case for a word stored as someone's translation.
        List translations = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT id, name, langId, bookmark FROM word WHERE id IN (SELECT idWord FROM word_translation WHERE idTranslation =" + word.getId() + " )", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            translations.add(new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            cursor.moveToNext();
        }

        cursor.close();

        return translations;
    }


    /**
     * Sets the error count to 6 (learned) when increase is true or to 0 when it is false, writes
     * it, and repeats for each Word in the in-memory translation list. It recurses only as deep as
     * those lists go, not as the table links go. When increase is true, a toast is shown for each
     * word in the chain whose translation list is non-null.
     */
    public void updateWordErrorsRecursive(Word word, boolean increase) {
        if (increase) {
            word.setErrorCount(6);
        } else {
            word.setErrorCount(0);
        }

        ContentValues cv = new ContentValues();
        cv.put("errorCount", word.getErrorCount());
        db.update("word", cv, "id =" + word.getId(), null);

        if (word.getTranslations() != null) {
            for (Word t : word.getTranslations()) {
                updateWordErrorsRecursive(t, increase);
            }

            if (increase) {
                AppUtils.getInstance(context).showToast(context.getString(R.string.message_correct_all_translations));
            }
        }
    }

    /**
     * Raises the count by one on success or lowers it by one on failure, and a drop from -1 lands
     * on -3, so this method never stores -2. For example, 5 plus a correct answer gives 6, which
     * goes to updateWordErrorsRecursive and marks the word and its translations learned, while 7
     * plus a correct answer simply stores 7. The stored value is taken from the Word object, not
     * read back from the table.
     */
    private void updateErrorCount(Word word, boolean increase) {
        if (increase) {
            word.setErrorCount(word.getErrorCount() + 1);
        } else {
            int decreased = word.getErrorCount() - 1;

            if (decreased == -2) {
                word.setErrorCount(-3);
            } else {
                word.setErrorCount(decreased);
            }
        }

        // an error count of 6 marks the word and its translations as learned
        if (word.getErrorCount() == 6 && increase) {
            updateWordErrorsRecursive(word, true);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("errorCount", word.getErrorCount());
            db.update("word", cv, "id =" + word.getId(), null);
        }
    }

    /**
     * Returns null when no history row has this wordId; if several do, the last row read wins.
     */
    private History getHistoryByWordId(int wordId) {
        History history = null;
        Cursor cursor = this.db.rawQuery("SELECT id, name, wordId, langId, count from history where wordId = " + wordId, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            history = new History(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                    cursor.getInt(4));
            cursor.moveToNext();
        }

        cursor.close();

        return history;
    }

    /**
     * Increments from the count held in the History object and stamps date with the current time,
     * so DATE_DOWN in searchHistory lists recent lookups first.
     */
    private void updateHistoryCount(History history) {
        ContentValues cv = new ContentValues();
        cv.put("count", history.getCount() + 1);
        cv.put("date", System.currentTimeMillis());
        this.db.update("history", cv, "id =" + history.getId(), null);
    }

    /**
     * Stores the type by its enum name so that getLessons can read it back with valueOf; isLearn
     * is written as 1 or 0.
     */
    private void insertLesson(Lesson lesson) {
        ContentValues cv = new ContentValues();
        cv.put("type", lesson.getType().toString());
        cv.put("isLearn", lesson.isLearn() ? 1 : 0);
        cv.put("favoriteId", lesson.getFavoriteId());
        db.insert("lesson", null, cv);
    }

    /**
     * Links in one direction only, with firstWordId as idWord and secondWordId as idTranslation;
     * getTranslations follows it forward and loadReverseTranslations backward.
     */
    private void insertWordTranslation(int firstWordId, int secondWordId) {
        ContentValues cv = new ContentValues();
        cv.put("idWord", firstWordId);
        cv.put("idTranslation", secondWordId);
        db.insert("word_translation", null, cv);
    }

    /**
     * Writes one result row per ExerciseType constant, so a new word can be picked by every
     * exercise type; only word, favorite and type are set here.
     */
    private void insertResults(int wordId, int favoriteId) {
        for (ExerciseType type : ExerciseType.values()) {
            ContentValues cv = new ContentValues();
            cv.put("idWord", wordId);
            cv.put("idFavorite", favoriteId);
            cv.put("type", type.toString());
            this.db.insert("result", null, cv);

            Log.i("MyLog", cv.toString());
        }
    }

    /**
     * Inserts the word into favorite idFavorite and returns its new row id narrowed to int;
     * SQLiteDatabase.insert returns -1 when the row is not written. The bookmark column takes
     * getColor, and any attached AudioClip is also passed to AudioCache.
     */
    private int insertWord(Word word, int idFavorite) {
        ContentValues wordCv = new ContentValues();
        wordCv.put("name", word.getText());
        wordCv.put("langId", word.getLangId());
        wordCv.put("isPrimary", word.isPrimary());
        wordCv.put("favId", idFavorite);
        wordCv.put("transcription", word.getTranscription());
        wordCv.put("bookmark", word.getColor());

        if (word.hasAudio()) {
            AudioClip audioClip = word.getAudio();
            AudioCache.getInstance(context).addNewAudio(audioClip);
        }

        return (int) this.db.insert("word", null, wordCv);
    }

    private void deleteLessonsByFavorite(int idFavorite) {
        this.db.execSQL("DELETE FROM lesson where favoriteId =" + idFavorite);
    }

    private void deleteResultsByFavorite(int idFavorite) {
        this.db.execSQL("DELETE FROM result where idFavorite =" + idFavorite);
    }

    private void deleteResultsByWord(int idWord) {
        this.db.execSQL("DELETE FROM result where idWord =" + idWord);
    }

    private void deleteWordsByFavorite(int idFavorite) {
        this.db.execSQL("DELETE FROM word where favId =" + idFavorite);
    }

    /**
     * Must run before deleteWordsByFavorite, because it finds the links through the favorite's
     * word rows; deleteFavorite keeps that order.
     */
    private void deleteTranslationsByFavorite(int idFavorite) {
        this.db.execSQL("DELETE FROM word_translation where idWord IN(SELECT id from word where favId =" + idFavorite + ")");
    }

    /**
     * Deletes the translation word rows first and the links second, because the first statement
     * finds the translations through word_translation rows that the second statement removes.
     */
    private void deleteTranslationsOfWord(int idWord) {
        this.db.execSQL("DELETE FROM word where id IN( SELECT idTranslation from word_translation where idWord =" + idWord + " )");
        this.db.execSQL("DELETE FROM word_translation where idWord =" + idWord);
    }

    /*
        update data
     */
    public void reset() {
        // Replaces the shared instance with a new one that opens its own handle; callers that kept
        // the old reference go on using the old db, while getInstance returns the new one.
        instance = new WordDatabase(context);
    }

    /**
     * Refreshing the date makes this favorite the one getLatestFavorite returns.
     */
    public void updateFavoriteDate(Favorite favorite) {
        ContentValues cv = new ContentValues();
        cv.put("date", System.currentTimeMillis());
        this.db.update("favorite", cv, "id =" + favorite.getId(), null);
    }

    /**
     * Also refreshes date, so an edited favorite becomes the latest as well.
     */
    public void updateFavorite(Favorite favorite) {
        ContentValues cv = new ContentValues();
        cv.put("name", favorite.getName());
        cv.put("color", favorite.getColor());
        cv.put("image", favorite.getImage());
        cv.put("date", System.currentTimeMillis());
        this.db.update("favorite", cv, "id =" + favorite.getId(), null);
    }

    public void updateLessonLearned(Lesson lesson) {
        // Only the learned flag of the lesson with this id changes; String.format inserts 1 or 0
        // inside quotes.
        this.db.execSQL(String.format("UPDATE lesson set isLearn='%s' where id = %d", lesson.isLearn() ? 1 : 0, lesson.getId()));
    }

    /**
     * Inserts the favorite stamped with the current time and then creates nine lessons for it, one
     * for each type listed, all keyed to the new row id. getLessons later hides the ones that
     * isModeAvailable rejects.
     */
    public void insertFavorite(Favorite favorite) {
        ContentValues cv = new ContentValues();
        cv.put("name", favorite.getName());
        cv.put("color", favorite.getColor());
        cv.put("image", favorite.getImage());
        cv.put("date", System.currentTimeMillis());
        int newId = (int) this.db.insert("favorite", null, cv);

        insertLesson(new Lesson(true, ExerciseType.WORD_CHOOSE_TRANS, newId));
        insertLesson(new Lesson(true, ExerciseType.LISTEN, newId));
        insertLesson(new Lesson(true, ExerciseType.WORD_WRITE_TRANS, newId));
        insertLesson(new Lesson(true, ExerciseType.LISTEN_CHOOSE, newId));
        insertLesson(new Lesson(true, ExerciseType.LISTEN_WRITE, newId));
        insertLesson(new Lesson(true, ExerciseType.WORD_WRITE, newId));
        insertLesson(new Lesson(true, ExerciseType.LISTEN_CHOOSE_TRANS, newId));
        insertLesson(new Lesson(true, ExerciseType.LISTEN_WRITE_TRANS, newId));
        insertLesson(new Lesson(true, ExerciseType.LISTEN_REPEAT, newId));
    }

    /**
     * Records a correct answer: adds correctAttempts to the result's count, which
     * getRandomCorrectWord sorts on, clears isError so getErrorWord stops choosing it, and raises
     * the word's error count by one. word must carry a result id set by one of the picker methods.
     */
    public void increaseResultCount(Word word, int correctAttempts) {
        this.db.execSQL("UPDATE result set count = count +" + correctAttempts + " WHERE id =" + word.getResultId());
        this.db.execSQL("UPDATE result set isError = '0' WHERE id =" + word.getResultId());
        this.updateErrorCount(word, true);
    }

    public void saveHistory(WordEntry wordEntry) {
        History history = getHistoryByWordId(wordEntry.getWordId());

        if (history == null) {
            ContentValues cv = new ContentValues();
            cv.put("name", wordEntry.getName());
            cv.put("wordId", wordEntry.getWordId());
            cv.put("langId", wordEntry.getLangId());
            cv.put("count", 1);
            cv.put("date", System.currentTimeMillis());
            this.db.insert("history", null, cv);
        } else {
            updateHistoryCount(history);
        }
    }

    /**
     * Stores the current time in isError, which makes the flag positive and lets getErrorWord put
     * the latest miss first, then lowers the word's error count through updateErrorCount.
     */
    public void markResultError(Word word) {
        ContentValues resultCv = new ContentValues();
        resultCv.put("isError", System.currentTimeMillis());
        this.db.update("result", resultCv, "id =" + word.getResultId(), null);
        this.updateErrorCount(word, false);
    }

    public void updateWordBookmark(Word word) {
        ContentValues wordCv = new ContentValues();
        wordCv.put("bookmark", word.getColor());
        this.db.update("word", wordCv, "id =" + word.getId(), null);
    }

    /**
     * Inserts each pair inside one transaction: the first word is marked primary, the second is
     * linked as its translation, and each gets a full set of result rows. synchronized keeps two
     * calls on this instance from interleaving their transactions through this method.
     */
    public synchronized void insertWordsWithTranslations(List<WordPair> pairs, Favorite favorite) {
        this.db.beginTransaction();

        try {
            for (WordPair pair : pairs) {
                pair.getFirst().setPrimary(true);
                int firstId = insertWord(pair.getFirst(), favorite.getId());
                insertResults(firstId, favorite.getId());
                int secondId = insertWord(pair.getSecond(), favorite.getId());
                insertWordTranslation(firstId, secondId);
                insertResults(secondId, favorite.getId());
            }

        } finally {
            this.db.setTransactionSuccessful();
            this.db.endTransaction();
        }
    }

    /**
     * Moves each word and its result rows to newFavorite, then uses word_translation to move its
     * translation words and their result rows as well, so moving a primary word brings its
     * translations along. All updates run in one transaction.
     */
    public void moveWordsToFavorite(List<Word> words, Favorite newFavorite) {
        this.db.beginTransaction();

        try {

            for (Word word : words) {
                ContentValues wordCv = new ContentValues();
                wordCv.put("favId", newFavorite.getId());
                this.db.update("word", wordCv, "id =" + word.getId(), null);

                ContentValues resultsCv = new ContentValues();
                resultsCv.put("idFavorite", newFavorite.getId());
                this.db.update("result", resultsCv, "idWord =" + word.getId(), null);

                this.db.execSQL("UPDATE result set idFavorite=" + newFavorite.getId() + " WHERE idWord IN(SELECT idTranslation from word_translation WHERE idWord=" + word.getId() + ")");
                this.db.execSQL("UPDATE word set favId=" + newFavorite.getId() + " WHERE id IN(SELECT idTranslation from word_translation WHERE idWord=" + word.getId() + ")");
            }

        } finally {
            this.db.setTransactionSuccessful();
            this.db.endTransaction();
        }
    }

    /**
     * Changes name and transcription only; language, bookmark, favorite and translation links stay
     * as they are.
     */
    public void updateWord(Word word) {
        ContentValues cv = new ContentValues();
        cv.put("name", word.getText());
        cv.put("transcription", word.getTranscription());
        this.db.update("word", cv, "id =" + word.getId(), null);
    }


    /**
     * Adds one translation word under an existing original, which becomes idWord in the link; the
     * new row's isPrimary is whatever the translation Word holds.
     */
    public void insertWordWithTranslation(Word translation, int originalId, int favoriteId) {
        int translationId = insertWord(translation, favoriteId);
        insertWordTranslation(originalId, translationId);
        insertResults(translationId, favoriteId);
    }


    /**
     * Runs on a new thread and returns at once, so synchronized covers only starting the thread,
     * not the inserts. Each later item is a Word stored as a translation of the original only if
     * it is selected. The original and its results are written before the transaction begins, so
     * they are stored even when no translation is selected. setPrimary is not called here, so the
     * original's isPrimary is whatever the Word already holds.
     */
    @SuppressWarnings("unchecked")
    public synchronized void insertWordsInBackground(final List items) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // the first item carries the favorite and the original word, the rest are its translations
                WordItem wordItem = (WordItem) items.get(0);
                Favorite favorite = wordItem.getFavorite();
                Word firstOriginal = wordItem.getWord();
                int firstId = insertWord(firstOriginal, favorite.getId());
                insertResults(firstId, favorite.getId());

                db.beginTransaction();
                try {
                    for (int i = 1; i < items.size(); i++) {
                        Word word = (Word) items.get(i);
                        if (word.isSelected()) {
                            int translationId = insertWord(word, favorite.getId());
                            insertWordTranslation(firstId, translationId);
                            insertResults(translationId, favorite.getId());
                        }
                    }

                } finally {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            }
        }).start();
    }

    /**
     * Runs on a new thread and returns at once; synchronized covers only starting the thread. Each
     * item is a Word that is marked primary, inserted with its result rows, and followed by each
     * of its translations linked and inserted, with one transaction per original word.
     */
    @SuppressWarnings("unchecked")
    public synchronized void insertWordsWithTranslationsInBackground(final List items, final Favorite favorite) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Object item : items) {
                    Word original = (Word) item;

                    try {
                        db.beginTransaction();
                        original.setPrimary(true);
                        int originalId = insertWord(original, favorite.getId());
                        insertResults(originalId, favorite.getId());

                        List translations = original.getTranslations();

                        for (Object obj : translations) {
                            Word translation = (Word) obj;

                            int translationId = insertWord(translation, favorite.getId());
                            insertWordTranslation(originalId, translationId);
                            insertResults(translationId, favorite.getId());
                        }

                    } finally {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                }
            }
        }).start();
    }

    /**
     * Deletes every row whose id is above -1, which covers every row with a non-negative id.
     */
    public void clearHistory() {
        this.db.delete("history", "id >-1", null);
    }

    /**
     * Removes the favorite, then its lessons, results, translation links and words. The links go
     * before the words because deleteTranslationsByFavorite finds them through the favorite's word
     * rows.
     */
    public void deleteFavorite(int idFavorite) {
        db.delete("favorite", "id = " + idFavorite, null);
        deleteLessonsByFavorite(idFavorite);
        deleteResultsByFavorite(idFavorite);
        deleteTranslationsByFavorite(idFavorite);
        deleteWordsByFavorite(idFavorite);
    }

    public void deleteHistory(List<History> histories) {
        for (History history : histories) {
            this.db.delete("history", "id = " + history.getId(), null);
        }
    }

    /**
     * Deletes the word row, then its translation words and their links through
     * deleteTranslationsOfWord, then this word's result rows.
     */
    public void deleteWord(Word word) {
        this.db.delete("word", "id = " + word.getId(), null);
        deleteTranslationsOfWord(word.getId());
        deleteResultsByWord(word.getId());
    }


    /**
     * Deletes each word in turn outside any transaction, so each statement commits on its own.
     */
    public void deleteWords(List<Word> words) {
        for (Word word : words) {
            deleteWord(word);
        }
    }

    public void close() {
        // Closes the handle held by this instance; the singleton stays in place, so getInstance
        // keeps returning an object with a closed database until reset() builds a new one.
        db.close();
    }
}
