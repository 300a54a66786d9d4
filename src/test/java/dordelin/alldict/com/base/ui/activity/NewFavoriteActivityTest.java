/*
 * Checks creating, renaming and deleting a word list through the list editor screen. find scans
 * every list from getFavorites(null) by exact name and returns null when none matches. grid finds
 * the icon or colour fragment among the attached fragments and takes its root view as the
 * GridView. The create test picks an icon and a colour and saves from the menu. The edit test
 * reuses one intent carrying the list's extras, first to rename it and then to delete it.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;

import database.WordDatabase;
import fragments.ColorFragment;
import fragments.IconFragment;
import model.Favorite;
import model.SortSetting;
import model.Word;
import model.WordPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NewFavoriteActivityTest {
    private WordDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        db = WordDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    private Favorite find(String name) {
        for (Object item : db.getFavorites(null)) {
            if (((Favorite) item).getName().equals(name)) {
                return (Favorite) item;
            }
        }
        return null;
    }

    private GridView grid(NewFavoriteActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The fragment's root view is cast to GridView, so a fragment with another root
                // fails here with a ClassCastException.
                return (GridView) fragment.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void createdListHasChosenIconColourAndLessons() {
        NewFavoriteActivity activity = Robolectric.buildActivity(NewFavoriteActivity.class).setup().get();
        // Idling lets posted work, such as fragment setup, finish before the grids are read.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.name_edit)).setText("Verbs");
        GridView icons = grid(activity, IconFragment.class);
        // Icon 2 is chosen by a click on its cell and colour 1 by an item click on the grid. The
        // checked positions confirm both choices.
        icons.getChildAt(2).performClick();
        GridView colors = grid(activity, ColorFragment.class);
        colors.performItemClick(colors.getChildAt(1), 1, 1);
        assertEquals(2, icons.getCheckedItemPosition());
        assertEquals(1, colors.getCheckedItemPosition());

        Shadows.shadowOf(activity).clickMenuItem(R.id.action_done);

        assertTrue(activity.isFinishing());
        // Saving a new list finishes the screen with result code 102.
        assertEquals(102, Shadows.shadowOf(activity).getResultCode());
        Favorite created = find("Verbs");
        // Cell 2 and colour 1 are stored as "ic_school_white_36dp" and "#d32f2f".
        assertEquals("ic_school_white_36dp", created.getImage());
        assertEquals("#d32f2f", created.getColor());
        // A newly created list gets lessons.
        assertFalse(db.getLessons(created).isEmpty());
    }

    @Test
    public void editRenamesAndDeleteRemovesListWithWords() {
        db.insertFavorite(new Favorite("Old", "#388e3c", "ic_star_white_36dp"));
        Favorite list = find("Old");
        // A word pair is added so the delete below can be checked to remove the list's words too.
        db.insertWordsWithTranslations(Collections.singletonList(new WordPair(new Word("cat", 0), new Word("Katze", 1))), list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFavoriteActivity.class)
                .putExtra("id", list.getId()).putExtra("name", "Old").putExtra("color", "#388e3c").putExtra("image", "ic_star_white_36dp");

        Activity edit = Robolectric.buildActivity(NewFavoriteActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.name_edit)).setText("New");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_done);
        assertNull(find("Old"));
        // Renaming keeps the list's id.
        assertEquals(list.getId(), find("New").getId());

        // The reused intent still carries the name "Old", yet the list now named New is removed,
        // so deletion does not depend on that stale name.
        Activity delete = Robolectric.buildActivity(NewFavoriteActivity.class, intent).setup().get();
        Shadows.shadowOf(delete).clickMenuItem(R.id.action_remove);
        assertTrue(delete.isFinishing());
        assertNull(find("New"));
        // Deleting the list also leaves none of its words.
        assertTrue(db.getWordsInFavorite(list, new SortSetting("", SortSetting.SortOrder.NAME_UP, true, false)).isEmpty());
    }
}
