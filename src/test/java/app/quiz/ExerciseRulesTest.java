/*
 * Robolectric tests for quiz rules: the order of words after a missed answer, hint letters,
 * switching an exercise on per language, and the speech player's queue.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import database.WordDatabase;
import dordelin.alldict.com.base.TestSupport;
import model.AudioClip;
import model.Favorite;
import model.Lesson.ExerciseType;
import model.Word;

@RunWith(RobolectricTestRunner.class)
public class ExerciseRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; each test then gets WordDatabase, Settings or SpeechPlayer
        // through getInstance.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void missedWordComesFirstButNotRightAfterItWasShownOrMissed() {
        WordDatabase db = WordDatabase.getInstance(app);
        Favorite favorite = TestSupport.newList("Home", "apple", "Apfel", "house", "Haus", "tree", "Baum");
        // exam mode: only the three words of language 0
        ExerciseTypes session = new ExerciseTypes(app, ExerciseType.LISTEN_WRITE, favorite.getId(), true);
        Word missed = session.nextWord();
        // The missed word must not come back as the second or third word, even after the second is
        // skipped, and must be the fourth.
        db.markResultError(missed);
        Word second = session.nextWord();
        assertNotEquals(missed.getId(), second.getId());
        session.skipWord();
        Word third = session.nextWord();
        assertNotEquals(missed.getId(), third.getId());
        assertNotEquals(second.getId(), third.getId());
        assertEquals(missed.getId(), session.nextWord().getId());
    }

    @Test
    public void hintKeepsTheRightPrefixAndAddsOneLetter() {
        // "h" is the right prefix of "hx", so it is kept and one letter is added, giving "ho";
        // "HOUSE" differs only in case, and the result is the full word in its own spelling.
        assertEquals("ho", HintUtils.revealNextLetter("hx", "house"));
        assertEquals("house", HintUtils.revealNextLetter("HOUSE", "house"));
    }

    @Test
    public void toggleLessonKeepsOneLanguageOn() {
        Settings settings = Settings.getInstance(app);
        // The expected values after toggling language 0, then 1, then 1 again are 1, 0 and -1.
        settings.toggleLesson(0, "WORD_CHOOSE_TRANS");
        assertEquals(1, settings.getEnabledLesson("WORD_CHOOSE_TRANS"));
        settings.toggleLesson(1, "WORD_CHOOSE_TRANS");
        assertEquals(0, settings.getEnabledLesson("WORD_CHOOSE_TRANS"));
        settings.toggleLesson(1, "WORD_CHOOSE_TRANS");
        assertEquals(-1, settings.getEnabledLesson("WORD_CHOOSE_TRANS"));
    }

    @Test
    public void queuedRecordingPlaysWhenTheWordCompletesAndStopClearsTheQueue() {
        // Every data source gets a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SpeechPlayer player = SpeechPlayer.getInstance(app);
        player.enqueue(new AudioClip("", "", new byte[]{1, 2, 3}));
        player.onCompletion(null);
        assertTrue(player.isPlaying());
        player.enqueue(new AudioClip("", "", new byte[]{4}));
        // After stopPlayback, a completion callback must not start the clip queued before the
        // stop.
        player.stopPlayback();
        player.onCompletion(null);
        assertFalse(player.isPlaying());
    }
}
