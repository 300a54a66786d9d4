/*
 * Runs a multiple-choice exercise: a word, with its transcription if any, appears above up to four
 * cards holding candidate translations, and tapping a card grades that pick. onCardSelected
 * colours the correct and chosen cards, records the result, may speak the answer, and starts a
 * timer that later advances to the next word. The timer field also marks the word as graded: while
 * it is set, any card tap skips ahead at once. showWord, advance in random mode and onStop all
 * clear it, so a pending callback does nothing. The language labels and mark box work as in the
 * listen-write exercises.
 */
package app.learn;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.LearnActivity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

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

public class WordChooseFragment extends Fragment implements View.OnClickListener
{

    private Word word;
    private LearnActivity activity;
    private ImageButton speakButton;
    private ExerciseTypes session;
    private TextView wordText;
    /**
     * Card texts for A to D at indices 0 to 3, in the same order as choiceCards and as the indices
     * onClick passes to onCardSelected.
     */
    private ArrayList choiceTexts;
    private ArrayList choiceCards;

    private TextView labelA, labelB;


    private CheckBox markBox;

    /**
     * Choice words for the current word; entry i is shown on card i, so only the first
     * choices.size() cards are in use.
     */
    private List choices;
    private int cardColor, correctColor, wrongColor;
    /**
     * Null until the current word is graded; set by onCardSelected and cleared by cancelTimer.
     */
    private Timer timer;

    /**
     * Grades a tap on card chosenIndex, or advances at once if the word was already graded.
     */
    private void onCardSelected(int chosenIndex) {

        if (timer == null) {

            // Stays 0 if no choice matches a translation, so card A is then marked correct. If
            // only the third choice matches, the loop stops at i = 2 and card C gets correctColor.
            int correctIndex = 0;

            for (int i = 0; i < choices.size(); i++) {

                if (word.matchesTranslation(((Word) choices.get(i)).getText())) {
                    correctIndex = i;
                    break;
                }
            }

            ((TextView) choiceTexts.get(correctIndex)).setTextColor(cardColor);
            ((CardView) choiceCards.get(correctIndex)).setCardBackgroundColor(correctColor);


            // A right pick adds a result count of 1; a wrong pick also colours the chosen card
            // with wrongColor and records an error.
            if (correctIndex == chosenIndex) {

                WordDatabase.getInstance(activity).increaseResultCount(word, 1);
            } else {

                ((TextView) choiceTexts.get(chosenIndex)).setTextColor(cardColor);
                ((CardView) choiceCards.get(chosenIndex)).setCardBackgroundColor(wrongColor);
                WordDatabase.getInstance(activity).markResultError(word);

            }

            // With auto-play on, the correct choice's audio is spoken only when the word's
            // language is the native one; resetCards speaks the word itself in the opposite case.
            if(Settings.getInstance(getActivity()).isAutoPlay() && Settings.getInstance(getActivity()).getNativeLangId() == word.getLangId())
                SpeechPlayer.getInstance(getActivity()).speak(((Word) choices.get(correctIndex)).getAudio());

            // The first run happens after 2000 ms, then polls every 200 ms on the timer thread
            // until speech ends, before advancing on the UI thread unless the timer was cancelled.
            final Timer started = timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // wait until speech has finished before showing the next word
                    while (SpeechPlayer.getInstance(
                            getActivity())
                            .isPlaying()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // cancelTimer sets the field to null and a later grading stores a new
                            // Timer, and either one makes this identity check fail.
                            if (timer == started)
                                advance();
                        }
                    });
                }
            }, 2000);
        } else
            advance();

    }


    /**
     * In random mode the timer is cancelled here before handing over, because showWord, which
     * would otherwise cancel it, is not reached.
     */
    private void advance() {

        if(!activity.isRandomMode()) {

            showWord();

        } else {
            cancelTimer();
            activity.showRandomPractice();
        }
    }

    /**
     * Runs after nextWord, so the language and auto-play checks use the new word; every card goes
     * back to cardColor, whether or not it was graded.
     */
    private void resetCards() {

        for(Object card : choiceCards)
            ((CardView)card).setCardBackgroundColor(cardColor);

        if(AppUtils.isLanguageEnabled(word.getLangId())) {
            speakButton.setVisibility(View.VISIBLE);
            if(Settings.getInstance(getActivity()).isAutoPlay() && Settings.getInstance(getActivity()).getNativeLangId() != word.getLangId())
                SpeechPlayer.getInstance(getActivity()).speak(word.getAudio());

        } else
            speakButton.setVisibility(View.GONE);


    }

    private void refreshLabels() {
        LabelHelper.bindLanguageLabels(labelA,
                labelB,
                session.getType().toString(),
                activity.getPalette(), getActivity());
    }

    /**
     * Needs activity set for the palette colours. It fills the index-aligned lists and resolves
     * the three theme colours before drawing the labels and the first word, because showWord and
     * grading depend on them.
     */
    private void bindViews(View view) {

        wordText = view.findViewById(R.id.choose_text);
        speakButton = view.findViewById(R.id.btn_wordchoose_speak);
        TextView choiceA = view.findViewById(R.id.choose_txt_a);
        TextView choiceB = view.findViewById(R.id.choose_txt_b);
        TextView choiceC = view.findViewById(R.id.choose_txt_c);
        TextView choiceD = view.findViewById(R.id.choose_txt_d);

        CardView cardA = view.findViewById(R.id.choose_card_a);
        CardView cardB = view.findViewById(R.id.choose_card_b);
        CardView cardC = view.findViewById(R.id.choose_card_c);
        CardView cardD = view.findViewById(R.id.choose_card_d);

        ImageButton button = view.findViewById(R.id.imgbtn_card_next);
        button.setOnClickListener(this);
        button.setColorFilter(activity.getPalette().accentColor());


        markBox = view.findViewById(R.id.chk_listen_write2_subsequent);
        markBox.setOnClickListener(this);

        labelA = view.findViewById(R.id.btn_large_langa);

        labelB = view.findViewById(R.id.btn_large_langb);

        labelA.setOnClickListener(this);
        labelB.setOnClickListener(this);

        cardA.setOnClickListener(this);
        cardB.setOnClickListener(this);
        cardC.setOnClickListener(this);
        cardD.setOnClickListener(this);

        speakButton.setOnClickListener(this);

        speakButton.setColorFilter(activity.getPalette().accentColor());

        // The prompt text uses a font loaded from the app's assets.
        Typeface fontType = Typeface.createFromAsset(getActivity().getAssets(), "lsansuni.ttf");
        wordText.setTypeface(fontType);

        choiceTexts = new ArrayList();
        choiceTexts.add(choiceA);
        choiceTexts.add(choiceB);
        choiceTexts.add(choiceC);
        choiceTexts.add(choiceD);

        choiceCards = new ArrayList();
        choiceCards.add(cardA);
        choiceCards.add(cardB);
        choiceCards.add(cardC);
        choiceCards.add(cardD);


        // cardColor holds the card background colour; it is used both to clear cards and as the
        // text colour of graded cards.
        cardColor = ColorResolver.resolve(getActivity(), R.attr.cardBackgroundColor);
        wrongColor = ColorResolver.resolve(getActivity(), R.attr.sublayerDimmedBackground);
        correctColor = ColorResolver.resolve(getActivity(), R.attr.answerCorrectColor);
        refreshLabels();
        showWord();
    }

    /**
     * Does nothing when no timer is pending; setting the field to null marks the word as ungraded
     * again.
     */
    private void cancelTimer() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        View view = layoutInflater.inflate(R.layout.fragment_word_choose, viewGroup, false);
        this.activity = (LearnActivity) this.getActivity();
        session = new ExerciseTypes(activity, Lesson.ExerciseType.WORD_CHOOSE_TRANS, activity.getFavorite().getId(), false);

        bindViews(view);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelTimer();
    }

    /**
     * Cancels any pending advance first, then fetches and shows the next word; the choices are
     * fetched after resetCards, which needs only the word.
     */
    public void showWord() {

        if (session != null) {

            cancelTimer();
            activity.slideInCard();

            word = session.nextWord();
            // Ticked when the word has 6 or more errors.
            if(word.getErrorCount() >= 6)
                markBox.setChecked(true);
            else
                markBox.setChecked(false);

            resetCards();

            // Only as many texts are set as choices came back; with fewer than four, the extra
            // cards are hidden.
            choices = WordDatabase.getInstance(activity).getChoiceWords(this.word, activity.getFavorite().getId());
            String wordStr = this.word.getText();
            // The transcription goes on a second line at 70% size. A 3-character word with a
            // 5-character transcription gives a 9-character string, and the span covers indices 4
            // to 9.
            if (this.word.getTranscription().length() > 0) {

                wordStr += ("\n" + this.word.getTranscription());

                Spannable noteSpannable = new SpannableString(wordStr);
                noteSpannable.setSpan(new RelativeSizeSpan(0.7f), wordStr.length() - this.word.getTranscription().length(),
                        wordStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordText.setText(noteSpannable);
            } else {

                wordText.setText(wordStr);
            }

            // The text colour goes back to the accent because grading may have set it to
            // cardColor.
            for (int i = 0; i < choices.size(); i++) {

                ((TextView) choiceTexts.get(i)).setTextColor(activity.getPalette().accentColor());


                ((TextView) choiceTexts.get(i)).setText(((Word) choices.get(i)).getText());
            }
            for (int i = 0; i < choiceCards.size(); i++)
                ((CardView) choiceCards.get(i)).setVisibility(i < choices.size() ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public void onClick(View view) {

        int viewId = view.getId();


        if(viewId == R.id.btn_wordchoose_speak) {

            SpeechPlayer.getInstance(activity).speak(word.getAudio());
        } else if(viewId == R.id.choose_card_a) {

            onCardSelected(0);
        } else if(viewId == R.id.choose_card_b) {

            onCardSelected(1);
        } else if(viewId == R.id.choose_card_c) {

            onCardSelected(2);
        } else if(viewId == R.id.choose_card_d) {

            onCardSelected(3);
        } else if(viewId == R.id.choose_text) {

            advance();
        } else if(viewId == R.id.imgbtn_card_next) {

            // Next adds a result count of 2, unlike the 1 of a correct pick, and advances without
            // grading.
            WordDatabase.getInstance(activity).increaseResultCount(word, 2);
            advance();

        } else if(viewId == R.id.btn_large_langa) {

            // Toggles the setting for label 0 or 1 of this exercise type and redraws both labels.
            Settings.getInstance(getActivity()).toggleLesson(0, session.getType().toString());
            refreshLabels();

        } else if(viewId == R.id.btn_large_langb) {

            Settings.getInstance(getActivity()).toggleLesson(1, session.getType().toString());
            refreshLabels();

        } else if(viewId == R.id.chk_listen_write2_subsequent) {

            // Passes the new tick state to the database; the box starts ticked for words with 6 or
            // more errors.
            if(markBox.isChecked())
                WordDatabase.getInstance(activity).updateWordErrorsRecursive(word, true);
            else
                WordDatabase.getInstance(activity).updateWordErrorsRecursive(word, false);

        }
    }
}
