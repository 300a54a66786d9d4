/*
 * Screen for saving a word, together with chosen translations, into a list. onCreate builds the
 * head Word from the Intent extras and sets up a vertical RecyclerView, then calls
 * loadTranslations. That method fills entries from the local database, or, if the database has no
 * translations, fetches them from TranslationApi on a background thread. entries is shared with
 * WordAdapter; the public methods edit entries and then ask the adapter to refresh. Saving happens
 * only if at least one translation is selected.
 */
package dordelin.alldict.com.base.ui.activity;

import dordelin.alldict.com.base.R;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.WordAdapter;
import api.TranslationApi;
import dialog.ColorPickerDialog;
import database.WordDao;
import database.WordDatabase;
import item.WordItem;
import model.Favorite;
import model.Word;
import app.quiz.AppUtils;

import java.util.ArrayList;

public class AddFavActivity extends AppCompatActivity implements ColorPickerDialog.OnColorChosenListener {

    private Word word;
    private RecyclerView recyclerView;
    private WordAdapter adapter;
    /**
     * Index 0 holds a WordItem for the head word, and every later index holds a Word translation;
     * each (Word) cast on entries.get(i) for i ≥ 1 depends on this layout.
     */
    private ArrayList entries;

    private void loadTranslations() {
        // The head word is shown with the list returned by getLatestFavorite.
        Favorite favorite =  WordDatabase.getInstance(this).getLatestFavorite();
        entries = new ArrayList();
        entries.add(new WordItem(word, favorite));
        WordDao.getInstance(this).fillTranslations(entries);
        // A size above 1 means fillTranslations found local translations, so the list is shown at
        // once with no network call.
        if (entries.size() > 1) {
            adapter = new WordAdapter(entries, this);
            recyclerView.setAdapter(adapter);
        } else {
            // There are no local translations, so they are fetched over the network on a separate
            // thread.
            Thread loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String translationResp = TranslationApi.fetch(AddFavActivity.this, word.getText(), AppUtils.getLanguageCode(word.getLangId()), AppUtils.getLanguageCode(AppUtils.getOtherLangId(word.getLangId())));
                        // A reply of 5 characters or fewer adds no translation. If the reply
                        // contains the first "\n\n###dict" marker, each newline-separated line
                        // after it becomes a translation in the other language, and any text after
                        // a second marker is dropped. Without the marker, the whole reply becomes
                        // a single translation.
                        if (translationResp.length() > 5) {
                            String[] parts = translationResp.split("\n\n###dict");
                            if (parts.length > 1) {
                                for (String line : parts[1].split("\n")) {
                                    entries.add(new Word(line, AppUtils.getOtherLangId(word.getLangId())));
                                }
                            } else {
                                entries.add(new Word(translationResp, AppUtils.getOtherLangId(word.getLangId())));
                            }
                        }
                        // RecyclerView may only be touched on the UI thread, so the adapter is set
                        // from there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                adapter = new WordAdapter(entries, AddFavActivity.this);
                                recyclerView.setAdapter(adapter);
                            }
                        });

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            loadThread.start();
        }
    }


   /**
    * Resolves a theme attribute, following references, and returns its raw data, which is a color
    * int for color attributes.
    */
   private int getThemeColor(int attr){
       TypedValue typedValue = new TypedValue();
       this.getTheme().resolveAttribute(attr, typedValue, true);
       return typedValue.data;
    }

    /**
     * A manual translation is inserted at index 1, above the others, in the first translation's
     * language. With no translations, there is no language to copy and the call does nothing.
     */
    public void addTranslation(String text) {
        if (entries.size() > 1 ) {
            Word firstTranslation = (Word) entries.get(1);
            entries.add(1, new Word(text, firstTranslation.getLangId()));
            adapter.refresh();
        }
    }

    public void setEntriesSelected (boolean value) {
        // Starts at 1 so that the head WordItem at index 0 is skipped.
        for (int i = 1; i < entries.size(); i++) {
            ((Word)entries.get(i)).setSelected(value);
        }
        adapter.refresh();
    }

    public void setWordText (String text) {
        adapter.updateWord(text);
    }

    public void updateEntry(Favorite favorite){
        adapter.updateFavorite(favorite);
    }

    /**
     * Called by ColorPickerDialog after a color is chosen.
     */
    @Override
    public void setWordColor(String color) {
        word.setColor(color);
        adapter.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492892);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            int id = data.getInt("id");
            String name = data.getString("name");
            int langId = data.getInt("langId");
            word = new Word(id, name, langId, null);
            word.setTranscription(data.getString("transcription"));
            word.setPrimary(true);
        }

        Window window = getWindow();
        window.setNavigationBarColor(getThemeColor(2130968867));
        window.setStatusBarColor(getThemeColor(2130968869));

        Toolbar toolbar = (Toolbar) findViewById(2131296936);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        loadTranslations();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623937, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Saves only when at least one translation is selected. The whole list, head included, is
        // handed over, and the loop breaks after the first selected entry so the insert runs once.
        // With nothing selected, nothing is saved and the screen stays open.
        if (id == R.id.action_save) {
            for (int i = 1; i < entries.size(); i++) {
                if (((Word)entries.get(i)).isSelected()) {
                    WordDatabase.getInstance(AddFavActivity.this).insertWordsInBackground(entries);
                    AppUtils.getInstance(this).showToast(getString(2131886112));
                    finish();
                    break;
                }
            }

            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
