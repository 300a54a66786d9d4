package dordelin.alldict.com.base;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import database.WordDatabase;
import model.Favorite;
import model.Word;
import model.WordPair;

/** Robolectric gives every test a new application and data folder: forget the app's singletons. */
public final class TestSupport {

    /**
     * Every class named here must have a static field called "instance", or resetSingletons throws
     * NoSuchFieldException. A new singleton needs its name added here, or it keeps the previous
     * test's application.
     */
    private static final String[] SINGLETONS = {"database.WordDatabase", "database.WordDao",
            "database.AudioCache", "app.quiz.Settings", "app.quiz.SpeechPlayer", "app.quiz.AppUtils",
            "app.quiz.WordCursor", "backup.BackupHelper"};

    private TestSupport() {
    }

    /**
     * Call before anything in the test gets an instance. Nulling the fields makes the next
     * getInstance build against this test's application.
     */
    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A new list of the user's with the given pairs of words: language 0, then its translation in 1. */
    public static Favorite newList(String name, String... pairs) {
        WordDatabase db = WordDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.insertFavorite(new Favorite(name, "#388e3c", "ic_star_white_36dp"));
        Favorite favorite = db.getLatestFavorite();
        List<WordPair> words = new ArrayList<>();
        // Reads the texts two at a time, so an odd count throws ArrayIndexOutOfBoundsException. No
        // texts gives an empty list.
        for (int i = 0; i < pairs.length; i += 2) {
            words.add(new WordPair(new Word(pairs[i], 0), new Word(pairs[i + 1], 1)));
        }
        db.insertWordsWithTranslations(words, favorite);
        return favorite;
    }

    /** Starts the stub server of stubs/ on a free port and points the setting key at it. */
    public static HttpServer startStubServer(String key) throws Exception {
        // Port 0 lets the system choose a free port, and the real one is read back for the URL.
        HttpServer server = stubserver.StubServer.start(0, Paths.get("stubs/server/data.txt"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        return server;
    }
}
