/*
 * Shows a dictionary entry in detail: language, name, transcription, audio and speech buttons, a
 * link to phrase usage and, when the same word is stored as a favourite, a button that opens that
 * favourite's list. bind does all the work: it looks the entry's name up in WordDatabase and
 * rebuilds every click listener around this bind's entry and word, so a recycled row never acts on
 * an earlier item. The constructor only finds views.
 */
package app.adapter;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.PhraseActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.WordDatabase;
import item.ColorItem;
import item.ListItem;
import model.Favorite;
import model.Word;
import model.WordEntry;
import app.quiz.AppUtils;
import app.quiz.ColorResolver;
import app.quiz.SpeechPlayer;

public class FavoriteWordViewHolder extends ItemViewHolder {
    private TextView languageView;
    private ImageButton playButton;
    private TextView nameView;
    private TextView detailView;
    private ProgressBar progressBar;
    private ImageButton speakButton;
    private ImageButton favoriteButton;
    private RelativeLayout soundLayout;
    private TextView phraseLabel;

    public FavoriteWordViewHolder(View itemView) {
        super(itemView);

        languageView = (TextView) itemView.findViewById(R.id.word_language);
        playButton = (ImageButton) itemView.findViewById(R.id.word_audio_button);
        nameView = (TextView) itemView.findViewById(R.id.word_translation);
        detailView = (TextView) itemView.findViewById(R.id.word_details);
        progressBar = (ProgressBar)itemView.findViewById(R.id.blue_progress_bar);
        speakButton = (ImageButton) itemView.findViewById(R.id.audio_button);
        favoriteButton = (ImageButton) itemView.findViewById(R.id.fav_fav_button);
        soundLayout = (RelativeLayout) itemView.findViewById(R.id.details_layout);
        phraseLabel = (TextView)itemView.findViewById(R.id.phrase_label);

    }

    /**
     * Starts FavoriteViewActivity with the favourite's id, image, colour and name plus the word's
     * id, under the keys id, image, color, name and wordId.
     */
    private void openFavorite(Context context, Favorite favorite, Word word) {
        Intent intent = new Intent(context, FavoriteViewActivity.class);
        intent.putExtra("id", favorite.getId());
        intent.putExtra("image", favorite.getImage());
        intent.putExtra("color", favorite.getColor());
        intent.putExtra("name", favorite.getName());
        intent.putExtra("wordId", word.getId());
        context.startActivity(intent);
    }

    @Override
    public void bind(final Context context, ListItem item) {
        final WordEntry entry = ((ColorItem) item).getEntry();
        // Matches by name only, so word is null when the entry has not been saved; the favourite
        // button is hidden then, which keeps its listener from running with a null word.
        final Word word = WordDatabase.getInstance(context).getWordByName(entry.getName());

        if (word != null) {
            favoriteButton.setVisibility(View.VISIBLE);
        } else {
            favoriteButton.setVisibility(View.GONE);
        }
        languageView.setText(AppUtils.getLanguageName(context, entry.getLangId()));
        nameView.setText(entry.getName());
        // getTranscription must not be null; an empty string hides the details view.
        if (entry.getTranscription().length() > 0) {
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(entry.getTranscription());
        } else {
            detailView.setVisibility(View.GONE);
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the player this row's own play button and progress bar.
                SpeechPlayer.getInstance(context).speakWithButton(entry.getAudio(), FavoriteWordViewHolder.this.playButton, progressBar);
            }
        });

        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the entry's name through AppUtils instead of playing recorded audio.
                AppUtils.getInstance(context).speak(entry.getName());
            }
        });
        if (AppUtils.isLanguageEnabled(entry.getLangId())) {
            soundLayout.setVisibility(View.VISIBLE);
        } else {
            soundLayout.setVisibility(View.GONE);
        }
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The favourite is fetched at click time by the word's favourite id, not while
                // binding.
                Favorite fav = WordDatabase.getInstance(context).getFavoriteById(word.getFavoriteId());
                openFavorite(context, fav, word);
            }
        });
        // Tinted with the theme accent colour, which replaces the icon's own colours through
        // SRC_ATOP.
        favoriteButton.setColorFilter(ColorResolver.resolve(context, R.color.theme_Accent),
                PorterDuff.Mode.SRC_ATOP);
        // Builds the label from the usage string, a space and the name in single quotes; for the
        // name run the text ends in " 'run'".
        phraseLabel.setText(context.getString(R.string.usage) + " '" + entry.getName() + "'");
        phraseLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens PhraseActivity with the entry's name and language id under the keys name
                // and langId.
                Intent intent = new Intent(context, PhraseActivity.class);
                intent.putExtra("name", entry.getName());
                intent.putExtra("langId", entry.getLangId());
                context.startActivity(intent);
            }
        });
    }
}
