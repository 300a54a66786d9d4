/*
 * Runs a listening quiz card where the word's audio is played and the learner picks its
 * translation from up to four shown words. onCreateView creates the session, binds the views and
 * draws the language labels, then loadQuestion fetches the next word with its choices, fills the
 * cards and speaks the word. A card tap goes to selectOption, which colours the correct and the
 * chosen card, records the result and starts a Timer whose task later calls advance on the UI
 * thread. advance then loads the next question or returns to the activity's random practice.
 * Tapping the from or to label toggles a lesson setting in Settings and redraws both labels.
 */
package app.learn;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.LearnActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import at.markushi.ui.CircleButton;

import app.quiz.AppUtils;
import app.quiz.ColorResolver;
import app.quiz.ExerciseTypes;
import app.quiz.LabelHelper;
import app.quiz.Settings;
import app.quiz.SpeechPlayer;

import database.WordDatabase;

import model.Lesson;
import model.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenTransFragment extends Fragment implements View.OnClickListener {

    private LearnActivity activity;
    private Word currentWord;
    /**
     * Choice words for the current question, indexed in step with wordViews and cardViews.
     */
    private List options;
    private ExerciseTypes session;
    private ArrayList wordViews;
    private ArrayList cardViews;
    private CheckBox starCheckBox;
    /**
     * Non-null between an answer and the next question or onStop; selectOption checks it to tell a
     * first tap from a later one.
     */
    private Timer timer;
    private int textColor;
    private int selectedCardColor;
    private int correctCardColor;
    /**
     * Language labels bound by refreshLabels; both also take clicks that toggle the lesson
     * direction.
     */
    private TextView fromTextView;
    private TextView toTextView;

    /**
     * The correct card is the first option whose text currentWord accepts as its translation. If
     * no option matches, correctIndex stays 0, so the first card is coloured correct.
     */
    private void selectOption(int position) {
        if (timer == null) {
            int correctIndex = 0;
            for (int i = 0; i < options.size(); i++) {
                if (currentWord.matchesTranslation(((Word) options.get(i)).getText())) {
                    correctIndex = i;
                    break;
                }
            }
            ((TextView) wordViews.get(correctIndex)).setTextColor(textColor);
            ((CardView) cardViews.get(correctIndex)).setCardBackgroundColor(correctCardColor);
            // Example: the answer is card 1 and card 3 is tapped. Card 1 gets correctCardColor,
            // card 3 gets selectedCardColor and an error is recorded. Tapping card 1 instead only
            // adds 1 to the result count.
            if (correctIndex != position) {
                ((TextView) wordViews.get(position)).setTextColor(textColor);
                ((CardView) cardViews.get(position)).setCardBackgroundColor(selectedCardColor);
                WordDatabase.getInstance(activity).markResultError(currentWord);
            } else {
                WordDatabase.getInstance(activity).increaseResultCount(currentWord, 1);
            }
            if (Settings.getInstance(getActivity()).isAutoPlay()) {
                // When the word is in the learner's native language, the correct option's audio is
                // played. Otherwise the word's own text is shown as a toast and its own audio is
                // played.
                if (Settings.getInstance(getActivity()).getNativeLangId() == currentWord.getLangId()) {
                    SpeechPlayer.getInstance(getActivity()).speak(((Word) options.get(correctIndex)).getAudio());
                } else {
                    AppUtils.getInstance(getActivity()).showToast(currentWord.getText());
                    SpeechPlayer.getInstance(getActivity()).speak(currentWord.getAudio());
                }
            }
            // after a short pause, wait for the pronunciation to end before moving on
            final Timer started = timer = new Timer();
            // After 2000 ms this runs on the Timer thread, waits in 200 ms steps until playback
            // stops, and then advances on the UI thread unless this timer was cancelled meanwhile.
            timer.schedule(new TimerTask() {
                public void run() {
                    while (SpeechPlayer.getInstance(getActivity()).isPlaying()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (timer == started) {
                                advance();
                            }
                        }
                    });
                }

            }, 2000);
        } else {
            // A second tap while the timer is still pending moves on at once.
            advance();
        }
    }

    /**
     * In random mode the timer is cancelled here, because loadQuestion, which would otherwise
     * cancel it, is not reached.
     */
    private void advance() {
        if (!activity.isRandomMode()) {
            loadQuestion();
        } else {
            cancelTimer();
            activity.showRandomPractice();
        }
    }

    /**
     * Run before each question so that no card keeps the previous answer's colours.
     */
    private void resetCardColors() {
        for (Object o : cardViews) {
            ((CardView) o).setCardBackgroundColor(textColor);
        }
    }

    /**
     * The four text views and four cards go into parallel lists in card order, matching the
     * positions 0 to 3 that onClick passes to selectOption.
     */
    private void bindViews(View root) {
        CircleButton speakButton = (CircleButton) root.findViewById(R.id.playImageButton);
        speakButton.setOnClickListener(this);
        speakButton.setColor(activity.getPalette().accentColor());
        TextView textView1 = (TextView) root.findViewById(R.id.choiceOneTextView);
        TextView textView2 = (TextView) root.findViewById(R.id.choiceTwoTextView);
        TextView textView3 = (TextView) root.findViewById(R.id.choiceThreeTextView);
        TextView textView4 = (TextView) root.findViewById(R.id.choiceFourTextView);
        CardView cardView1 = (CardView) root.findViewById(R.id.choiceOneCardView);
        CardView cardView2 = (CardView) root.findViewById(R.id.choiceTwoCardView);
        CardView cardView3 = (CardView) root.findViewById(R.id.choiceThreeCardView);
        CardView cardView4 = (CardView) root.findViewById(R.id.choiceFourCardView);
        starCheckBox = (CheckBox) root.findViewById(R.id.starCheckBox);
        starCheckBox.setOnClickListener(this);
        fromTextView = (TextView) root.findViewById(R.id.fromTextView);
        toTextView = (TextView) root.findViewById(R.id.toTextView);
        fromTextView.setOnClickListener(this);
        toTextView.setOnClickListener(this);
        ImageButton resetImageButton = (ImageButton) root.findViewById(R.id.resetImageButton);
        resetImageButton.setOnClickListener(this);
        resetImageButton.setColorFilter(activity.getPalette().accentColor());
        cardView1.setOnClickListener(this);
        cardView2.setOnClickListener(this);
        cardView3.setOnClickListener(this);
        cardView4.setOnClickListener(this);
        wordViews = new ArrayList();
        wordViews.add(textView1);
        wordViews.add(textView2);
        wordViews.add(textView3);
        wordViews.add(textView4);
        cardViews = new ArrayList();
        cardViews.add(cardView1);
        cardViews.add(cardView2);
        cardViews.add(cardView3);
        cardViews.add(cardView4);
        textColor = ColorResolver.resolve(getActivity(), R.color.colorTextOnCard);
        selectedCardColor = ColorResolver.resolve(getActivity(), R.color.colorRed);
        correctCardColor = ColorResolver.resolve(getActivity(), R.color.colorGreen);

    }

    /**
     * Redraws both labels from the session's exercise type and the palette, so it must run after
     * the session exists and after any toggle.
     */
    private void refreshLabels() {
        LabelHelper.bindLanguageLabels(
                fromTextView, toTextView, session.getType().toString(), activity.getPalette(), getActivity()
        );
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listen_trans, container, false);
        activity = (LearnActivity) getActivity();
        // activity is assigned just before, since the session, bindViews and refreshLabels all
        // read it.
        session = new ExerciseTypes(activity, Lesson.ExerciseType.LISTEN_CHOOSE_TRANS, activity.getFavorite().getId(), false);
        bindViews(v);
        refreshLabels();
        loadQuestion();
        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending delayed advance so that it cannot load a question after the fragment
        // has stopped.
        cancelTimer();
    }

    /**
     * Does nothing until onCreateView sets the session. The timer is cancelled first so that the
     * last answer's delayed advance cannot skip this question.
     */
    public void loadQuestion() {
        if (session != null) {
            cancelTimer();
            activity.slideInCard();
            currentWord = session.nextWord();
            // A word with 6 or more errors shows its star checked; with 5 or fewer it is cleared.
            if (currentWord.getErrorCount() >= 6) {
                starCheckBox.setChecked(true);
            } else {
                starCheckBox.setChecked(false);
            }
            resetCardColors();
            // Cards past the number of options are made invisible, so with three options the
            // fourth card is hidden.
            options = WordDatabase.getInstance(activity).getChoiceWords(currentWord, activity.getFavorite().getId());
            for (int i = 0; i < options.size(); i++) {
                ((TextView) wordViews.get(i)).setTextColor(activity.getPalette().accentColor());
                ((TextView) wordViews.get(i)).setText(((Word) options.get(i)).getText());
            }
            for (int i = 0; i < cardViews.size(); i++) {
                ((CardView) cardViews.get(i)).setVisibility(i < options.size() ? View.VISIBLE : View.INVISIBLE);
            }
            SpeechPlayer.getInstance(activity).speak(currentWord.getAudio());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playButton:
                SpeechPlayer.getInstance(activity).speak(currentWord.getAudio());
                return;
            case R.id.choiceOneCardView:
                selectOption(0);
                return;
            case R.id.choiceTwoCardView:
                selectOption(1);
                return;
            case R.id.choiceThreeCardView:
                selectOption(2);
                return;
            case R.id.choiceFourCardView:
                selectOption(3);
                return;
            case R.id.nextButton:
                advance();
                return;
            case R.id.playImageButton:
                SpeechPlayer.getInstance(activity).speak(currentWord.getAudio());
                return;
            case R.id.resetImageButton:
                // Reset adds 2 to the word's result count and loads the next question at once.
                WordDatabase.getInstance(activity).increaseResultCount(currentWord, 2);
                advance();
                return;
            case R.id.toTextView:
                // The to label toggles setting 1 and the from label setting 0 for this exercise
                // type, and then both labels are redrawn.
                Settings.getInstance(getActivity()).toggleLesson(1, session.getType().toString());
                refreshLabels();
                return;
            case R.id.fromTextView:
                Settings.getInstance(getActivity()).toggleLesson(0, session.getType().toString());
                refreshLabels();
                return;
            case R.id.starCheckBox:
                // By the time the click arrives the checkbox has already changed, so its current
                // state is stored.
                if (starCheckBox.isChecked()) {
                    WordDatabase.getInstance(activity).updateWordErrorsRecursive(currentWord, true);
                } else {
                    WordDatabase.getInstance(activity).updateWordErrorsRecursive(currentWord, false);
                }
                return;
        }
    }
}
