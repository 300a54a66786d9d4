/*
 * Runs a listening exercise: the learner hears a word's audio and types its translation, which is
 * checked against the word's translations and scored. onCreateView builds the session, then binds
 * the views, fills the two language labels and loads the first word, in that order. Answers come
 * from the check button or the soft keyboard's Enter action and go to checkAnswer, whose result
 * dialog leads to advance. Tapping either language label toggles a stored lesson setting for this
 * exercise type and redraws both labels.
 */
package app.learn;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.LearnActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import at.markushi.ui.CircleButton;

import app.quiz.AppUtils;
import app.quiz.ExerciseTypes;
import app.quiz.HintUtils;
import app.quiz.LabelHelper;
import app.quiz.Settings;
import app.quiz.SpeechPlayer;
import database.WordDatabase;
import model.Lesson;
import model.Word;

public class ListenWriteTransFragment extends Fragment implements View.OnClickListener{

    /**
     * Current word, replaced by each loadNextWord and read by the handlers and dialogs.
     */
    private Word word;
    private LearnActivity activity;
    private ExerciseTypes session;

    /**
     * Two language labels; tapping one toggles its setting and both are redrawn.
     */
    private TextView labelA, labelB;
    private EditText answerField;
    private CheckBox markBox;

    /**
     * Moves on after a word: loads the next one here, or hands over to the activity in random
     * mode.
     */
    private void advance() {

        if(!activity.isRandomMode()) {

            loadNextWord();

        } else {
            activity.showRandomPractice();
        }
    }
    /**
     * Wires clicks and colours only and loads no word; onCreateView does that after refreshLabels.
     * Needs activity to be set, as the colours come from its palette.
     */
    private void bindViews(View view) {

        view.findViewById(R.id.imgbtn_help).setOnClickListener(this);
        Button btnCheck = view.findViewById(R.id.btn_wordchoose_check);
        CircleButton btnSpeak2 =  view.findViewById(R.id.imgbtn_listen2_speak);
        answerField = view.findViewById(R.id.editAnswer);
        labelA = view.findViewById(R.id.btn_large_langa);
        labelB = view.findViewById(R.id.btn_large_langb);

        labelA.setOnClickListener(this);
        labelB.setOnClickListener(this);


        markBox = view.findViewById(R.id.chk_listen_write2_subsequent);
        markBox.setOnClickListener(this);

        ImageButton btnNext = view.findViewById(R.id.imgbtn_card_next);
        btnNext.setOnClickListener(this);
        btnNext.setColorFilter(activity.getPalette().accentColor());

        btnCheck.setOnClickListener(this);
        btnSpeak2.setOnClickListener(this);
        btnSpeak2.setColor(activity.getPalette().accentColor());

        answerField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Only actions backed by an Enter key event submit, and a null event is ignored;
                // the keyboard is hidden before the answer is checked.
                if(keyEvent != null&& (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)){

                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(answerField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    checkAnswer();
                    return true;

                }

                return false;
            }
        });

    }

    /**
     * An empty field only reopens the keyboard. Otherwise the text must match one of the word's
     * translations: a match adds a result count of 1, while a miss records an error and skips the
     * word in the session. The next word waits for the dialog's Next button.
     */
    private void checkAnswer() {

        String ans = answerField.getText().toString();

        if(ans.length() > 0) {


            if(word.matchesTranslation(ans)){
                showCorrectDialog();
                WordDatabase.getInstance(activity).increaseResultCount(word, 1);

            }

            else {
                showWrongDialog();
                WordDatabase.getInstance(activity).markResultError(word);
                session.skipWord();
            }
        } else
            AppUtils.showKeyboard(getActivity(), answerField);

    }

    /**
     * Shows the typed text and, in bold, the word's answer as the expected translation; it cannot
     * be cancelled, so Next and advance are the only way on.
     */
    private void showWrongDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustomWrong);
        builder.setTitle(R.string.wrong);
        builder.setMessage(Html.fromHtml(getString(R.string.your_answer) + " "
                + answerField.getText().toString() + "<br><br>"
                + getString(R.string.message_correct_answer) + " <b>" + word.getAnswer()));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                advance();
            }
        });

        Dialog wrongDialog = builder.create();

        wrongDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wrongDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        wrongDialog.show();
    }

    /**
     * Carries only a title and Next; the window is left undimmed and full width, like the wrong
     * dialog.
     */
    private void showCorrectDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustomCorrect);
        builder.setTitle(R.string.correct);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                advance();
            }
        });

        Dialog correctDialog = builder.create();

        correctDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        correctDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        correctDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.fragment_listen_write_translate, viewGroup, false);
        activity = (LearnActivity) getActivity();
        // Built for the translation variant of listen-write, with the favorite id taken from the
        // host activity.
        session = new ExerciseTypes(activity, Lesson.ExerciseType.LISTEN_WRITE_TRANS, activity.getFavorite().getId(), false);
        bindViews(view);
        // The labels read the session type, so this must follow session creation; loadNextWord
        // needs the fields that bindViews bound.
        refreshLabels();
        loadNextWord();

        return view;
    }

    /**
     * Passes the exercise type's string form, so the labels reflect the settings stored for this
     * exercise.
     */
    private void refreshLabels() {

        LabelHelper.bindLanguageLabels(labelA,
                labelB,
                session.getType().toString(),
                activity.getPalette(), getActivity());
    }
    /**
     * Ticks the check box for words with 6 or more errors, plays the audio and clears the field;
     * does nothing before the session exists.
     */
    public void loadNextWord() {
        if (session != null) {


            activity.slideInCard();
            word = session.nextWord();
            if(word.getErrorCount() >= 6)
                markBox.setChecked(true);
            else
                markBox.setChecked(false);
            SpeechPlayer.getInstance(activity).speak(word.getAudio());
            answerField.setText("");
            // Here language id 1 gets the alternate hint text, and every other id gets the typing
            // prompt.
            if (word.getLangId() == 1)
                answerField.setHint(getString(R.string.letters_with_diamonds));
            else
                answerField.setHint(getString(R.string.prompt_type_your_answer));
        }
    }


    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        if(viewId == R.id.btn_wordchoose_check) {

            checkAnswer();

        } else if(viewId == R.id.imgbtn_listen2_speak) {
            SpeechPlayer.getInstance(activity).speak(word.getAudio());
        } else if(viewId == R.id.imgbtn_card_next) {

            // Next without answering adds a result count of 2, where a correct answer adds 1.
            WordDatabase.getInstance(activity).increaseResultCount(word, 2);
            advance();

        } else if(viewId == R.id.btn_large_langa) {

            // Index 0 or 1 picks which label's setting is toggled for this exercise type; the
            // labels are then redrawn from the stored settings.
            Settings.getInstance(getActivity()).toggleLesson(0, session.getType().toString());
            refreshLabels();

        } else if(viewId == R.id.btn_large_langb) {

            Settings.getInstance(getActivity()).toggleLesson(1, session.getType().toString());
            refreshLabels();

        } else if(viewId == R.id.chk_listen_write2_subsequent) {

            // Passes the new tick state straight to the database.
            if(markBox.isChecked())
                WordDatabase.getInstance(activity).updateWordErrorsRecursive(word, true);
            else
                WordDatabase.getInstance(activity).updateWordErrorsRecursive(word, false);

        } else if(viewId == R.id.imgbtn_help) {

            // Hints reveal letters of the first translation only, even when other translations
            // would be accepted by checkAnswer.
            String progress = HintUtils.revealNextLetter(answerField.getText().toString(), word.getTranslations().get(0).getText());
            answerField.setText(progress);
            answerField.setSelection(progress.length());

        }
    }
}
