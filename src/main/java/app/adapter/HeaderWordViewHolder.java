/*
 * Fills a header row for the Word of a FavoriteItem: its language, text and note, plus play, speak
 * and colour buttons. It works through bindWithColor, which tints the language label and both
 * sound buttons with the favourite's colour, while the colour button shows the word's own colour
 * or a neutral one. Click listeners are rebuilt on every bind around the current word.
 */
package app.adapter;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dialog.ColorPickerDialog;
import item.FavoriteItem;
import item.ListItem;
import model.Favorite;
import model.Word;
import app.quiz.AppUtils;
import app.quiz.ColorResolver;
import app.quiz.SpeechPlayer;

public class HeaderWordViewHolder extends ItemViewHolder {
    private TextView languageView;
    private ImageButton playButton;
    private TextView wordView;
    private ImageButton speakButton;
    private RelativeLayout soundLayout;
    private ImageButton colorButton;
    private TextView noteView;

    public HeaderWordViewHolder(View itemView) {
        super(itemView);

        languageView = (TextView) itemView.findViewById(R.id.word_language);
        playButton = (ImageButton) itemView.findViewById(R.id.word_audio_button);
        wordView = (TextView) itemView.findViewById(R.id.word_translation);
        speakButton = (ImageButton) itemView.findViewById(R.id.audio_button);
        soundLayout = (RelativeLayout) itemView.findViewById(R.id.details_layout);
        colorButton = (ImageButton) itemView.findViewById(R.id.color_button);
        noteView = (TextView) itemView.findViewById(R.id.word_details);
        // The colour button is always visible in this header, whatever the layout sets.
        colorButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindWithColor(final Context context, ListItem item, Favorite favorite) {
        final Word word = ((FavoriteItem)item).getWord();
        // favorite.getColor() must parse with Color.parseColor; the same colour tints the text and
        // both sound buttons.
        int color = Color.parseColor(favorite.getColor());
        languageView.setTextColor(color);
        playButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        speakButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        languageView.setText(AppUtils.getLanguageName(context, word.getLangId()));
        wordView.setText(word.getText());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the word's recorded audio with no progress view, unlike the entry rows.
                SpeechPlayer.getInstance(context).speak(word.getAudio());
            }
        });
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.getInstance(context).speak(word.getText());
            }
        });
        if (AppUtils.isLanguageEnabled(word.getLangId())) {
            soundLayout.setVisibility(View.VISIBLE);
        } else {
            soundLayout.setVisibility(View.GONE);
        }
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the colour picker on the support fragment manager; the context must be an
                // AppCompatActivity for the cast.
                new ColorPickerDialog().show(((AppCompatActivity)context).getSupportFragmentManager(), "ViewHolderTopHeaderLWDetail");
            }
        });

        // A word without its own colour gets the neutral border colour.
        if(word.getColor() != null) {
            colorButton.setColorFilter(Color.parseColor(word.getColor()));
        } else {
            colorButton.setColorFilter(ColorResolver.resolve(context, R.color.borderNeutral));
        }
        // A null transcription is accepted here and hides the note just as an empty one does.
        if (word.getTranscription() != null && word.getTranscription().length() > 0) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(word.getTranscription());
        } else {
            noteView.setVisibility(View.GONE);
        }
    }
}
