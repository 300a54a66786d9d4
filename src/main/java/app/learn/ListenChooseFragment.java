/*
 * Runs a listening quiz card where the word's audio is played and the learner picks which of up to
 * four shown words was heard. onCreateView creates the session and binds the views, then
 * loadQuestion fetches the next word and its choices, fills the cards and speaks the word. A card
 * tap goes to selectOption, which colours the correct and the chosen card, stores the result
 * through WordDatabase and starts a Timer. That Timer, a second tap or the reset button ends in
 * advance, which loads the next question or hands control back to the activity's random practice.
 * The timer field is read on both the UI thread and the Timer thread, and cancelTimer clears it on
 * each new question and in onStop.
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

import app.quiz.ColorResolver;
import app.quiz.ExerciseTypes;
import app.quiz.Settings;
import app.quiz.SpeechPlayer;

import database.WordDatabase;

import model.Lesson;
import model.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenChooseFragment extends Fragment implements View.OnClickListener {

    private LearnActivity activity;
    private Word currentWord;
    /**
     * Choice words for the current question, in the same order as wordViews and cardViews, so one
     * index names the same card in all three lists.
     */
    private List options;
    private ExerciseTypes session;
    private ArrayList wordViews;
    private ArrayList cardViews;
    private CheckBox starCheckBox;
    /**
     * Set from an answer until the next question or onStop; while it is non-null, selectOption
     * takes a further card tap as a request to move on.
     */
    private Timer timer;
    private int textColor;
    private int selectedCardColor;
    private int correctCardColor;

    /**
     * position is the tapped card's index from onClick, 0 to 3. The correct card is the first
     * option whose text currentWord matches; if none matches, correctIndex stays 0 and the first
     * card is shown as correct.
     */
    private void selectOption(int position) {
        if (timer == null) {
            int correctIndex = 0;
            for (int i = 0; i < options.size(); i++) {
                if (currentWord.matchesWord(((Word) options.get(i)).getText())) {
                    correctIndex = i;
                    break;
                }
            }
            ((TextView) wordViews.get(correctIndex)).setTextColor(textColor);
            ((CardView) cardViews.get(correctIndex)).setCardBackgroundColor(correctCardColor);
            // A wrong pick marks both cards and records an error, while a right pick adds 1 to the
            // word's result count. Example: tapping card 2 when the answer is card 0 gives card 0
            // correctCardColor and card 2 selectedCardColor.
            if (correctIndex != position) {
                ((TextView) wordViews.get(position)).setTextColor(textColor);
                ((CardView) cardViews.get(position)).setCardBackgroundColor(selectedCardColor);
                WordDatabase.getInstance(activity).markResultError(currentWord);
            } else {
                WordDatabase.getInstance(activity).increaseResultCount(currentWord, 1);
            }
            if (Settings.getInstance(getActivity()).isAutoPlay()) {
                SpeechPlayer.getInstance(getActivity()).speak(currentWord.getAudio());
            }
            // after a short pause, wait for the pronunciation to end before moving on
            final Timer started = timer = new Timer();
            // The task runs on the Timer's own thread after 2000 ms. It polls the player every 200
            // ms and then posts advance() to the UI thread, because views may only be touched
            // there; the posted advance() is skipped if this timer was cancelled meanwhile.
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
            // An answer was already given and its timer is still pending, so this tap skips the
            // wait.
            advance();
        }
    }

    /**
     * In random mode loadQuestion is not called, so the timer is cancelled here instead.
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
     * Clears the answer colours left by the previous question before the new options are shown.
     */
    private void resetCardColors() {
        for (Object o : cardViews) {
            ((CardView) o).setCardBackgroundColor(textColor);
        }
    }

    /**
     * Puts the four text views and four cards into parallel lists in card order, which onClick's
     * fixed positions 0 to 3 rely on, and resolves the three colours once for all later questions.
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

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listen_choose, container, false);
        activity = (LearnActivity) getActivity();
        // activity must be assigned first, because the session and bindViews both read it.
        session = new ExerciseTypes(activity, Lesson.ExerciseType.LISTEN_CHOOSE, activity.getFavorite().getId(), true);
        bindViews(v);
        loadQuestion();
        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending advance so that it does not run after the fragment has stopped.
        cancelTimer();
    }

    /**
     * Does nothing until onCreateView has created the session. Cancelling the timer first stops
     * the previous answer's delayed advance from skipping past this new question.
     */
    public void loadQuestion() {
        if (session != null) {
            cancelTimer();
            activity.slideInCard();
            currentWord = session.nextWord();
            // The star is checked when the word has 6 or more errors: 6 checks it and 5 clears it.
            if (currentWord.getErrorCount() >= 6) {
                starCheckBox.setChecked(true);
            } else {
                starCheckBox.setChecked(false);
            }
            resetCardColors();
            // Only as many text views as there are options are filled. More than four options
            // would overrun wordViews, and with fewer than four the remaining cards are hidden.
            options = WordDatabase.getInstance(activity).getChoiceWordsSameLanguage(currentWord, activity.getFavorite().getId());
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
                // Reset adds 2 to the result count, against 1 for a correct pick, and moves on
                // without waiting.
                WordDatabase.getInstance(activity).increaseResultCount(currentWord, 2);
                advance();
                return;
            case R.id.starCheckBox:
                // The checkbox has already toggled when the click arrives, so its new state is
                // what goes to the database.
                if (starCheckBox.isChecked()) {
                    WordDatabase.getInstance(activity).updateWordErrorsRecursive(currentWord, true);
                } else {
                    WordDatabase.getInstance(activity).updateWordErrorsRecursive(currentWord, false);
                }
                return;
        }
    }
}
