/*
 * Collects words and their translations typed into an editable list, then saves the complete pairs
 * into the favorite passed in the intent. The favorite's color picks the theme, which is applied
 * before the layout is inflated. A stored direction decides which language fills the left column.
 * The swap button flips that direction, reverses every pair, saves the new direction and rebuilds
 * the adapter. The floating button appends empty rows, and saving keeps only pairs with text on
 * both sides before finishing with RESULT_OK.
 */
package dordelin.alldict.com.base.ui.activity;

import adapters.EditableRowAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import database.WordDatabase;

import app.quiz.AppUtils;
import app.quiz.ColorResolver;
import app.quiz.Settings;

import model.Favorite;
import model.Theme;
import model.Word;
import model.WordPair;

import java.util.ArrayList;
import java.util.List;

public class NewWordActivity extends AppCompatActivity {
    private Favorite favorite;
    /**
     * Language id of the left column. toggleDirection treats it as 0 or 1, and
     * AppUtils.getOtherLangId gives the right column's language.
     */
    private int direction;
    private EditableRowAdapter adapter;
    private RecyclerView wordList;
    private TextView leftText, rightText;
    private ImageButton swapButton;
    private Theme theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // The favorite must arrive in the extras, because its color is read next to choose the
        // theme.
        if (extras != null){
            favorite = new Favorite(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
        }
        direction = Settings.getInstance(this).getNewWordDirection();
        theme = Theme.fromColor(favorite.getColor());
        // setTheme must precede setContentView so that the inflated views, and the bar colors
        // resolved next, use the favorite's theme.
        setTheme(theme.getStyleRes());

        getWindow().setNavigationBarColor(resolveThemeColor(2130968867));
        getWindow().setStatusBarColor(resolveThemeColor(2130968869));



        setContentView(2131492903);

        FloatingActionButton fab = findViewById(2131296553);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.addEmptyRows();
                // Scrolls to the last position so the rows just appended come into view.
                wordList.scrollToPosition(adapter.getItemCount() - 1);
            }
        });

        Toolbar toolbar = findViewById(2131296926);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getWindow().setNavigationBarColor(resolveThemeColor(2130968867));
        getWindow().setStatusBarColor(resolveThemeColor(2130968869));

        findViewById(2131296383).setBackgroundColor(theme.getBackgroundColor());

        leftText = findViewById(2131296962);
        rightText = findViewById(2131296963);

       swapButton = findViewById(2131296407);
       swapButton.setColorFilter(ColorResolver.resolve(this, 2131100447));
       swapButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Animation animation = AnimationUtils.loadAnimation(NewWordActivity.this, 2130772013);
               swapButton.startAnimation(animation);
               // The button plays its animation while toggleDirection swaps the labels and the
               // rows.
               toggleDirection();
           }
       });

        wordList = findViewById(2131296655);
        wordList.setBackgroundColor(theme.getBackgroundColor());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        wordList.setLayoutManager(manager);

        // The left label names the direction language and the right label the other one, matching
        // how createPairs tags the words.
        leftText.setText(AppUtils.getLanguageName(this, direction));
        rightText.setText(AppUtils.getLanguageName(this, AppUtils.getOtherLangId(direction)));



        List<WordPair> pairs = createPairs();

        // The adapter takes direction in its constructor, so a change of direction needs a new
        // adapter, as toggleDirection builds.
        adapter = new EditableRowAdapter(pairs, theme, this, direction);

        wordList.setAdapter(adapter);




    }

    private List<WordPair> createPairs(){
        List<WordPair> pairs = new ArrayList<>();

        // Starts with six blank pairs. Each left word is tagged with the direction language and
        // each right word with the other.
        for(int i = 0; i < 6; i++){
            Word left = new Word("", direction);
            Word right = new Word("", AppUtils.getOtherLangId(direction));
            WordPair pair = new WordPair(left, right);
            pairs.add(pair);
        }


        return pairs;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623948, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 2131296348){
            saveWords();
        }else {
            if (id == android.R.id.home){
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private int resolveThemeColor(int attr) {

        TypedValue tv = new TypedValue();

        getTheme().resolveAttribute(attr, tv, true);

        return tv.data;

    }

  private void animateSwap(){
      // Each label slides by this offset toward the other label's side.
      float offset = AppUtils.getInstance(this).dp(40);

      Animation leftAnimation = new TranslateAnimation(0, offset, 0, 0);
      leftAnimation.setDuration(150);
      leftAnimation.setFillAfter(true);

      leftText.startAnimation(leftAnimation);

      Animation rightAnimation = new TranslateAnimation(0, -offset, 0, 0);
      rightAnimation.setDuration(150);
      rightAnimation.setFillAfter(true);

      rightText.startAnimation(rightAnimation);

      String leftTemp = leftText.getText().toString();
      String rightTemp = rightText.getText().toString();
      leftText.setText(rightTemp);
      rightText.setText(leftTemp);

      // startAnimation replaces a view's current animation, so this second pair takes over at
      // once. The labels swap their text, and each slides from the offset back to its place over
      // 150 ms.
      Animation leftAnimation2 = new TranslateAnimation(offset, 0, 0, 0);
      leftAnimation2.setDuration(150);
      leftAnimation2.setFillAfter(true);

      leftText.startAnimation(leftAnimation2);

      Animation rightAnimation2 = new TranslateAnimation(-offset, 0, 0, 0);
      rightAnimation2.setDuration(150);
      rightAnimation2.setFillAfter(true);

      rightText.startAnimation(rightAnimation2);
  }

    private void toggleDirection() {

        List<WordPair> newPairs = new ArrayList<>();
        animateSwap();
        // Both branches reverse every pair the same way; only the new direction differs, so 1
        // becomes 0 and any other value becomes 1. For example, under direction 1 the pair (casa,
        // house) becomes (house, casa) under direction 0. The Word objects are reused, so each
        // keeps its typed text and its own language.
        if (direction == 1){
            direction = 0;
            for (WordPair pair: adapter.getItems()) {
                WordPair newPair = new WordPair(pair.getSecond(), pair.getFirst());
                newPairs.add(newPair);
            }
        }else {
            direction = 1;
            for (WordPair pair: adapter.getItems()) {
                WordPair newPair = new WordPair(pair.getSecond(), pair.getFirst());
                newPairs.add(newPair);
            }
        }
        // Stored so the next opening of this screen starts in the same direction.
        Settings.getInstance(this).setNewWordDirection(direction);
        adapter = new EditableRowAdapter(newPairs, theme, this, direction);
        wordList.setAdapter(adapter);

    }

    private void saveWords() {
        List<WordPair> filtered = new ArrayList<>();
        for (WordPair pair: adapter.getItems()) {
            // Only pairs with text on both sides are kept. Whitespace counts as text, since only
            // the length is checked.
            if (pair.getFirst().getText().length() > 0 && pair.getSecond().getText().length() > 0){
                filtered.add(pair);
            }
        }

        // If no pair is complete, nothing is saved and the screen stays open without a message.
        // Otherwise all complete pairs go to the favorite in one insert call, a toast confirms the
        // save, and RESULT_OK is returned.
        if (filtered.size() > 0){
            WordDatabase.getInstance(this).insertWordsWithTranslations(filtered, favorite);
            AppUtils.getInstance(this).showToast(getString(2131886112));
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }
}
