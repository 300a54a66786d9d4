/*
 * Binds Example phrases to RecyclerView rows that show the phrase and its translation as
 * HTML-formatted text. Tapping a row speaks the phrase's audio through AppUtils, and the detail
 * button asks the hosting PhraseActivity to show the example. replaceItems swaps the contents in
 * place.
 */
package adapters;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.PhraseActivity;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quiz.AppUtils;

import model.Example;

import androidx.core.text.HtmlCompat;

import java.util.List;

public class PhraseAdapter extends RecyclerView.Adapter {

    /**
     * The field is final, so the list object never changes; replaceItems refills it, and a caller
     * still holding the list passed in sees the new contents.
     */
    private final List items;
    private final Context context;

    public PhraseAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    static class PhraseViewHolder extends RecyclerView.ViewHolder {
        private final TextView phraseText;
        private final TextView translationText;
        private final ImageButton detailButton;

        public PhraseViewHolder(View itemView) {
            super(itemView);
            phraseText = itemView.findViewById(R.id.phraseText);
            translationText = itemView.findViewById(R.id.translationText);
            detailButton = itemView.findViewById(R.id.detailButton);
        }
    }

    public void bindPhrase(final PhraseViewHolder viewHolder, int i) {
        // Looked up by the bound position i; the listeners capture this item, so new contents
        // reach them only when the row is bound again.
        final Example item = (Example) items.get(i);
        // Html.fromHtml with a mode flag only exists from API 24, so older versions go through
        // HtmlCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.phraseText.setText(Html.fromHtml(item.getText(), Html.FROM_HTML_MODE_LEGACY));
            viewHolder.translationText.setText(Html.fromHtml(item.getTranslation(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewHolder.phraseText.setText(HtmlCompat.fromHtml(item.getText(), Html.FROM_HTML_MODE_LEGACY));
            viewHolder.translationText.setText(HtmlCompat.fromHtml(item.getTranslation(), Html.FROM_HTML_MODE_LEGACY));
        }
        // Tapping the row anywhere outside the button plays the audio.
        viewHolder.itemView.setOnClickListener(v -> {
            AppUtils.getInstance(context).speak(item.getAudio());
        });
        // The context must be a PhraseActivity for this cast to work.
        viewHolder.detailButton.setOnClickListener(v -> {
            ((PhraseActivity)context).showExampleDetail(item);
        });
    }

    @Override
    public PhraseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_phrase, parent, false);
        return new PhraseViewHolder(v);
    }

    /**
     * Clears and copies rather than reassigning, because the field is final.
     */
    public void replaceItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PhraseViewHolder holder = (PhraseViewHolder) viewHolder;
        bindPhrase(holder, i);
    }
}
