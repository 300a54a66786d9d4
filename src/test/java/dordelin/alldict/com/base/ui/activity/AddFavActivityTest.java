/*
 * Drives AddFavActivity, which lists translations for a word and saves the word with the picked
 * translations, a colour and a note into a user list. The translations come from the local HTTP
 * server, whose address setUp writes into the "translationUrl" setting. open builds the activity,
 * polls until its RecyclerView has an adapter, then lays it out at a fixed size so rows exist as
 * children. Child 0 is the editable header, and later children are translation rows. Saving runs
 * on another thread, so awaitSaved polls the database. The last test reaches the screen from a
 * MainActivity search for a word the dictionary lacks.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.adapter.EditableFavViewHolder;
import database.WordDatabase;
import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;
import item.WordItem;
import model.Favorite;
import model.Word;

@RunWith(RobolectricTestRunner.class)
public class AddFavActivityTest {
    private Application app;
    private HttpServer server;

    /**
     * The server address goes into "translationUrl" after the singletons are reset and before any
     * activity is built.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startStubServer("translationUrl");
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port before the next test starts its own server.
        server.stop(0);
    }

    /** Opens a dictionary word (English) and waits for its list of translations. */
    private RecyclerView open(int id, String name) throws InterruptedException {
        // The extras describe a dictionary entry: the word's id and name, language 0 and an empty
        // transcription. Callers pass 13 with "run".
        return open(new Intent(app, AddFavActivity.class).putExtra("id", id).putExtra("name", name)
                .putExtra("langId", 0).putExtra("transcription", ""));
    }

    private RecyclerView open(Intent intent) throws InterruptedException {
        AddFavActivity activity = Robolectric.buildActivity(AddFavActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Polls up to 200 rounds of 25 ms, about 5 s in all, and drains the main looper each round
        // so posted results reach the UI. If time runs out it carries on without an adapter, and
        // the assertions then fail.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Robolectric does not lay views out by itself. Measuring exactly at 1080x1920 and then
        // laying out creates the row views that the tests reach with getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The inserts run on their own thread: waits until the word is stored with its translations. */
    private static Word awaitSaved(WordDatabase database, String name) throws InterruptedException {
        Word saved = null;
        // Polls up to 200 times at 25 ms until the word exists and has at least one translation,
        // so a word stored before its translations does not count yet. Returns null if time runs
        // out.
        for (int i = 0; i < 200 && (saved == null || saved.getTranslations().isEmpty()); i++) {
            Thread.sleep(25);
            Word found = database.getWordByName(name);
            // The word found by name only supplies the id; the translations are checked on the
            // result of getWordById.
            saved = found == null ? null : database.getWordById(found.getId());
        }
        return saved;
    }

    private List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Starts at 1 to skip the header at position 0.
        for (int i = 1; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
        }
        return texts;
    }

    @Test
    public void savesTheWordWithPickedTranslationsColourNoteAndList() throws Exception {
        // The three translation rows appear in the server's order.
        RecyclerView list = open(13, "run");
        AddFavActivity activity = (AddFavActivity) list.getContext();
        assertEquals(List.of("laufen", "rennen", "Lauf"), rowTexts(list));

        // nothing picked: nothing is saved
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_save);
        assertFalse(activity.isFinishing());
        WordDatabase database = WordDatabase.getInstance(app);
        assertNull(database.getWordByName("run"));

        Thread.sleep(5);
        database.insertFavorite(new Favorite("Trip", "#ff0000", "ic_work_white_36dp"));
        Favorite trip = database.getLatestFavorite();
        // Creates the Trip list and hands it to the activity, so the save goes into Trip.
        activity.updateEntry(trip);
        // Children 1 and 3 pick "laufen" and "Lauf" and leave "rennen" out.
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();
        View header = list.getChildAt(0);
        ((EditText) header.findViewById(R.id.note_edit)).setText("irregular");
        header.findViewById(R.id.color_button).performClick();
        ShadowLooper.idleMainLooper();
        ListView colors = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks colour index 1; the saved colour must equal entry 1 of R.array.array_colors.
        colors.performItemClick(colors.getAdapter().getView(1, null, colors), 1, 1);
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_save);

        Word saved = awaitSaved(database, "run");
        assertEquals(trip.getId(), database.getWordByName("run").getFavoriteId());
        assertEquals(1, database.countPrimaryWords(trip.getId()));
        assertEquals(app.getResources().getStringArray(R.array.array_colors)[1], saved.getColor());
        assertEquals("irregular", saved.getTranscription());
        List<String> translations = new ArrayList<>();
        for (Word translation : saved.getTranslations()) {
            translations.add(translation.getText());
        }
        // Only the picked translations are stored, in row order.
        assertEquals(List.of("laufen", "Lauf"), translations);
    }

    @Test
    public void aRowBoundToAnotherWordEditsOnlyThatWordsNote() throws Exception {
        RecyclerView list = open(13, "run");
        // Binding the same header holder twice models a recycled row, so a text change must reach
        // only the word bound last.
        EditableFavViewHolder row = (EditableFavViewHolder) list.getChildViewHolder(list.getChildAt(0));
        Favorite favorite = WordDatabase.getInstance(app).getLatestFavorite();
        Word first = new Word("one", 0);
        Word second = new Word("two", 0);
        row.bind(list.getContext(), new WordItem(first, favorite));
        row.bind(list.getContext(), new WordItem(second, favorite));
        ((EditText) list.getChildAt(0).findViewById(R.id.note_edit)).setText("plural");
        // first keeps its empty transcription, so the earlier binding no longer receives the typed
        // text.
        assertEquals("plural", second.getTranscription());
        assertEquals("", first.getTranscription());
    }

    /** A word the dictionary lacks is still offered for adding, with the service's translations. */
    @Test
    public void wordWithoutTranslationsGetsThemFromTheService() throws Exception {
        // Searching for "home" reports that it is not in the dictionary, yet the add action still
        // starts AddFavActivity with id -1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText search = main.findViewById(R.id.search_edit);
        search.setText("home");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("\"home\" is not in the dictionary",
                ((TextView) main.findViewById(R.id.status_textview)).getText().toString());
        Shadows.shadowOf(main).clickMenuItem(R.id.action_add);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(-1, next.getIntExtra("id", 0));

        // The intent that MainActivity built is opened as is, so AddFavActivity gets the same
        // extras.
        RecyclerView list = open(next);
        assertEquals(List.of("Zuhause", "Heim"), rowTexts(list));
        // Child 2 is "Heim", the second translation row.
        list.getChildAt(2).performClick();
        Shadows.shadowOf((AddFavActivity) list.getContext()).clickMenuItem(R.id.action_save);
        WordDatabase database = WordDatabase.getInstance(app);
        Word saved = awaitSaved(database, "home");
        assertEquals("Heim", saved.getTranslations().get(0).getText());
        // With no updateEntry call, the word goes into the list that getLatestFavorite returns.
        assertEquals(database.getLatestFavorite().getId(), database.getWordByName("home").getFavoriteId());
    }
}
