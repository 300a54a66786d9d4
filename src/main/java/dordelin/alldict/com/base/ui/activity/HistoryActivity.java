/*
 * Shows the stored lookup history as a list, ordered by the sort option picked in a spinner and
 * narrowed by the text in a search field. onCreate sets up the toolbar, the adapter, the spinner
 * and a text watcher, and then loads the rows once. After that, every change of sort option or
 * search text goes through refresh. refresh queries WordDatabase.searchHistory again, refills the
 * one list the adapter also holds, and updates the row count. The spinner position is saved in
 * Settings and restored on the next start, falling back to 0 when the stored value is outside the
 * option list.
 */
package dordelin.alldict.com.base.ui.activity;

import adapters.HistoryAdapter;
import adapters.SpinnerArrayAdapter;

import dordelin.alldict.com.base.R;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quiz.Settings;

import database.WordDatabase;

import model.SortSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The looked-up words, sorted as chosen in the spinner and narrowed by the search field; a tap
 * opens the word in MainActivity, a long press starts multi-select delete.
 */
public class HistoryActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Raw list shared with HistoryAdapter; refresh clears and refills it in place, and its size
     * feeds the count text.
     */
    private final List history = new ArrayList();
    private List<SortSetting> sortItems;
    private HistoryAdapter adapter;
    private SpinnerArrayAdapter spinnerAdapter;
    private Spinner sortSpinner;
    private EditText searchEdit;
    /**
     * Shows how many rows are listed; written only through updateCountText.
     */
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.history);
        }
        // The toolbar's up arrow only closes this screen; there is no parent activity to navigate
        // to.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        countText = findViewById(R.id.history_count);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter removes deleted rows from this same list, so it is refilled, never replaced.
        adapter = new HistoryAdapter(history, this);
        recyclerView.setAdapter(adapter);

        sortItems = buildSortItems();
        // A stored position outside 0..4, such as 7 or -1, falls back to 0, the first option in
        // buildSortItems, so sortItems.get never goes out of range.
        int position = Settings.getInstance(this).getLastSpinnerHistory();
        if (position < 0 || position >= sortItems.size()) {
            position = 0;
        }
        sortSpinner = findViewById(R.id.sort_spinner);
        // The spinner adapter is given the position too, so it can mark the chosen option itself;
        // onItemSelected keeps that mark in step.
        spinnerAdapter = new SpinnerArrayAdapter(this, sortItems, position);
        sortSpinner.setAdapter(spinnerAdapter);
        // The selection is set before the listener is attached, and refresh at the end of onCreate
        // reads this position to pick the SortSetting.
        sortSpinner.setSelection(position, false);
        sortSpinner.setOnItemSelectedListener(this);

        searchEdit = findViewById(R.id.history_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the query; refresh reads the field itself, so the Editable
                // passed here is not used.
                refresh();
            }
        });

        // The first load comes last, because refresh needs searchEdit, sortSpinner and countText
        // to be assigned already.
        refresh();
    }

    /**
     * Positions are stored in Settings; the default position 2 is the newest first.
     */
    private List<SortSetting> buildSortItems() {
        List<SortSetting> items = new ArrayList<>();
        items.add(new SortSetting(getString(R.string.list_sort_by_name), SortSetting.SortOrder.NAME_UP, false, true));
        items.add(new SortSetting(getString(R.string.list_sort_by_name), SortSetting.SortOrder.NAME_DOWN, true, true));
        items.add(new SortSetting(getString(R.string.list_sort_date), SortSetting.SortOrder.DATE_DOWN, true, true));
        items.add(new SortSetting(getString(R.string.list_sort_date), SortSetting.SortOrder.DATE_UP, false, true));
        items.add(new SortSetting(getString(R.string.list_sort_popularity), SortSetting.SortOrder.POPULARITY_DOWN, true, true));
        return items;
    }

    /**
     * A selection is ended first, since it holds positions of the rows being replaced.
     */
    private void refresh() {
        adapter.finishActionMode();
        // The spinner position indexes sortItems directly, so the order built in buildSortItems
        // defines what each position means.
        SortSetting sortSetting = sortItems.get(sortSpinner.getSelectedItemPosition());
        history.clear();
        // The search text is passed untrimmed, exactly as typed.
        history.addAll(WordDatabase.getInstance(this).searchHistory(sortSetting, searchEdit.getText().toString(), 0));
        adapter.notifyDataSetChanged();
        updateCountText();
    }

    /**
     * Formats history_count with the current size of the shared list, so it must run after any
     * change to that list to stay accurate.
     */
    public void updateCountText() {
        countText.setText(getString(R.string.history_count, history.size()));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The new position is saved first so it is restored next time, then marked in the spinner
        // adapter, then the rows are reloaded in the new order.
        Settings.getInstance(this).setLastSpinnerHistory(position);
        spinnerAdapter.setSelectedPosition(position);
        refresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
