/*
 * Builds one page of the player from the word that WordCursor returns for the "id" argument. The
 * word is shown in the accent colour of the hosting PlayerActivity, so this fragment works only
 * inside that activity. The word's translations are joined below it, one per line.
 */
package fragment;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.PlayerActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.quiz.WordCursor;

import model.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the player: the word of WordCursor at the "id" argument, with its translations
 * below it.
 */
public class WordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word, container, false);
        // The arguments must hold "id"; getArguments() is read without a null check.
        Word word = WordCursor.getInstance().getWord(getActivity(), getArguments().getInt("id"));

        TextView wordText = view.findViewById(R.id.wordText);
        wordText.setText(word.getText());
        // The cast needs PlayerActivity as host; any other activity throws ClassCastException
        // here.
        wordText.setTextColor(((PlayerActivity) getActivity()).getThemeHelper().accentColor());

        // Translation texts are joined with newlines, so "cat" and "kitten" appear on two lines,
        // and a word with no translations leaves the field empty.
        List<String> names = new ArrayList<>();
        for (Word translation : word.getTranslations()) {
            names.add(translation.getText());
        }
        ((TextView) view.findViewById(R.id.translationText)).setText(TextUtils.join("\n", names));
        return view;
    }
}
