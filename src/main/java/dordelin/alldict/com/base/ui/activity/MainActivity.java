/*
 * Start screen of a two-language dictionary. Every edit of the search field runs search, which
 * switches among three views. An empty field shows the user's lists layout. Any other text shows
 * dictionary matches in the RecyclerView and, below them, matching saved words in a ListView.
 * Submitting through the keyboard's search action or the search button goes openWord → openEntry,
 * which replaces the results with the word's full entry, records it in history and sets
 * openedEntry. openedEntry is what makes the "add" menu item visible. The language button swaps
 * langId and repeats the search. The lists' sort order comes from a spinner saved in Settings, and
 * the lists are reloaded in onResume.
 */
package dordelin.alldict.com.base.ui.activity;

import dordelin.alldict.com.base.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.FavoriteWordAdapter;
import adapters.LanguageArrayAdapter;
import adapters.MultiTypeAdapter;
import adapters.SpinnerArrayAdapter;
import app.quiz.AppUtils;
import app.quiz.RatePrompt;
import app.quiz.Settings;
import database.WordDao;
import database.WordDatabase;
import item.AdItem;
import model.Favorite;
import model.SortSetting;
import model.WordEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: searches the dictionary in language 0 or 1 and opens a word with its translations;
 * with an empty search it lists the user's lists, while searching also the saved words.
 */
public class MainActivity extends AppCompatActivity {

    private EditText searchEdit;
    private Button langButton;
    private TextView statusView;
    private RecyclerView recyclerView;
    private ListView savedWordsList;
    private View listsLayout;
    private ListView favoritesList;
    private Spinner sortSpinner;
    /**
     * One adapter serves both the search matches and an opened entry; setItems swaps what it
     * shows.
     */
    private MultiTypeAdapter adapter;
    private List<SortSetting> sortItems;
    /**
     * Language of dictionary lookups; taken from the "langId" extra only when a "name" extra is
     * present, otherwise 0.
     */
    private int langId = 0;
    /**
     * The entry currently on screen; a non-null value shows the "add" menu item, and search resets
     * it to null.
     */
    private WordEntry openedEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        searchEdit = findViewById(R.id.search_edit);
        langButton = findViewById(R.id.lang_button);
        statusView = findViewById(R.id.status_textview);
        recyclerView = findViewById(R.id.recycler_view);
        savedWordsList = findViewById(R.id.saved_words_list);
        listsLayout = findViewById(R.id.lists_layout);
        favoritesList = findViewById(R.id.favorites_list);
        sortSpinner = findViewById(R.id.sort_spinner);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter(new ArrayList(), this);
        recyclerView.setAdapter(adapter);

        Bundle data = getIntent().getExtras();
        // getInt gives 0 when "langId" is absent, so a "name" extra alone searches language 0.
        if (data != null && data.getString("name") != null) {
            langId = data.getInt("langId");
        }
        langButton.setText(AppUtils.getLanguageName(this, langId));
        // After swapping the language, the current text is searched again so the results match the
        // new language.
        langButton.setOnClickListener(v -> {
            langId = AppUtils.getOtherLangId(langId);
            langButton.setText(AppUtils.getLanguageName(this, langId));
            search(searchEdit.getText().toString());
        });

        setupSortSpinner();
        favoritesList.setOnItemClickListener((parent, view, position, id) ->
                openFavorite((Favorite) parent.getItemAtPosition(position)));

        Settings settings = Settings.getInstance(this);
        View searchButton = findViewById(R.id.search_button);
        // Hiding the button leaves the keyboard's search action as the only way to open a word
        // directly.
        searchButton.setVisibility(settings.isSearchButtonShown() ? View.VISIBLE : View.GONE);
        searchButton.setOnClickListener(v -> openWord(searchEdit.getText().toString()));
        // Returning true consumes the search action; other editor actions return false and get the
        // default handling.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                openWord(searchEdit.getText().toString());
                return true;
            }
            return false;
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke runs search, which clears openedEntry, so typing after opening a
                // word goes back to the result list.
                search(s.toString());
            }
        });

        // With a "name" extra the word opens at once, and both the initial empty search and the
        // keyboard are skipped.
        if (data != null && data.getString("name") != null) {
            openWord(data.getString("name"));
        } else {
            search("");
            if (settings.isKeyboardShown()) {
                AppUtils.showKeyboard(this, searchEdit);
            }
        }

        new RatePrompt(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen returns, so lists created or changed
        // elsewhere appear with the current sort order.
        loadFavorites();
    }

    private void setupSortSpinner() {
        sortItems = new ArrayList<>();
        // This order differs from HistoryActivity's; the saved favorite position indexes this
        // list, so reordering changes what a stored value selects.
        sortItems.add(new SortSetting(getString(R.string.list_sort_by_name), SortSetting.SortOrder.NAME_UP, false, true));
        sortItems.add(new SortSetting(getString(R.string.list_sort_date), SortSetting.SortOrder.DATE_DOWN, true, true));
        sortItems.add(new SortSetting(getString(R.string.list_sort_by_name), SortSetting.SortOrder.NAME_DOWN, true, true));
        sortItems.add(new SortSetting(getString(R.string.list_sort_date), SortSetting.SortOrder.DATE_UP, false, true));
        // Only the upper end is clamped: a stored 5 becomes 3, the last index of the four options.
        int selected = Math.min(Settings.getInstance(this).getLastSpinnerFavorite(), sortItems.size() - 1);
        final SpinnerArrayAdapter sortAdapter = new SpinnerArrayAdapter(this, sortItems, selected);
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(selected);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is saved before the lists are reloaded, so the same order comes back
                // after a restart.
                Settings.getInstance(MainActivity.this).setLastSpinnerFavorite(position);
                sortAdapter.setSelectedPosition(position);
                loadFavorites();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadFavorites() {
        // A new LanguageArrayAdapter is built for each load, using the spinner's current position
        // to pick the SortSetting.
        SortSetting sort = sortItems.get(sortSpinner.getSelectedItemPosition());
        favoritesList.setAdapter(new LanguageArrayAdapter(WordDatabase.getInstance(this).getFavorites(sort), this));
    }

    private void openFavorite(Favorite favorite) {
        Intent intent = new Intent(this, FavoriteViewActivity.class);
        intent.putExtra("id", favorite.getId());
        intent.putExtra("image", favorite.getImage());
        intent.putExtra("color", favorite.getColor());
        intent.putExtra("name", favorite.getName());
        startActivity(intent);
    }

    private void showNotFound(String text) {
        // The status line shows the text trimmed, e.g. " cat " becomes "cat".
        statusView.setText(getString(R.string.word_not_found, text.trim()));
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * An empty text shows the user's lists; otherwise the dictionary words starting with the text
     * and the saved words that contain it.
     */
    private void search(String text) {
        // Clearing openedEntry and rebuilding the menu hides "add" while results rather than an
        // entry are shown.
        openedEntry = null;
        invalidateOptionsMenu();
        statusView.setVisibility(View.GONE);
        // Text made only of spaces counts as empty and shows the lists layout.
        boolean empty = text.trim().length() == 0;
        listsLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        savedWordsList.setVisibility(View.GONE);
        if (empty) {
            return;
        }
        // Dictionary matches depend on langId, but the saved-word query below gets only the text,
        // with no language.
        List<WordEntry> matches = WordDao.getInstance(this).searchWords(text.trim(), langId);
        adapter.setItems(matches);
        if (matches.isEmpty()) {
            // When nothing matches, the RecyclerView stays visible but empty, with the status line
            // under it.
            showNotFound(text);
        }
        List words = WordDatabase.getInstance(this).searchWords(text.trim());
        savedWordsList.setAdapter(new FavoriteWordAdapter(this, words));
        // The saved-words list appears only when at least one saved word matches.
        savedWordsList.setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void openWord(String name) {
        if (name.trim().length() > 0) {
            // Blank text does nothing; otherwise the word is looked up in the current language and
            // passed to openEntry.
            openEntry(WordDao.getInstance(this).findWord(name, langId));
        }
    }

    /**
     * Shows the word with its translations under their categories and saves it to the history; a
     * word without them is reported instead. Either can be added to a list.
     */
    public void openEntry(WordEntry entry) {
        // openedEntry is set and the menu rebuilt before the null check, so "add" shows even for a
        // word reported as not found.
        List list = WordDao.getInstance(this).getWordsWithCategories(entry);
        openedEntry = entry;
        invalidateOptionsMenu();
        if (list == null) {
            showNotFound(entry.getName());
            return;
        }
        // History is written only when the entry has content to show.
        WordDatabase.getInstance(this).saveHistory(entry);
        if (!Settings.getInstance(this).isPaid()) {
            // For unpaid users an ad is placed at index 1, just after the first item; the list
            // returned by getWordsWithCategories is changed in place.
            list.add(1, new AdItem());
        }
        statusView.setVisibility(View.GONE);
        listsLayout.setVisibility(View.GONE);
        savedWordsList.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setItems(list);
        // Scrolling to the top and hiding the keyboard show the new entry from its start.
        recyclerView.scrollToPosition(0);
        AppUtils.hideKeyboard(this, searchEdit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Runs again after each invalidateOptionsMenu, so the "add" item follows openedEntry.
        menu.findItem(R.id.action_add).setVisible(openedEntry != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        // The check on openedEntry matters because the item can still be selected before the menu
        // is rebuilt.
        if (id == R.id.action_add && openedEntry != null) {
            intent = new Intent(this, AddFavActivity.class);
            intent.putExtra("id", openedEntry.getWordId());
            intent.putExtra("name", openedEntry.getName());
            intent.putExtra("langId", openedEntry.getLangId());
            intent.putExtra("transcription", openedEntry.getTranscription());
        } else if (id == R.id.action_history) {
            intent = new Intent(this, HistoryActivity.class);
        } else if (id == R.id.action_new_list) {
            intent = new Intent(this, NewFavoriteActivity.class);
        } else if (id == R.id.action_settings) {
            intent = new Intent(this, SettingsActivity.class);
        } else if (id == R.id.action_buy) {
            intent = new Intent(this, BillingActivity.class);
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Each handled branch only picks an Intent; unknown ids return early through super, so
        // startActivity runs exactly once here.
        startActivity(intent);
        return true;
    }
}
