/*
 * Exercises the learning screen for several exercise types. Each test starts it with an intent for
 * a word list that TestSupport builds from three word pairs. The helpers read the word currently
 * asked by reflection on the exercise fragment, read a word's stored error count as its level, and
 * tap cards or type answers. The tests check that a right answer raises the level by one, and that
 * a wrong one makes the word the database's error word for that type. Typed answers are graded
 * ignoring surrounding spaces and case. Hints, the microphone permission request, stopping a
 * recording and random practice are covered too.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import app.learn.WordChooseFragment;
import database.WordDatabase;
import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;
import model.Favorite;
import model.Lesson.ExerciseType;
import model.SortSetting;
import model.Word;

@RunWith(RobolectricTestRunner.class)
public class LearnActivityTest {
    private Application app;
    private WordDatabase db;
    private Favorite favorite;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        db = WordDatabase.getInstance(app);
        favorite = TestSupport.newList("Home", "apple", "Apfel", "house", "Haus", "tree", "Baum");
    }

    private ActivityController<LearnActivity> start(String type) {
        // The intent carries the list's id, name, colour and image plus the exercise type name.
        // setup() runs create, start and resume, so the first exercise fragment is attached when
        // this returns.
        Intent intent = new Intent(app, LearnActivity.class).putExtra("id", favorite.getId()).putExtra("name", favorite.getName())
                .putExtra("color", favorite.getColor()).putExtra("image", favorite.getImage()).putExtra("type", type);
        return Robolectric.buildActivity(LearnActivity.class, intent).setup();
    }

    private static Fragment fragment(LearnActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.learn_container);
    }

    /** The word the exercise shows now. */
    private static Word current(LearnActivity activity) throws Exception {
        // The exercise fragments keep the asked word in a private field named either "word" or
        // "currentWord". The first name is tried, then the second; if neither exists,
        // NoSuchFieldException reaches the test.
        Fragment f = fragment(activity);
        Field field;
        try {
            field = f.getClass().getDeclaredField("word");
        } catch (NoSuchFieldException e) {
            field = f.getClass().getDeclaredField("currentWord");
        }
        field.setAccessible(true);
        return (Word) field.get(f);
    }

    /**
     * The list's words are scanned for the id and its error count is returned. The tests expect
     * this count to rise by one on a right answer. An id missing from the list fails the test.
     */
    private int level(int wordId) {
        for (Object o : db.getWordsInFavorite(favorite, new SortSetting("", SortSetting.SortOrder.DATE_UP, true, false))) {
            if (((Word) o).getId() == wordId) return ((Word) o).getErrorCount();
        }
        throw new AssertionError("no word " + wordId);
    }

    /**
     * Asks the database which word of this list the given exercise type would repeat as a mistake.
     * The tests compare it with the word just answered wrongly.
     */
    private int errorWord(String type) {
        return db.getErrorWord(ExerciseType.valueOf(type), favorite.getId(), false, -1).getId();
    }

    /** Taps the first card whose text answers the current word (right) or does not (wrong). */
    private void tap(LearnActivity activity, int[] cards, boolean right) throws Exception {
        // A card is read through its first child TextView. With right true, the first card
        // matching the word or a translation is tapped; with right false, the first card matching
        // neither.
        Word word = current(activity);
        for (int id : cards) {
            String text = ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(0)).getText().toString();
            if ((word.matchesWord(text) || word.matchesTranslation(text)) == right) {
                activity.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no such card");
    }

    @Test
    public void choosingACardGradesTheWordAndMovesOn() throws Exception {
        int[] own = {R.id.choose_card_a, R.id.choose_card_b, R.id.choose_card_c, R.id.choose_card_d};
        int[] listen = {R.id.choiceOneCardView, R.id.choiceTwoCardView, R.id.choiceThreeCardView, R.id.choiceFourCardView};
        for (String type : new String[]{"WORD_CHOOSE_TRANS", "LISTEN_CHOOSE", "LISTEN_CHOOSE_TRANS"}) {
            ActivityController<LearnActivity> controller = start(type);
            LearnActivity activity = controller.get();
            // WORD_* types use the exercise's own card ids; LISTEN_* types use the choice card
            // ids.
            int[] cards = type.startsWith("WORD") ? own : listen;
            Word word = current(activity);
            int before = level(word.getId());
            tap(activity, cards, true);
            // The level is read again right after the tap, so grading must be stored immediately
            // and not after the move to the next word.
            assertEquals(type, before + 1, level(word.getId()));
            tap(activity, cards, true); // a second tap goes on without waiting
            Word next = current(activity);
            // The second right tap, on the same still-current word, must advance to a different
            // word.
            assertNotEquals(type, word.getId(), next.getId());
            tap(activity, cards, false);
            // A wrong card on the new word makes it the error word for this exercise type.
            assertEquals(type, next.getId(), errorWord(type));
            // The activity is torn down before the next type, so each iteration starts a fresh
            // screen.
            controller.pause().stop().destroy();
        }
    }

    private void answer(LearnActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.editAnswer)).setText(text);
        // Types the text, then presses the check button, which grades it.
        activity.findViewById(R.id.btn_wordchoose_check).performClick();
    }

    private void next() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void typedAnswersAreGradedByTheWordRules() throws Exception {
        for (String type : new String[]{"LISTEN_WRITE", "LISTEN_WRITE_TRANS"}) {
            ActivityController<LearnActivity> controller = start(type);
            LearnActivity activity = controller.get();
            Word word = current(activity);
            String right = type.endsWith("TRANS") ? word.getTranslations().get(0).getText() : word.getText();
            int before = level(word.getId());
            Dialog shown = ShadowDialog.getLatestDialog();
            answer(activity, "");
            // An empty answer opens no new dialog and leaves the level unchanged, so it is not
            // graded.
            assertSame(type, shown, ShadowDialog.getLatestDialog());
            assertEquals(type, before, level(word.getId()));
            activity.findViewById(R.id.imgbtn_help).performClick();
            activity.findViewById(R.id.imgbtn_help).performClick();
            // Two help taps fill in the first two characters of the right answer, e.g. "ap" for
            // "apple".
            assertEquals(type, right.substring(0, 2), ((EditText) activity.findViewById(R.id.editAnswer)).getText().toString());
            // The padded, upper-cased answer must still count as right.
            answer(activity, "  " + right.toUpperCase() + " ");
            assertEquals(type, before + 1, level(word.getId()));
            next();
            Word other = current(activity);
            assertNotEquals(type, word.getId(), other.getId());
            // One extra character makes the answer wrong.
            answer(activity, right + "x");
            assertEquals(type, other.getId(), errorWord(type));
            // Writing exercises have no visible record button.
            assertFalse(activity.findViewById(R.id.recordButton_W) != null && activity.findViewById(R.id.recordButton_W).isShown());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void sixRightAnswersLearnTheWordWithItsTranslations() throws Exception {
        LearnActivity activity = start("LISTEN_WRITE").get();
        Word first = current(activity);
        // Each pass answers whichever word is current with its own text, so several words rise.
        // The loop ends once the first word reaches 6, or after 60 passes if it never does.
        for (int i = 0; i < 60 && level(first.getId()) < 6; i++) {
            answer(activity, current(activity).getText());
            next();
        }
        assertEquals(6, level(first.getId()));
        // Learning the word to level 6 also sets its first translation to 6.
        assertEquals(6, level(first.getTranslations().get(0).getId()));
    }

    @Test
    public void recordingWithoutMicrophonePermissionAsksForIt() {
        LearnActivity activity = start("LISTEN_REPEAT").get();
        // The repeat exercise hides the answer field. With RECORD_AUDIO not granted, a record tap
        // must request exactly that permission.
        assertFalse(activity.findViewById(R.id.editAnswer).isShown());
        activity.findViewById(R.id.recordButton_W).performClick();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aTapAfterTheTimerTaskRanSkipsNoQuestion() throws Exception {
        int[] own = {R.id.choose_card_a, R.id.choose_card_b, R.id.choose_card_c, R.id.choose_card_d};
        int[] listen = {R.id.choiceOneCardView, R.id.choiceTwoCardView, R.id.choiceThreeCardView, R.id.choiceFourCardView};
        for (String type : new String[]{"WORD_CHOOSE_TRANS", "LISTEN_CHOOSE", "LISTEN_CHOOSE_TRANS"}) {
            LearnActivity activity = start(type).get();
            int[] cards = type.startsWith("WORD") ? own : listen;
            // After this right tap, a timer task is scheduled to advance to the next question.
            tap(activity, cards, true);
            Thread.sleep(2500); // the task has run and posted its advance
            // This tap advances by itself while the task's advance is still queued on the main
            // looper.
            tap(activity, cards, true);
            Word next = current(activity);
            ShadowLooper.idleMainLooper();
            // Running the queued advance must leave the question shown after the tap, so one
            // answer moves on by exactly one word.
            assertEquals(type, next.getId(), current(activity).getId());
        }
    }

    @Test
    public void stopWhileStillQuietEndsTheRecording() throws Exception {
        // Granting the permission makes the record button start recording instead of asking.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LearnActivity activity = start("LISTEN_REPEAT").get();
        activity.findViewById(R.id.recordButton_W).performClick();
        Thread.sleep(300);
        // The second tap stops the recording after about 300 ms, before any sound was captured.
        activity.findViewById(R.id.recordButton_W).performClick();
        Thread.sleep(300);
        // Idling delivers the posted UI update, after which the play button must be shown.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.playButton).isShown());
    }

    @Test
    public void randomPracticeGoesOnWithAnotherExercise() {
        LearnActivity activity = start("WORD_CHOOSE_TRANS").get();
        // The random-practice menu item makes the next-card button switch to an exercise other
        // than word choosing.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_random));
        activity.findViewById(R.id.imgbtn_card_next).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(fragment(activity) instanceof WordChooseFragment);
    }
}
