/*
 * Drives the history screen under Robolectric against a word database seeded with three distinct
 * history words, one of them saved twice. Each test picks a sort through the spinner, then forces
 * the RecyclerView to measure and lay out so its rows exist, and reads the row titles and the
 * count label. The first test also filters by typed search text and checks that tapping a row
 * starts the main screen with that word's name and language id. The second selects rows in action
 * mode, deletes them, and checks both the screen and the stored history.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.HistoryAdapter;
import app.quiz.Settings;
import database.WordDatabase;
import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;
import model.History;
import model.SortSetting;
import model.WordEntry;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private HistoryActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The reset runs before any getInstance call, so the history seeded below is what the
        // screen loads.
        TestSupport.resetSingletons();
        WordDatabase db = WordDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.saveHistory(new WordEntry(1, "house", 0));
        db.saveHistory(new WordEntry(2, "apple", 0));
        db.saveHistory(new WordEntry(3, "baum", 1));
        // The same entry is saved a second time; the count label later reads "3 words" for three
        // distinct words, so the duplicate must not add a row.
        db.saveHistory(new WordEntry(3, "baum", 1));
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
    }

    /**
     * Selection listeners are delivered through the main looper, so idling it makes the new sort
     * take effect before the caller asserts anything.
     */
    private void sortBy(int position) {
        ((Spinner) activity.findViewById(R.id.sort_spinner)).setSelection(position, false);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out, so this gives it an
     * exact 1080x1920 box first. Titles are then read from attached children in screen order.
     */
    private List<String> shownNames() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.history_title_textview)).getText().toString());
        }
        return names;
    }

    private String countText() {
        return ((TextView) activity.findViewById(R.id.history_count)).getText().toString();
    }

    @Test
    public void sortsSearchesAndOpensAnEntry() {
        sortBy(0);
        // Spinner position 0 sorts by name ascending: apple, baum, house.
        assertEquals(Arrays.asList("apple", "baum", "house"), shownNames());
        sortBy(4);
        assertEquals("baum", shownNames().get(0));
        // The chosen spinner position is persisted in Settings as well as applied to the list.
        assertEquals(4, Settings.getInstance(activity).getLastSpinnerHistory());
        assertEquals("3 words", countText());

        ((EditText) activity.findViewById(R.id.history_search)).setText("ous");
        assertEquals(Arrays.asList("house"), shownNames());
        // Typing "ous" leaves only house. The label keeps the "words" form even for a count of
        // one.
        assertEquals("1 words", countText());

        ((EditText) activity.findViewById(R.id.history_search)).setText("");
        // Clearing the search and sorting by name again restores apple, baum, house, so child 1
        // below is baum.
        sortBy(0);
        list.getChildAt(1).performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("baum", started.getStringExtra("name"));
        // Language id 1 comes from the seeded WordEntry(3, "baum", 1).
        assertEquals(1, started.getIntExtra("langId", -1));
    }

    @Test
    public void deletesTheSelectedRows() {
        sortBy(0);
        // Called only for its layout side effect, so that children exist before the clicks below.
        shownNames();
        // The long click on apple starts selection. The plain click on house (child 2) adds it,
        // which leaves baum unselected.
        list.getChildAt(0).performLongClick();
        list.getChildAt(2).performClick();
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        // The adapter's action-mode handler is called directly with a null mode and a fake delete
        // item.
        adapter.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));

        assertEquals(Arrays.asList("baum"), shownNames());
        assertEquals("1 words", countText());
        // The remaining history is read back with an empty query, so the deletion is checked in
        // the database and not just on screen.
        List<History> left = WordDatabase.getInstance(activity).searchHistory(
                new SortSetting("", SortSetting.SortOrder.NAME_UP, true, false), "", 0);
        assertEquals(1, left.size());
        assertEquals("baum", left.get(0).getName());
    }
}
