/*
 * Opens the word detail screen for "dog" from a list built by TestSupport. It checks that
 * renaming, adding a translation and choosing a colour label reach both the database and the rows
 * shown. The helpers lay out the RecyclerView before reading a row, find the first EditText inside
 * a dialog by a depth-first walk, and drive a menu dialog from item selection to its positive
 * button.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import database.WordDatabase;
import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;
import model.Favorite;
import model.Word;

@RunWith(RobolectricTestRunner.class)
public class LocalWordDetailActivityTest {
    private WordDatabase db;
    private int wordId;
    private LocalWordDetailActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        db = WordDatabase.getInstance(app);
        Favorite favorite = TestSupport.newList("Animals", "dog", "Hund");
        wordId = db.getWordByName("dog").getId();
        // The extras name the list and the word to show. wordId is looked up by name just above.
        Intent intent = new Intent(app, LocalWordDetailActivity.class).putExtra("id", favorite.getId()).putExtra("name", "Animals")
                .putExtra("color", "#0a84bc").putExtra("image", "ic_star_white_36dp").putExtra("wordId", wordId);
        activity = Robolectric.buildActivity(LocalWordDetailActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.word_detail_list);
    }

    private View row(int position) {
        // A measure spec of 0 is UNSPECIFIED with size 0. The layout call then gives the list a
        // 1080x1920 box, so view holders exist for the positions looked up. A position without a
        // holder gives null, and the lookup below throws.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search in child order, returning the first EditText found, or null. The loop
     * condition stops at once for views that are not groups.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the menu item's dialog, types the text and confirms. */
    private void answer(int menuId, String text) {
        activity.onOptionsItemSelected(new RoboMenuItem(menuId));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted refresh, so the database and rows are updated before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void renameAndAddTranslationAreStored() {
        // With one translation the adapter has three rows. After one more translation it has four,
        // with the new one in row 3.
        assertEquals(3, list.getAdapter().getItemCount());
        answer(R.id.action_rename_word, "doggy");
        assertEquals("doggy", db.getWordById(wordId).getText());
        // Row 0 shows the renamed word in its word_translation view.
        assertEquals("doggy", ((TextView) row(0).findViewById(R.id.word_translation)).getText().toString());

        answer(R.id.action_add_translation, "Köter");
        Word stored = db.getWordById(wordId);
        assertEquals(2, stored.getTranslations().size());
        // The added translation is stored second, with language id 1.
        assertEquals(1, stored.getTranslations().get(1).getLangId());
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Köter", ((TextView) row(3).findViewById(R.id.word_name)).getText().toString());
        // Storing changes sets RESULT_OK on the screen.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void colourLabelIsStoredAndShown() {
        // The colour button opens a picker DialogFragment under the tag
        // "ViewHolderTopHeaderLWDetail". Idling lets the fragment transaction commit.
        row(0).findViewById(R.id.color_button).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ViewHolderTopHeaderLWDetail");
        assertNotNull(picker);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // Choosing list item 1 stores the colour "#d32f2f".
        dialog.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals("#d32f2f", db.getWordById(wordId).getColor());
        ImageButton label = row(0).findViewById(R.id.color_button);
        // PorterDuffColorFilter compares colour and mode, so this checks that the label is tinted
        // with SRC_ATOP in the stored colour.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#d32f2f"), PorterDuff.Mode.SRC_ATOP), label.getColorFilter());
    }
}
