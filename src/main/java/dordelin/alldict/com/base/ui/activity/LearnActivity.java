package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.learn.ListenChooseFragment;
import app.learn.ListenTransFragment;
import app.learn.ListenWriteFragment;
import app.learn.ListenWriteFragment2;
import app.learn.ListenWriteTransFragment;
import app.learn.WordChooseFragment;
import database.WordDatabase;
import dordelin.alldict.com.base.R;
import model.Favorite;
import model.Lesson;
import model.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One exercise of a list (extras id, image, color, name and type, the lesson type's name). In
 * random practice, chosen in the menu, every answered word is followed by another exercise of the
 * list's lessons.
 */
public class LearnActivity extends AppCompatActivity {

    private Favorite favorite;
    private Theme palette;
    private Lesson.ExerciseType type;
    private boolean randomMode;
    private View card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The extras must be present. A missing "type" makes valueOf throw NullPointerException,
        // and a "type" that is no ExerciseType name makes it throw IllegalArgumentException.
        favorite = new Favorite(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
        type = Lesson.ExerciseType.valueOf(extras.getString("type"));
        palette = Theme.fromColor(favorite.getColor());
        // Must come before setContentView so the layout inflates with the list's style.
        setTheme(palette.getStyleRes());

        setContentView(R.layout.activity_learn);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setBackgroundColor(palette.accentColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(favorite.getName());

        card = findViewById(R.id.learn_container);
        card.setBackgroundColor(palette.getBackgroundColor());
        // the list screen refreshes its counts when an exercise ends
        setResult(RESULT_OK);

        // On recreation the fragment manager restores the exercise already shown, and replacing it
        // here would start it over.
        if (savedInstanceState == null) {
            showExercise(type);
        }
    }

    public Favorite getFavorite() {
        return favorite;
    }

    public Theme getPalette() {
        return palette;
    }

    public boolean isRandomMode() {
        return randomMode;
    }

    /**
     * Shows another exercise, taken at random from the list's lessons that are marked for learning
     * (all of them when none is); the player's listening lesson is not one of them.
     */
    public void showRandomPractice() {
        List<Lesson.ExerciseType> types = new ArrayList<>();
        List<Lesson.ExerciseType> others = new ArrayList<>();
        for (Object o : WordDatabase.getInstance(this).getLessons(favorite)) {
            Lesson lesson = (Lesson) o;
            if (lesson.getType() != Lesson.ExerciseType.LISTEN) {
                others.add(lesson.getType());
                // The current type is left out so that a different exercise follows. The fallback
                // list may include it again.
                if (lesson.isLearn() && lesson.getType() != type) {
                    types.add(lesson.getType());
                }
            }
        }
        if (types.isEmpty()) {
            types = others;
        }
        // With no lessons except LISTEN, type is kept and the same exercise repeats. For three
        // candidates nextInt(3) picks index 0, 1 or 2.
        if (!types.isEmpty()) {
            type = types.get(new Random().nextInt(types.size()));
        }
        showExercise(type);
    }

    /**
     * The exercise card slides in from the side as the next word comes.
     */
    public void slideInCard() {
        // Starts one card width to the right and moves to 0 in 250 ms. Before layout the width is
        // 0, so the card does not slide.
        card.setTranslationX(card.getWidth());
        card.animate().translationX(0).setDuration(250).start();
    }

    private void showExercise(Lesson.ExerciseType exercise) {
        // Replace removes the previous exercise fragment. The commit runs asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.learn_container, fragmentOf(exercise)).commit();
    }

    /**
     * A lesson type without a fragment of its own takes the nearest one: typing the word
     * (WORD_WRITE) or its translation (WORD_WRITE_TRANS), listening (LISTEN) with the listening choice.
     */
    private static Fragment fragmentOf(Lesson.ExerciseType exercise) {
        switch (exercise) {
            case LISTEN:
            case LISTEN_CHOOSE:
                return new ListenChooseFragment();
            case LISTEN_CHOOSE_TRANS:
                return new ListenTransFragment();
            case LISTEN_WRITE:
            case WORD_WRITE:
                return new ListenWriteFragment2();
            case LISTEN_WRITE_TRANS:
            case WORD_WRITE_TRANS:
                return new ListenWriteTransFragment();
            case LISTEN_REPEAT:
                return new ListenWriteFragment();
            default:
                return new WordChooseFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_learn, menu);
        menu.findItem(R.id.action_random).setChecked(randomMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_random) {
            // Only the flag flips. The exercise on screen stays as it is.
            randomMode = !randomMode;
            item.setChecked(randomMode);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
