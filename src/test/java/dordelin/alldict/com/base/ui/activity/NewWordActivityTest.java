/*
 * Drives NewWordActivity under Robolectric against a database fetched after a singleton reset and
 * a list named Animals from TestSupport. Each test starts the screen with the list's id, name,
 * colour and image as extras. It types word pairs into the rows of its RecyclerView and saves
 * through the done menu item. It then reads the words back from WordDatabase to check which pairs
 * were kept and which language ids the word and its translation got.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.quiz.Settings;
import database.WordDatabase;
import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;
import model.Favorite;
import model.Word;

@RunWith(RobolectricTestRunner.class)
public class NewWordActivityTest {
    private Application app;
    private WordDatabase db;
    private Favorite favorite;

    @Before
    public void setUp() throws Exception {
        // The reset comes before any getInstance call in this test, so the database and Settings
        // used below are fetched only after it.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        db = WordDatabase.getInstance(app);
        favorite = TestSupport.newList("Animals");
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and adapter exist
     * when it is returned; each call builds a new activity.
     */
    private NewWordActivity start() {
        Intent intent = new Intent(app, NewWordActivity.class).putExtra("id", favorite.getId())
                .putExtra("name", favorite.getName()).putExtra("color", favorite.getColor()).putExtra("image", favorite.getImage());
        return Robolectric.buildActivity(NewWordActivity.class, intent).setup().get();
    }

    /** Types into the row's two fields and saves through the menu. */
    private void typeAndSave(NewWordActivity activity, String[][] rows) {
        RecyclerView list = activity.findViewById(R.id.word_rows);
        // A measure and a layout at 1080 by 1920 make the RecyclerView create and bind its row
        // holders. Without them findViewHolderForAdapterPosition gives null and the casts below
        // throw. Every row asked for must have been laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.length; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            ((EditText) holder.itemView.findViewById(R.id.firstWordEdit)).setText(rows[i][0]);
            ((EditText) holder.itemView.findViewById(R.id.secondWordEdit)).setText(rows[i][1]);
        }
        // Calls the same handler a tap on the done item would reach.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_done_words));
    }

    /**
     * Takes the id found by name and fetches the word again by that id, which is the copy whose
     * language and translations are checked.
     */
    private Word stored(String name) {
        return db.getWordById(db.getWordByName(name).getId());
    }

    @Test
    public void savesCompletePairsOnly() {
        NewWordActivity activity = start();
        typeAndSave(activity, new String[][]{{"dog", "Hund"}, {"cat", ""}, {"house", "Haus"}});

        assertTrue(activity.isFinishing());
        // The middle row has an empty translation, so two of the three pairs count, and no word
        // named cat is stored at all.
        assertEquals(2, db.countPrimaryWords(favorite.getId()));
        assertNull(db.getWordByName("cat"));
        Word dog = stored("dog");
        // In the default direction the typed word is stored with language 0 and its translation
        // with language 1.
        assertEquals(0, dog.getLangId());
        assertEquals("Hund", dog.getTranslations().get(0).getText());
        assertEquals(1, dog.getTranslations().get(0).getLangId());
    }

    @Test
    public void swapReversesDirectionAndIsRemembered() {
        NewWordActivity activity = start();
        TextView left = activity.findViewById(R.id.left_label);
        assertEquals("English", left.getText().toString());

        activity.findViewById(R.id.swap_button).performClick();
        assertEquals("Deutsch", left.getText().toString());
        assertEquals(1, Settings.getInstance(app).getNewWordDirection());
        typeAndSave(activity, new String[][]{{"hund", "dog"}});
        // After the swap the left column is saved as language 1 and its translation as 0, the
        // reverse of savesCompletePairsOnly.
        assertEquals(1, stored("hund").getLangId());
        assertEquals(0, stored("hund").getTranslations().get(0).getLangId());

        // A second activity opened in the same test shows Deutsch on the left again, so the
        // swapped direction is read back from Settings rather than kept in the first screen.
        TextView leftAgain = start().findViewById(R.id.left_label);
        assertEquals("Deutsch", leftAgain.getText().toString());
    }
}
