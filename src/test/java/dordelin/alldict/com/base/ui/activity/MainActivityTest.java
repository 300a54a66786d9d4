/*
 * Covers the main dictionary screen: opening on the lists, the rating prompt, rebuilding an older
 * user database, search and word display, speech and audio buttons, and sorting and searching
 * saved lists. start builds the activity through setup and idles the main looper so posted work
 * has run. laidOut forces a tall layout so every result row exists. texts collects visible
 * TextView text depth-first, which lets row and the assertions find content without relying on
 * view ids.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.quiz.Settings;
import database.WordDatabase;
import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;
import model.Favorite;
import model.History;
import model.SortSetting;
import model.Word;
import model.WordPair;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity start(Intent intent) {
        // A null intent gives the default launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView laidOut(MainActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        // 4000 px of height leaves room for every row of the short result lists used here.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler;
    }

    private static void texts(View view, List<String> out) {
        // An invisible or gone view is skipped with its whole subtree, so hidden parts never
        // match.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    /**
     * Returns the first laid-out row whose visible texts contain the exact string.
     */
    private static View row(RecyclerView recycler, String text) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (texts(recycler.getChildAt(i)).contains(text)) return recycler.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static String status(MainActivity activity) {
        TextView status = activity.findViewById(R.id.status_textview);
        // Null when the status line is hidden, so a test can tell that no message is shown.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : null;
    }

    /** The launcher opens on the lists; the rating prompt waits 10 days, then asks once. */
    @Test
    public void startShowsListsAndRatePromptAsksWhenDue() {
        MainActivity activity = start(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lists_layout).getVisibility());
        // A first launch must show no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // A one-unit interval makes the prompt due on the next start.
        Settings.getInstance(app).setInterval(1L);
        start(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Settings.getInstance(app).isRated());
        start(null);
        // The next start creates no new dialog; the latest one is still the dismissed prompt.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anOlderUserDatabaseIsRebuiltBeforeItIsUsed() {
        TestSupport.newList("Animals", "cat", "Katze");
        // A list is created so the user database file holds data. It is then closed so the file
        // can be opened directly.
        WordDatabase.getInstance(app).close();
        String path = app.getDatabasePath("user_data").getPath();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // The extra column and version 6 give the file a schema the app must treat as older.
        old.execSQL("ALTER TABLE word ADD COLUMN audio BLOB");
        old.setVersion(6);
        old.close();

        // Getting the instance through a new activity and resetting it makes the old file be
        // rebuilt.
        WordDatabase.getInstance(Robolectric.buildActivity(MainActivity.class).get()).reset();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor words = db.rawQuery("SELECT * FROM word", null)) {
            // getColumnIndex returns -1 for a missing column, so the extra column is gone. The
            // list's two words survive the rebuild.
            assertEquals(-1, words.getColumnIndex("audio"));
            assertEquals(2, words.getCount());
        }
    }

    /** A search lists matches; opening one shows its translations by category and keeps it in the history. */
    @Test
    public void searchOpensWordWithCategoriesAndHistory() {
        MainActivity activity = start(null);
        ((EditText) activity.findViewById(R.id.search_edit)).setText("ca");
        RecyclerView recycler = laidOut(activity);
        // "ca" yields three matches.
        assertEquals(3, recycler.getAdapter().getItemCount());
        row(recycler, "cat").performClick();
        // Layout is forced again because the click replaced the result rows with the word's card
        // rows.
        recycler = laidOut(activity);
        List<String> shown = texts(recycler);
        assertTrue(shown.toString(), shown.containsAll(List.of("English", "cat", "/kæt/", "Noun", "Katze")));
        assertEquals(4, recycler.getAdapter().getItemCount());
        List<History> history = WordDatabase.getInstance(app).searchHistory(
                new SortSetting("", SortSetting.SortOrder.DATE_DOWN, false, false), "", 0);
        assertEquals("cat", history.get(0).getName());

        ((EditText) activity.findViewById(R.id.search_edit)).setText("xyz");
        assertEquals("\"xyz\" is not in the dictionary", status(activity));
        // An unknown word shows the status message and empties the result list.
        assertEquals(0, recycler.getAdapter().getItemCount());

        // A name extra opens a word directly. The language id chooses the dictionary, e.g. 1 shows
        // "Deutsch" with "Buch" and "book".
        MainActivity opened = start(new Intent(app, MainActivity.class).putExtra("name", "aardvark").putExtra("langId", 0));
        assertEquals("\"aardvark\" is not in the dictionary", status(opened));
        opened = start(new Intent(app, MainActivity.class).putExtra("name", "Buch").putExtra("langId", 1));
        assertTrue(texts(laidOut(opened)).containsAll(List.of("Deutsch", "Buch", "book")));
    }

    /** The speak button speaks the word; an uncached clip fails to download and says so. */
    @Test
    public void speakButtonSpeaksAndAudioButtonReportsConnectionError() {
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("name", "house"));
        View card = laidOut(activity).getChildAt(0);
        card.findViewById(R.id.audio_button).performClick();
        ShadowTextToSpeech tts = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow does not call onInit by itself, so the test reports SUCCESS. The word is
        // spoken after that.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("house", tts.getLastSpokenText());

        card.findViewById(R.id.word_audio_button).performClick();
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time so the
        // failed download's posted toast can appear.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // After the failure the audio button stays visible.
        assertEquals(View.VISIBLE, card.findViewById(R.id.word_audio_button).getVisibility());
    }

    /**
     * Names are read from adapter items rather than views, so no layout is needed.
     */
    private static List<String> listNames(MainActivity activity) {
        ListView list = activity.findViewById(R.id.favorites_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Favorite) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /** The lists follow the saved sort choice; a saved word is found by a search. */
    @Test
    public void listsSortedBySavedChoiceAndSavedWordFound() {
        WordDatabase db = WordDatabase.getInstance(app);
        // The two lists are inserted out of name order. A list named Favourites also exists, as
        // the assertion below shows.
        db.insertFavorite(new Favorite("Zoo", "#388e3c", "ic_star_white_36dp"));
        db.insertFavorite(new Favorite("Animals", "#d32f2f", "ic_work_white_36dp"));
        // Sorted by name ascending, index 0 is Animals.
        Favorite animals = (Favorite) db.getFavorites(new SortSetting("", SortSetting.SortOrder.NAME_UP, false, false)).get(0);
        db.insertWordsWithTranslations(Collections.singletonList(new WordPair(new Word("Katze", 1), new Word("cat", 0))), animals);
        // Saved choice 0 orders the lists by name ascending.
        Settings.getInstance(app).setLastSpinnerFavorite(0);

        MainActivity activity = start(null);
        assertEquals(List.of("Animals", "Favourites", "Zoo"), listNames(activity));
        Spinner spinner = activity.findViewById(R.id.sort_spinner);
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        // Choosing position 2 is saved and reverses the order.
        assertEquals(2, Settings.getInstance(app).getLastSpinnerFavorite());
        assertEquals(List.of("Zoo", "Favourites", "Animals"), listNames(activity));

        ((EditText) activity.findViewById(R.id.search_edit)).setText("Kat");
        ListView saved = activity.findViewById(R.id.saved_words_list);
        assertEquals(View.VISIBLE, saved.getVisibility());
        assertEquals(1, saved.getAdapter().getCount());
        // getView with a null convertView builds the row directly, without a layout pass.
        View row = saved.getAdapter().getView(0, null, saved);
        assertTrue(texts(row).containsAll(List.of("Katze", "cat", "Animals")));
        row.performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoriteViewActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the saved word opens that list's screen, passing the list id as "id".
        assertEquals(animals.getId(), next.getIntExtra("id", -1));
    }
}
