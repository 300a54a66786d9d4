/*
 * Runs a word-by-word player for one favorite list that arrives in the launch extras. onCreate
 * themes the window from the favorite's color and restores both spinners from saved positions,
 * then refreshPlayback fills the shared WordCursor singleton and rebuilds the pager from it.
 * Buttons and page swipes reach PlayerService only as start-service intents carrying action
 * strings, and "PLAY_ACTION" broadcasts come back with a "methode" extra. Both paths write the
 * WordCursor counter and the pager's current item, so the two move together. The receiver is
 * registered in the first onResume and released in onDestroy, which also sends the service
 * "action.stopforeground".
 */
package dordelin.alldict.com.base.ui.activity;

import adapters.DropDownArrayAdapter;
import adapters.TabPagerAdapter;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.service.PlayerService;
import dordelin.alldict.com.base.util.ViewPagerCustomDuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.quiz.AppUtils;
import app.quiz.Settings;
import app.quiz.WordCursor;

import fragment.WordFragment;

import model.SortSetting;
import model.Favorite;
import model.Theme;
import model.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Screen that pages through the current word list of one list and drives PlayerService through
 * start-service intents; the service reports back through PlaybackReceiver broadcasts.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, Spinner.OnItemSelectedListener {

    /**
     * Picked from the favorite's color in onCreate and left null when onCreate finishes early for
     * lack of extras.
     */
    private Theme themeHelper;

    /**
     * Built only from the launch extras and passed to WordCursor.loadWords on every refresh.
     */
    private Favorite favorite;
    public Theme getThemeHelper() {
        return themeHelper;
    }

    private ViewPagerCustomDuration viewPager;
    private ImageButton streamButton;
    private Spinner sortSpinner;
    private Spinner modeSpinner;

    /**
     * Created in the first onResume and never reset, so a non-null value means it is registered;
     * onDestroy relies on that to unregister it exactly once.
     */
    private PlaybackReceiver receiver;
    public class PlaybackReceiver extends BroadcastReceiver {

        public PlaybackReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the "methode" extra is ignored, and a value that matches no case
            // below changes nothing.
            if (intent == null || !intent.hasExtra("methode")) {
                return;
            }

            // getStringExtra gives null when "methode" is present but not a String, and
            // requireNonNull turns that into a NullPointerException.
            switch (Objects.requireNonNull(intent.getStringExtra("methode"))) {
                case "action.stop":
                    showStopIcon();
                    break;
                // Besides the icon swap, this advances the cursor like "action.next"; when the
                // page index really changes, ViewPager calls onPageSelected, which sends
                // "action.play" back to the service.
                case "action.play":
                    showPlayIcon();
                    WordCursor.getInstance().nextWord();
                    viewPager.setCurrentItem(WordCursor.getInstance().getCounter());
                    break;
                case "action.next":
                    WordCursor.getInstance().nextWord();
                    viewPager.setCurrentItem(WordCursor.getInstance().getCounter());
                    break;
                case "action.prev":
                    WordCursor.getInstance().previousWord();
                    viewPager.setCurrentItem(WordCursor.getInstance().getCounter());
                    break;
            }
        }
    }

    /**
     * List positions are what Settings stores as the player type: 0 all, 1 word, 2 translation.
     */
    private List buildModeItems() {
        List<SortSetting> items = new ArrayList<>();
        items.add(new SortSetting(getString(R.string.menu_all), SortSetting.SortOrder.ALL, false, false));
        items.add(new SortSetting(getString(R.string.list_category), SortSetting.SortOrder.WORD, false, false));
        items.add(new SortSetting(getString(R.string.translation), SortSetting.SortOrder.TRANSLATION, false, false));
        return items;
    }

    /**
     * List positions are what Settings stores as the player order, 0 to 4; two pairs share a label
     * and differ in SortOrder and the first flag, and RANDOM alone has the last flag false.
     */
    private List buildSortItems() {
        List<SortSetting> items = new ArrayList<>();
        items.add(new SortSetting(getString(R.string.list_sort_by_name), SortSetting.SortOrder.NAME_UP, false, true));
        items.add(new SortSetting(getString(R.string.list_sort_date), SortSetting.SortOrder.DATE_DOWN, true, true));
        items.add(new SortSetting(getString(R.string.list_sort_by_name), SortSetting.SortOrder.NAME_DOWN, true, true));
        items.add(new SortSetting(getString(R.string.list_sort_date), SortSetting.SortOrder.DATE_UP, false, true));
        items.add(new SortSetting(getString(R.string.list_sort_by_mix), SortSetting.SortOrder.RANDOM, false, false));
        return items;
    }

    /**
     * Reads the mode spinner; the value goes to WordCursor.setSortOrder.
     */
    private SortSetting.SortOrder getSelectedMode() {
        return ((SortSetting) modeSpinner.getSelectedItem()).getOrder();
    }

    private void showPlayIcon() {
        streamButton.setImageResource(R.drawable.play);
    }

    /**
     * Unlike showPlayIcon, this tolerates a button that was never looked up.
     */
    private void showStopIcon() {
        if (streamButton != null)
            streamButton.setImageResource(R.drawable.pause);
    }

    /**
     * Used both when onCreate bails out without a favorite and on every onDestroy.
     */
    private void stopPlayerService() {
        Intent stopIntent = new Intent(this, PlayerService.class);
        stopIntent.setAction("action.stopforeground");
        startService(stopIntent);
    }

    private void setupViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // unnötig
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // unnötig
            }

            @Override
            public void onPageSelected(int position) {
                // The cursor takes the new page index before the play intent goes out, so cursor
                // and pager agree at the moment of sending.
                WordCursor.getInstance().setCounter(position);
                Intent serviceIntent = new Intent(PlayerActivity.this, PlayerService.class);
                serviceIntent.setAction("action.play");
                startService(serviceIntent);
            }
        });

        // One page is kept on each side, and turning off clipping lets neighboring pages draw
        // outside the pager's padding and bounds.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        viewPager.setScrollDurationFactor(2d);
    }

    /**
     * The true flag follows attribute references; the raw data is a color only for color
     * attributes, and it reflects whichever theme is set when called.
     */
    private int resolveThemeColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the media stream on this screen, not the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The favorite comes only from the launching intent's extras; "id" defaults to 0 when
        // absent.
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            favorite = new Favorite(extras.getInt("id"),
                    extras.getString("name"),
                    extras.getString("color"),
                    extras.getString("image"));
        }

        // Without a favorite the screen has nothing to show, so the service is stopped, layout
        // setup is skipped and the screen closes.
        if (favorite == null) {
            stopPlayerService();
            finish();
            return;
        }

        // setTheme must run before setContentView so the layout inflates with the favorite's
        // style, and before the bar colors so they are resolved from that style.
        themeHelper = Theme.fromColor(favorite.getColor());

        setTheme(themeHelper.getStyleRes());

        window.setNavigationBarColor(resolveThemeColor(R.attr.colorPrimary));
        window.setStatusBarColor(resolveThemeColor(R.attr.background));

        setContentView(R.layout.activity_player_lollipop);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(null);
        }

        viewPager = findViewById(R.id.pager);
        streamButton = findViewById(R.id.button_player);
        findViewById(R.id.button_prev).setOnClickListener(this);
        findViewById(R.id.button_next).setOnClickListener(this);
        findViewById(R.id.button_interval).setOnClickListener(this);

        TextView lessonLabel = findViewById(R.id.textView5);
        lessonLabel.setText(getString(R.string.label_lesson) + ":");

        streamButton.setOnClickListener(this);

        sortSpinner = findViewById(R.id.sort_spinner);
        modeSpinner = findViewById(R.id.mode_spinner);

        // Each adapter also gets the saved position, setSelection shows it, and the listener is
        // attached only after that restore.
        DropDownArrayAdapter sortAdapter = new DropDownArrayAdapter(
                this, buildSortItems(), Settings.getInstance(this).getSpinnerPlayerOrder());
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(Settings.getInstance(this).getSpinnerPlayerOrder());
        sortSpinner.setOnItemSelectedListener(this);

        DropDownArrayAdapter modeAdapter = new DropDownArrayAdapter(
                this, buildModeItems(), Settings.getInstance(this).getSpinnerPlayerType());
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setSelection(Settings.getInstance(this).getSpinnerPlayerType());
        modeSpinner.setOnItemSelectedListener(this);

        // refreshPlayback reads both spinners and the button and fills the pager, so it must
        // follow all the lookups and the listener setup above.
        setupViewPager();
        refreshPlayback();
    }

    @Override
    public void onClick(View view) {
        // Prev and next only send intents; the pager moves when the service broadcasts back.
        int id = view.getId();
        if (id == R.id.button_next) {
            Intent nextIntent = new Intent(this, PlayerService.class);
            nextIntent.setAction("action.next");
            startService(nextIntent);
        } else if (id == R.id.button_prev) {
            Intent prevIntent = new Intent(this, PlayerService.class);
            prevIntent.setAction("action.prev");
            startService(prevIntent);
        } else if (id == R.id.button_player) {
            // The play drawable is set right away rather than waiting for a broadcast.
            Intent streamIntent = new Intent(this, PlayerService.class);
            streamIntent.setAction("action.stream");
            startService(streamIntent);
            showPlayIcon();
        } else if (id == R.id.button_interval) {
            // The stored interval is in milliseconds and shown in seconds, e.g. 1500 becomes
            // "1.5".
            int intervalMillis = Settings.getInstance(this).cyclePlayerInterval();
            AppUtils.getInstance(this).showToast(getString(R.string.play_duration) + ": " + (intervalMillis / 1000d));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds every page from the cursor's current words and puts the cursor on the page shown;
     * each fragment gets its list index as "id" and the word name. Does nothing before the pager
     * exists.
     */
    public void loadPlaylists() {
        if (viewPager != null) {
            List<Word> listWords = WordCursor.getInstance().getWords();
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
            int id = 0;
            for (Word word : listWords) {
                Bundle bundle = new Bundle();
                bundle.putString("name", word.getText());
                bundle.putInt("id", id);
                Fragment frag = new WordFragment();
                frag.setArguments(bundle);
                adapter.addFragment(frag, word.getText());
                ++id;
            }
            // A fresh adapter replaces the old one on every call, so all word fragments are
            // recreated.
            viewPager.setAdapter(adapter);
            // The counter follows the pager's current item after the adapter swap, not the other
            // way round.
            WordCursor.getInstance().setCounter(viewPager.getCurrentItem());
        }
    }

    /**
     * Order matters: the mode goes to the cursor before loadWords, and loadWords must finish
     * before loadPlaylists reads getWords.
     */
    public void refreshPlayback() {
        WordCursor.getInstance().setSortOrder(getSelectedMode());
        WordCursor.getInstance().loadWords(this, favorite, (SortSetting) sortSpinner.getSelectedItem());
        loadPlaylists();

        // Every refresh resets the button to the pause drawable.
        streamButton.setImageResource(R.drawable.pause);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // Both spinners share this handler, told apart by view id; a null view skips everything,
        // including the reload. E.g. picking "translation" in the mode spinner saves 2 and reloads
        // words in that mode.
        if (view != null) {
            if (adapterView.getId() == R.id.mode_spinner) {
                DropDownArrayAdapter baseAdapter = (DropDownArrayAdapter) modeSpinner.getAdapter();
                baseAdapter.setSelectedPosition(pos);
                baseAdapter.notifyDataSetChanged();
                Settings.getInstance(this).setSpinnerPlayerType(pos);
            } else if (adapterView.getId() == R.id.sort_spinner) {
                DropDownArrayAdapter baseAdapter = (DropDownArrayAdapter) sortSpinner.getAdapter();
                baseAdapter.setSelectedPosition(pos);
                baseAdapter.notifyDataSetChanged();
                Settings.getInstance(this).setSpinnerPlayerOrder(pos);
            }
            refreshPlayback();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // unnötig
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destruction, including recreation after a configuration change.
        stopPlayerService();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registration happens once; since nothing unregisters in onPause, broadcasts still arrive
        // while the screen is paused.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("PLAY_ACTION");
            receiver = new PlaybackReceiver();

            // From API 33 a runtime receiver needs an explicit export flag; this one is registered
            // as exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }
    }
}
