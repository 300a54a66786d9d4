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
    private TextView titleView;
    private ImageButton iconButton;
    private TextView subtitleView;
    private ImageButton infoButton;
    private RelativeLayout detailLayout;
    private ImageButton addButton;
    private TextView noteView;

    public HeaderWordViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.word_language);
        iconButton = (ImageButton) itemView.findViewById(R.id.word_audio_button);
        subtitleView = (TextView) itemView.findViewById(R.id.word_translation);
        infoButton = (ImageButton) itemView.findViewById(R.id.audio_button);
        detailLayout = (RelativeLayout) itemView.findViewById(R.id.details_layout);
        addButton = (ImageButton) itemView.findViewById(R.id.color_button);
        noteView = (TextView) itemView.findViewById(R.id.word_details);
        // The color button is hidden in the shared layout by default and is always shown for this
        // header.
        addButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindWithColor(final Context context, ListItem item, Favorite favorite) {
        // item must be a FavoriteItem; the favorite's color tints the title and both buttons.
        final Word word = ((FavoriteItem)item).getWord();
        int color = Color.parseColor(favorite.getColor());
        titleView.setTextColor(color);
        iconButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        infoButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        titleView.setText(AppUtils.getLanguageName(context, word.getLangId()));
        subtitleView.setText(word.getText());
        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpeechPlayer.getInstance(context).speak(word.getAudio());
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.getInstance(context).speak(word.getText());
            }
        });
        if (AppUtils.isLanguageEnabled(word.getLangId())) {
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            detailLayout.setVisibility(View.GONE);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same color picker as the editable row but under a different fragment
                // tag.
                new ColorPickerDialog().show(((AppCompatActivity)context).getSupportFragmentManager(), "ViewHolderTopHeaderLWDetail");
            }
        });

        // Without a word color the button falls back to the neutral border color.
        if(word.getColor() != null) {
            addButton.setColorFilter(Color.parseColor(word.getColor()));
        } else {
            addButton.setColorFilter(ColorResolver.resolve(context, R.color.borderNeutral));
        }
        // Both a null note and an empty note hide the note view.
        if (word.getTranscription() != null && word.getTranscription().length() > 0) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(word.getTranscription());
        } else {
            noteView.setVisibility(View.GONE);
        }
    }
}
