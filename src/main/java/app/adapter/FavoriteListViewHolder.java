/*
 * Binds a WordEntry to a list row and handles its clicks itself: the audio button plays the
 * entry's recorded audio with a progress bar, a tap on the row opens the entry in MainActivity,
 * and a long press speaks the name aloud. The handlers use the entry and context from the last
 * bind.
 */
package app.adapter;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.MainActivity;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import item.ListItem;
import model.WordEntry;
import app.quiz.AppUtils;
import app.quiz.SpeechPlayer;

public class FavoriteListViewHolder extends ItemViewHolder implements View.OnClickListener,
        View.OnLongClickListener {
    private ImageButton playButton;
    private ProgressBar progressBar;
    private TextView nameView;
    private RelativeLayout soundLayout;
    private WordEntry entry;
    private Context context;

    public FavoriteListViewHolder(View itemView) {
        super(itemView);

        nameView = (TextView) itemView.findViewById(R.id.word_name);
        playButton = (ImageButton) itemView.findViewById(R.id.fav_word_audio_button);
        soundLayout = (RelativeLayout) itemView.findViewById(R.id.examples_layout);
        playButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        progressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar);
    }

    @Override
    public void bind(Context context, ListItem item) {
        this.context = context;
        this.entry = (WordEntry) item;
        nameView.setText(entry.getName());
        // The sound controls appear only for languages AppUtils reports as enabled.
        if (AppUtils.isLanguageEnabled(entry.getLangId())) {
            soundLayout.setVisibility(View.VISIBLE);
        } else {
            soundLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Any other click, the row itself included, opens the entry only when the context's simple
        // class name equals MainActivity's; in any other host the tap does nothing.
        if (view.getId() == R.id.fav_word_audio_button) {
            SpeechPlayer.getInstance(context).speakWithButton(entry.getAudio(), playButton, progressBar);
        } else if (context.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
            ((MainActivity)context).openEntry(entry);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        AppUtils.getInstance(context).speak(entry.getName());
        // Returning true consumes the long press, so the row's click handler does not also run.
        return true;
    }
}
