/*
 * Backs a RecyclerView of editable word pairs, where each row has two text fields, a row number
 * and a delete button. Edits are written straight into the WordPair objects of the shared list.
 * The direction value, 0 or anything else, decides which language goes in the first field, both
 * for the hints and for the blank rows that addEmptyRows appends. Each holder owns one watcher per
 * field, and binding points both watchers at the row's position before filling the fields, so
 * typed text lands in the right pair. getItems hands back that same list, carrying every edit.
 */
package adapters;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quiz.AppUtils;

import model.Theme;
import model.Word;
import model.WordPair;

import java.util.List;

public class EditableRowAdapter extends RecyclerView.Adapter {

    private List items;
    private Context context;
    private Theme colorScheme;
    private int direction;

    public EditableRowAdapter(List items, Theme colorScheme, Context context, int direction) {
        this.items = items;
        this.colorScheme = colorScheme;
        this.context = context;
        this.direction = direction;
    }

    /**
     * Appends three blank pairs and redraws everything; with direction 0 the source Word gets 0
     * and the target gets 1, otherwise the two are swapped, in the same order the field hints use.
     */
    public void addEmptyRows() {
        for (int i = 0; i < 3; ++i) {
            if (direction == 0) {
                Word source = new Word("", 0);
                Word target = new Word("", 1);
                items.add(new WordPair(source, target));
            } else {
                Word source = new Word("", 1);
                Word target = new Word("", 0);
                items.add(new WordPair(source, target));
            }
        }
        notifyDataSetChanged();
    }

    public List<WordPair> getItems() {
        return items;
    }

    /**
     * Watchers, tint and hints are set up once per holder because the holder is reused across
     * positions; on bind, only the watchers' target position changes.
     */
    class EditRowViewHolder extends RecyclerView.ViewHolder {
        private EditText sourceEdit;
        private EditText targetEdit;
        private ImageButton deleteButton;
        private TextView numberText;
        private FirstWordWatcher sourceWatcher;
        private SecondWordWatcher targetWatcher;

        public EditRowViewHolder(View itemView) {
            super(itemView);
            sourceEdit = itemView.findViewById(R.id.firstWordEdit);
            targetEdit = itemView.findViewById(R.id.secondWordEdit);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            numberText = itemView.findViewById(R.id.rownumberText);
            sourceWatcher = new FirstWordWatcher();
            targetWatcher = new SecondWordWatcher();
            sourceEdit.addTextChangedListener(sourceWatcher);
            targetEdit.addTextChangedListener(targetWatcher);
            deleteButton.setColorFilter(colorScheme.accentColor());
            sourceEdit.setHintTextColor(Color.parseColor("#DFDFDF"));
            targetEdit.setHintTextColor(Color.parseColor("#DFDFDF"));
            if (direction == 0) {
                sourceEdit.setHint(AppUtils.getLanguageName(context, 0));
                targetEdit.setHint(AppUtils.getLanguageName(context, 1));
            } else {
                sourceEdit.setHint(AppUtils.getLanguageName(context, 1));
                targetEdit.setHint(AppUtils.getLanguageName(context, 0));
            }
        }
    }

    public void bindRow(final EditRowViewHolder holder, int pos) {
        final WordPair item = (WordPair) items.get(holder.getAdapterPosition());
        // The positions must be set before setText, because setText fires onTextChanged; set
        // later, the new row's text would be written into the pair this holder showed before.
        holder.sourceWatcher.setPosition(holder.getAdapterPosition());
        holder.targetWatcher.setPosition(holder.getAdapterPosition());
        holder.sourceEdit.setText(item.getFirst().getText());
        holder.targetEdit.setText(item.getSecond().getText());
        // Numbers are one-based: position 0 shows "1." and position 4 shows "5.".
        String rowNumber = (holder.getAdapterPosition() + 1) + ".";
        holder.numberText.setText(rowNumber);
        holder.deleteButton.setOnClickListener(v -> {
            // The position is read at click time, and the full redraw renumbers every later row.
            items.remove(holder.getAdapterPosition());
            notifyDataSetChanged();
        });
    }

    @Override
    public EditRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_link_item, parent, false);
        return new EditRowViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        EditRowViewHolder holder = (EditRowViewHolder) viewHolder;
        bindRow(holder, i);
    }

    private class FirstWordWatcher implements TextWatcher {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Copies the whole current text into the first Word of the pair at the stored position on
         * every change, so the model keeps matching the field.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ((WordPair)items.get(position)).getFirst().setText(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class SecondWordWatcher implements TextWatcher {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Works like the first-field watcher but writes to the second Word of the pair.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ((WordPair)items.get(position)).getSecond().setText(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
