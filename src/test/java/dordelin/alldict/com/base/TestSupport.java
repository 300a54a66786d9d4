package dordelin.alldict.com.base;

import java.lang.reflect.Field;

/** Robolectric gives every test a new application and data folder: forget the app's singletons. */
public final class TestSupport {

    private static final String[] SINGLETONS = {"database.WordDatabase", "database.WordDao",
            "database.AudioCache", "app.quiz.Settings", "app.quiz.SpeechPlayer", "app.quiz.AppUtils",
            "app.quiz.WordCursor", "backup.BackupHelper"};

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
