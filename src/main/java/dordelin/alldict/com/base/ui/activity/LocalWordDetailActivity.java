/*
 * Loads one saved word, chosen by the "wordId" extra, and shows it through MixedListAdapter as a
 * single list. Index 0 is the word's header item, index 1 a "translation" heading, and every index
 * from 2 holds one translation. The toolbar and theme take the list's colour, which is passed in
 * the extras together with the list's id, name and image. The menu renames the word, adds a
 * translation or deletes the word, and a colour picked in the header comes back through
 * setWordColor. The add-translation step relies on the layout above, with translations starting at
 * index 2.
 */
package dordelin.alldict.com.base.ui.activity;

import dordelin.alldict.com.base.R;

import adapters.MixedListAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import database.WordDatabase;

import dialog.ColorPickerDialog;

import app.quiz.AppUtils;

import item.FavoriteItem;
import item.HeaderItem;

import model.Favorite;
import model.Theme;
import model.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * One saved word of a list: its header (language, text, sound, colour label, note), a title in the
 * list's colour and its translations. Any change sets RESULT_OK so that FavoriteViewActivity
 * refreshes.
 */
public class LocalWordDetailActivity extends AppCompatActivity implements ColorPickerDialog.OnColorChosenListener {
    private Favorite favorite;
    private Word word;
    /**
     * Raw list shared with the adapter; positions 0 and 1 are fixed, and the translations always
     * start at index 2.
     */
    private List items;
    private MixedListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // All four list extras are read without checks, so the starting intent must carry them.
        favorite = new Favorite(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
        // The theme has to be set before setContentView so that the layout inflates with the
        // list's style.
        setTheme(Theme.fromColor(favorite.getColor()).getStyleRes());
        setContentView(R.layout.activity_local_word_detail);

        Toolbar toolbar = findViewById(R.id.toolbar_word_detail);
        // Color.parseColor throws IllegalArgumentException if the stored colour string is not a
        // colour it understands.
        toolbar.setBackgroundColor(Color.parseColor(favorite.getColor()));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(favorite.getName());
        }

        // The header item and the translations both come from this one lookup; they are not read
        // again unless a translation is added.
        word = WordDatabase.getInstance(this).getWordById(extras.getInt("wordId"));
        items = new ArrayList();
        items.add(new FavoriteItem(word));
        items.add(new HeaderItem(getString(R.string.translation)));
        items.addAll(word.getTranslations());

        RecyclerView list = findViewById(R.id.word_detail_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MixedListAdapter(items, this, favorite);
        list.setAdapter(adapter);
    }

    /**
     * Called with the colour chosen in the ColorPickerDialog opened by the header
     * ("ViewHolderTopHeaderLWDetail").
     */
    @Override
    public void setWordColor(String color) {
        // The new colour is written to the database before the header row, index 0, is redrawn.
        word.setColor(color);
        WordDatabase.getInstance(this).updateWordBookmark(word);
        adapter.notifyItemChanged(0);
        setResult(Activity.RESULT_OK);
    }

    /**
     * Opens a dialog with an EditText filled with text. OK trims the input and, only when
     * something is left (for example "  cat " becomes "cat"), passes it to listener and sets
     * RESULT_OK. Blank input or Cancel closes the dialog and changes nothing.
     */
    private void showTextDialog(int title, String text, final TextListener listener) {
        final EditText input = new EditText(this);
        input.setText(text);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString().trim();
                        if (value.length() > 0) {
                            listener.onText(value);
                            setResult(Activity.RESULT_OK);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Callback used by showTextDialog to receive the trimmed, non-empty text.
     */
    private interface TextListener {
        void onText(String text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_local_word_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_rename_word) {
            showTextDialog(R.string.rename, word.getText(), new TextListener() {
                public void onText(String text) {
                    // The rename goes to the adapter's first item, the word header.
                    adapter.updateFirstItem(text);
                }
            });
            return true;
        } else if (id == R.id.action_add_translation) {
            showTextDialog(R.string.add_translation_dialog, "", new TextListener() {
                public void onText(String text) {
                    WordDatabase database = WordDatabase.getInstance(LocalWordDetailActivity.this);
                    // The translation is stored in the language opposite the word's own (via
                    // getOtherLangId), linked to this word's id and to this list's id.
                    database.insertWordWithTranslation(new Word(text, AppUtils.getOtherLangId(word.getLangId())), word.getId(), favorite.getId());
                    // Reloaded so the new translation row carries its stored id.
                    items.subList(2, items.size()).clear();
                    // Removing from index 2 keeps the header and the heading; if there were no
                    // translations, subList(2, 2) is empty and clear does nothing.
                    items.addAll(database.getTranslations(word));
                    adapter.notifyDataSetChanged();
                }
            });
            return true;
        } else if (id == R.id.action_delete_word) {
            // The delete is followed by RESULT_OK before finish, so the calling screen can reload
            // without the word.
            WordDatabase.getInstance(this).deleteWord(word);
            AppUtils.getInstance(this).showToast(getString(R.string.deleted));
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
