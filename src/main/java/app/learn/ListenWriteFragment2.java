/*
 * Runs a dictation exercise: the word's audio plays and the learner types the word itself, which
 * is then checked and scored. onCreateView builds the session and calls bindViews, which wires the
 * controls and loads the first word. Answers come from the check button or the Enter key and go to
 * checkAnswer. It shows a result dialog whose Next button calls advance, which either loads
 * another word or hands control back to the activity in random mode. Every handler reads the word
 * field, so each one acts on the word that loadNextWord fetched last.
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
import app.quiz.SpeechPlayer;
import database.WordDatabase;
import model.Lesson;
import model.Word;

public class ListenWriteFragment2 extends Fragment implements View.OnClickListener{

    /**
     * The word on screen; replaced on each loadNextWord and read by every click handler and
     * dialog.
     */
    private Word word;
    private LearnActivity activity;
    /**
     * Source of words for this exercise; it must exist before bindViews runs, since bindViews ends
     * by calling loadNextWord, which does nothing while this is null.
     */
    private ExerciseTypes session;

    private EditText answerField;
    private CheckBox markBox;

    /**
     * Called after every graded or skipped word; in random mode the activity takes over instead of
     * this fragment fetching another word.
     */
    private void advance() {

        if(!activity.isRandomMode()) {

                loadNextWord();

        } else {

            activity.showRandomPractice();
        }
    }
    /**
     * Requires activity to be set, since the palette colours come from it; the last step loads the
     * first word, so the answer field and check box must be bound before it.
     */
    private void bindViews(View view) {

        // the layout is shared with ListenWriteFragment: its recording controls are not shown here
        view.findViewById(R.id.listen_repeat_group).setVisibility(View.GONE);
        view.findViewById(R.id.imgbtn_help).setOnClickListener(this);
        Button btnCheck = view.findViewById(R.id.btn_wordchoose_check);
        CircleButton btnSpeak2 =  view.findViewById(R.id.imgbtn_listen2_speak);
        answerField = view.findViewById(R.id.editAnswer);
        ImageButton button = view.findViewById(R.id.imgbtn_card_next);
        button.setOnClickListener(this);
        button.setColorFilter(activity.getPalette().accentColor());
        markBox = view.findViewById(R.id.chk_listen_write2_subsequent);
        markBox.setOnClickListener(this);

        btnCheck.setOnClickListener(this);
        btnSpeak2.setOnClickListener(this);
        btnSpeak2.setColor(activity.getPalette().accentColor());

        // Hardware Enter submits on key down only, so the matching key up does not submit a second
        // time.
        answerField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    checkAnswer();
                    return true;
                }
                return false;
            }
        });

        answerField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Only actions that carry an Enter key event submit, and a null event is ignored;
                // the keyboard is hidden before the result dialog appears.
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

        loadNextWord();
    }

    /**
     * An empty field records nothing and only brings the keyboard back. A correct answer adds a
     * result count of 1. A wrong one records an error and calls skipWord on the session, and the
     * dialog's Next button decides when the next word appears.
     */
    private void checkAnswer() {

        String ans = answerField.getText().toString();

        if(ans.length() > 0) {

            AppUtils.hideKeyboard(activity, answerField);
            if(word.isCorrectAnswer(ans)){
                showCorrectDialog();
                WordDatabase.getInstance(activity).increaseResultCount(word, 1);
            }

            else{
                showWrongDialog();
                WordDatabase.getInstance(activity).markResultError(word);
                session.skipWord();
            }
        } else
            AppUtils.showKeyboard(getActivity(), answerField);

    }

    /**
     * The message shows the typed answer, the correct word in bold and its meaning; the dialog
     * cannot be cancelled, so Next is the only way out and it always goes through advance.
     */
    private void showWrongDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustomWrong);
        builder.setTitle(R.string.wrong);
        builder.setMessage(Html.fromHtml(getString(R.string.your_answer) + " "
                + answerField.getText().toString() + "<br><br>"
                + getString(R.string.message_correct_answer) + " <b>" + word.getText()
                + "</b><br><br>" + activity.getString(R.string.meaning) + ": " + word.getAnswer()));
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

        // The exercise stays undimmed behind the dialog, which spans the full width.
        wrongDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wrongDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        wrongDialog.show();
    }

    /**
     * Shows only the meaning in bold; like the wrong dialog it can only be closed with Next.
     */
    private void showCorrectDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustomCorrect);
        builder.setTitle(R.string.correct);
        builder.setMessage(Html.fromHtml(activity.getString(R.string.meaning) + ": <b>" + word.getAnswer() + "</b>"));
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

        View view = layoutInflater.inflate(R.layout.fragment_listen_write, viewGroup, false);
        // The activity is stored before the session is built, because the session needs the
        // favorite id from it.
        activity = (LearnActivity) getActivity();
        session = new ExerciseTypes(activity, Lesson.ExerciseType.LISTEN_WRITE, activity.getFavorite().getId(),
                true);
        bindViews(view);

        return view;
    }


    /**
     * Slides in a new card, fetches the next word, speaks its audio and clears the field. The
     * check box is ticked at 6 or more errors: a count of 6 ticks it, 5 leaves it clear.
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
            // Language id 0 gets a different hint text from every other language.
            if (word.getLangId() == 0)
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

            // Skipping with the Next button adds a result count of 2, where a correct typed answer
            // adds 1.
            WordDatabase.getInstance(activity).increaseResultCount(word, 2);
            advance();

        } else if(viewId == R.id.chk_listen_write2_subsequent) {

            // The new tick state is passed on as is: ticked sends true, cleared sends false.
            if(markBox.isChecked())
                WordDatabase.getInstance(activity).updateWordErrorsRecursive(word, true);
            else
                WordDatabase.getInstance(activity).updateWordErrorsRecursive(word, false);

        } else if(viewId == R.id.imgbtn_help) {

            // The hint is built from the current field text and the target word; it replaces the
            // field text, and the cursor moves to the end so typing continues after the revealed
            // letters.
            String progress = HintUtils.revealNextLetter(answerField.getText().toString(), word.getText());
            answerField.setText(progress);
            answerField.setSelection(progress.length());

        }
    }
}
