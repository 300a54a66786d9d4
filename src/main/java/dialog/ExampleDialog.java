package dialog;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.AddFavActivity;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import adapters.LanguageArrayAdapter;

import app.quiz.AppUtils;

import database.WordDatabase;

import model.Example;
import model.Favorite;
import model.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's lists. With words set, the chosen list gets a copy of them (COPY) or takes them
 * over (MOVE) and the host list refreshes; without words, it becomes the list of AddFavActivity's
 * entry.
 */
public class ExampleDialog extends DialogFragment {
    public enum Mode { COPY, MOVE }

    private Mode mode = Mode.COPY;
    private List<Word> words;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    /**
     * The example sentence (in language langId) and its translation are copied into the chosen
     * list as one word pair.
     */
    public void setExample(Example example, int langId) {
        Word word = new Word(example.getAudio(), langId);
        List<Word> translations = new ArrayList<>();
        translations.add(new Word(Html.fromHtml(example.getTranslation()).toString(), AppUtils.getOtherLangId(langId)));
        word.setTranslations(translations);
        words = new ArrayList<>();
        words.add(word);
        mode = Mode.COPY;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List favorites = WordDatabase.getInstance(getActivity()).getFavorites(null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_list);
        builder.setAdapter(new LanguageArrayAdapter(favorites, getActivity()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choose((Favorite) favorites.get(which));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    private void choose(Favorite favorite) {
        Activity activity = getActivity();
        if (words == null) {
            if (activity instanceof AddFavActivity) {
                ((AddFavActivity) activity).updateEntry(favorite);
            }
            return;
        }
        if (mode == Mode.MOVE) {
            WordDatabase.getInstance(activity).moveWordsToFavorite(words, favorite);
            AppUtils.getInstance(activity).showToast(activity.getString(R.string.moved));
        } else {
            WordDatabase.getInstance(activity).insertWordsWithTranslationsInBackground(words, favorite);
            AppUtils.getInstance(activity).showToast(activity.getString(R.string.copied));
        }
        if (activity instanceof FavoriteViewActivity) {
            ((FavoriteViewActivity) activity).refresh();
        }
    }
}
