/*
 * Binds a Word to a row tinted with its favourite's colour and handles the row's own clicks: the
 * audio button plays the word's recorded audio, any other click opens MainActivity for the word,
 * and a long press speaks the text aloud. Only bindWithColor fills the word and context the
 * handlers rely on.
 */
package app.adapter;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import item.ListItem;
import model.Favorite;
import model.Word;
import app.quiz.AppUtils;
import app.quiz.SpeechPlayer;

public class WordViewHolder extends ItemViewHolder implements View.OnClickListener,
        View.OnLongClickListener {
    private TextView nameView;
    private ImageButton playButton;
    private RelativeLayout soundLayout;
    private Word word;
    private Context context;

    public WordViewHolder(View itemView) {
        super(itemView);

        nameView = (TextView) itemView.findViewById(R.id.word_name);
        playButton = (ImageButton) itemView.findViewById(R.id.fav_word_audio_button);
        soundLayout = (RelativeLayout) itemView.findViewById(R.id.examples_layout);
        playButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void bindWithColor(Context context, ListItem item, Favorite favorite) {
        this.context = context;
        this.word = (Word) item;
        nameView.setText(word.getText());
        // The play icon and the name both take the favourite's colour; getColor() must be a string
        // Color.parseColor accepts.
        int color = Color.parseColor(favorite.getColor());
        playButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        nameView.setTextColor(color);
        if (AppUtils.isLanguageEnabled(word.getLangId())) {
            soundLayout.setVisibility(View.VISIBLE);
        } else {
            soundLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fav_word_audio_button) {
            SpeechPlayer.getInstance(context).speak(word.getAudio());
        } else {
            // Passes the word text and language id to MainActivity as the name and langId extras.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("name", word.getText());
            intent.putExtra("langId", word.getLangId());
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        AppUtils.getInstance(context).speak(word.getText());
        // Returning true marks the long press handled, so no click follows it.
        return true;
    }
}
