/*
 * Drives FavoriteViewActivity on lists created by TestSupport.newList. The tests cover sorting,
 * searching by translation, marking words learned and filtering by mode, copying, moving and
 * deleting selected words, and the rule that a lesson needs at least two words. open starts the
 * activity with a list's id, name, colour and image and keeps its RecyclerView in a field. rows
 * idles the looper, lays that view out and reads each row's word text, and row finds a child by
 * that text. wordsOf reads the stored words straight from the database, sorted by name and
 * unfiltered, so the view and the storage are checked separately.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;

import adapters.FavoriteWordAdapter2;
import app.quiz.Settings;
import database.WordDatabase;
import model.Favorite;
import model.SortSetting;
import model.SortSetting.SortOrder;
import model.Word;
import model.WordPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteViewActivityTest {
    /**
     * Sorts by name in ascending order; wordsOf uses it to read words in a fixed order.
     */
    private static final SortSetting BY_NAME = new SortSetting("", SortOrder.NAME_UP, true, false);
    private static final SortSetting ALL = new SortSetting("", SortOrder.ALL, false, false);
    private WordDatabase db;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        db = WordDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Native language 0 is the language that newList stores first in each pair.
        Settings.getInstance(RuntimeEnvironment.getApplication()).setNativeLangId(0);
    }


    private FavoriteViewActivity open(Favorite favorite) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteViewActivity.class)
                .putExtra("id", favorite.getId()).putExtra("name", favorite.getName())
                .putExtra("color", favorite.getColor()).putExtra("image", favorite.getImage());
        FavoriteViewActivity activity = Robolectric.buildActivity(FavoriteViewActivity.class, intent).setup().get();
        recycler = activity.findViewById(R.id.recycler_view);
        // Drains posted work so the first load of words reaches the adapter.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private List<String> rows() {
        ShadowLooper.idleMainLooper();
        // Exact 1080x1920 specs followed by layout create the visible row views that the loop
        // reads.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i).findViewById(R.id.wordText)).getText().toString());
        }
        return texts;
    }

    private View row(String text) {
        // For a missing text, indexOf gives -1 and getChildAt returns null, so the caller fails on
        // use.
        return recycler.getChildAt(rows().indexOf(text));
    }

    private void select(FavoriteViewActivity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position, false);
        ShadowLooper.idleMainLooper();
    }

    private List<String> wordsOf(Favorite favorite) {
        List<String> names = new ArrayList<>();
        for (Object word : db.searchWordsInFavorite(favorite, "", BY_NAME, ALL)) {
            names.add(((Word) word).getText());
        }
        return names;
    }

    private void act(int action, String... texts) {
        // The long click on the first text starts selection, and plain clicks add the others. The
        // action then goes straight to the adapter as a RoboMenuItem, with null as the action
        // mode.
        row(texts[0]).performLongClick();
        for (int i = 1; i < texts.length; i++) {
            row(texts[i]).performClick();
        }
        ((FavoriteWordAdapter2) recycler.getAdapter()).onActionItemClicked(null, new RoboMenuItem(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wordsSortedSearchedFilteredAndMarkedLearned() {
        Favorite favorite = TestSupport.newList("Animals", "cat", "Katze", "apple", "Apfel", "dog", "Hund");
        FavoriteViewActivity activity = open(favorite);
        // Rows open sorted by name ascending; spinner position 2 reverses the order, and Settings
        // remembers that position.
        assertEquals(Arrays.asList("apple", "cat", "dog"), rows());
        select(activity, R.id.sort_spinner, 2);
        assertEquals(Arrays.asList("dog", "cat", "apple"), rows());
        assertEquals(2, Settings.getInstance(activity).getLastSpinnerWords());

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("Katz", false);
        assertEquals(Arrays.asList("cat"), rows());
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("", false);

        // Ticking apple's check marks it learned. Mode 2 then shows only learned words and mode 1
        // only the others.
        row("apple").findViewById(R.id.favoriteCheck).performClick();
        select(activity, R.id.mode_spinner, 2);
        assertEquals(Arrays.asList("apple"), rows());
        List learned = db.searchWordsInFavorite(favorite, "", BY_NAME, new SortSetting("", SortOrder.LEARNED, false, false));
        // Marking a word learned stores an error count of 6 on its first translation.
        assertEquals(6, ((Word) learned.get(0)).getTranslations().get(0).getErrorCount());
        select(activity, R.id.mode_spinner, 1);
        assertEquals(Arrays.asList("dog", "cat"), rows());
    }

    @Test
    public void selectedWordsCopiedMovedAndDeleted() throws Exception {
        Favorite source = TestSupport.newList("Source", "cat", "Katze", "apple", "Apfel", "dog", "Hund");
        Favorite target = TestSupport.newList("Target");
        FavoriteViewActivity activity = open(source);
        List favorites = db.getFavorites(null);
        int targetIndex = 0;
        // The copy and move dialogs are clicked at this index, so the test relies on their items
        // following getFavorites' order.
        while (((Favorite) favorites.get(targetIndex)).getId() != target.getId()) {
            targetIndex++;
        }

        act(R.id.copy, "apple", "cat");
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(targetIndex);
        // Copying runs off the main thread, so this polls up to 100 times at 20 ms until the
        // target holds two words.
        for (int i = 0; i < 100 && wordsOf(target).size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("apple", "cat"), wordsOf(target));
        // Copying leaves the source unchanged.
        assertEquals(Arrays.asList("apple", "cat", "dog"), wordsOf(source));

        act(R.id.move, "dog");
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(targetIndex);
        // The move is checked right after the click, with no polling: dog is in the target and
        // gone from the source's rows.
        assertEquals(Arrays.asList("apple", "cat", "dog"), wordsOf(target));
        assertEquals(Arrays.asList("apple", "cat"), rows());

        // Delete removes cat from storage and from the view, which leaves apple.
        act(R.id.delete, "cat");
        assertEquals(Arrays.asList("apple"), wordsOf(source));
        assertEquals(Arrays.asList("apple"), rows());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lessonStartsLearnActivityOnlyWithTwoWords() {
        Favorite favorite = TestSupport.newList("Few", "cat", "Katze");
        FavoriteViewActivity activity = open(favorite);
        ViewPager pager = activity.findViewById(R.id.pager);
        View first = null;
        // Picks the pager page whose title contains " 1/"; if no page matches, first stays null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.title_textview);
            if (title.getText().toString().contains(" 1/")) {
                first = pager.getChildAt(i);
            }
        }
        View start = first.findViewById(R.id.play_button);
        // with real text metrics (native graphics) the page leaves Start its full height, so its word shows
        assertTrue(start.getHeight() >= start.getMinimumHeight());
        start.performClick();
        // With one word, Start opens nothing and shows the not-enough-words dialog.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.error_not_enough_words), message.getText().toString());

        // Once a second word is stored, the same button starts LearnActivity with type
        // WORD_CHOOSE_TRANS and the list's id.
        db.insertWordsWithTranslations(Arrays.asList(new WordPair(new Word("dog", 0), new Word("Hund", 1))), favorite);
        first.findViewById(R.id.play_button).performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("WORD_CHOOSE_TRANS", started.getStringExtra("type"));
        assertEquals(favorite.getId(), started.getIntExtra("id", -1));
    }
}
