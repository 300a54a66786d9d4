/*
 * Lists the Word entries of one Favorite category in a RecyclerView and runs a contextual action
 * mode for picking several of them. A long press starts the mode with the adapter as its callback.
 * While the mode is active, taps toggle positions in a SparseBooleanArray, the title shows the
 * count, and the mode ends when the count falls to zero. The copy and move menu actions hand the
 * picked words to an ExampleDialog, while delete removes them from the list and the database and
 * then tells the ChangeListener. Outside the mode, a tap opens the word's detail screen and a
 * check box updates the word's error count through WordDatabase.
 */
package adapters;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.LocalWordDetailActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quiz.AppUtils;
import app.quiz.SpeechPlayer;

import database.WordDatabase;

import model.Favorite;
import model.Word;

import dialog.ExampleDialog;

import listeners.ChangeListener;

import java.util.ArrayList;
import java.util.List;

public class FavoriteWordAdapter2 extends RecyclerView.Adapter implements ActionMode.Callback {

    private Context context;
    private List items;
    /**
     * Holds only selected positions, each mapped to true; deselecting deletes the key, so size()
     * is the selected count.
     */
    private SparseBooleanArray selectedItems;
    private Favorite category;
    private ActionMode actionMode;
    private ChangeListener listener;

    public FavoriteWordAdapter2(List items, Context context, Favorite category, ChangeListener listener) {
        this.items = items;
        this.context = context;
        this.category = category;
        this.listener = listener;
        selectedItems = new SparseBooleanArray();
    }

    private void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    private int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the result is in ascending position order; the
     * action handlers rely on that when they walk it backwards.
     */
    private List getSelectedPositions() {
        List positions = new ArrayList(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    /**
     * With two rows picked, the title is "2 " followed by the selected string; when the last pick
     * is toggled off, the count is 0 and the mode ends, which also clears the selection.
     */
    private void toggleAndUpdateTitle(int pos) {
        toggleSelection(pos);
        String title = getSelectedCount() + " " + context.getString(R.string.selected);
        actionMode.setTitle(title);
        if (selectedItems.size() == 0) {
            finishActionMode();
        }
    }

    /**
     * notifyItemChanged rebinds just this row, which reads its activated state back from the
     * array.
     */
    private void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void bindWordHolder(final WordViewHolder holder, final int position) {
        FavoriteWordAdapter2 adapter = this;
        final Word item = (Word) items.get(holder.getAdapterPosition());
        holder.wordText.setText(item.getText());
        // Translations are joined with ", ": texts a and b give "a, b", and an empty list gives an
        // empty string.
        String meaningText = "";
        boolean first = true;
        for(Word w:item.getTranslations()){
            if(!first) meaningText += ", ";
            meaningText += w.getText();
            first = false;
        }
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse; the same
        // tint colors the play button and the word text.
        int color = Color.parseColor(category.getColor());
        holder.playButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        holder.meaningText.setText(meaningText);
        holder.wordText.setTextColor(color);
        holder.playButton.setOnClickListener(v -> {
            SpeechPlayer player = SpeechPlayer.getInstance(context);
            player.speak(item.getAudio());
        });
        // The activated state is set on every bind, so a recycled row drops a highlight that
        // belonged to another position.
        boolean activated = selectedItems.get(holder.getAdapterPosition(), false);
        holder.itemView.setActivated(activated);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because rows can shift after binding.
            if (actionMode != null) {
                toggleAndUpdateTitle(holder.getAdapterPosition());
            } else {
                // The context must be a FavoriteViewActivity for the launch below, and the result
                // comes back to it under request code 2.
                Intent intent = new Intent(context, LocalWordDetailActivity.class);
                intent.putExtra("id", category.getId());
                intent.putExtra("image", category.getImage());
                intent.putExtra("color", category.getColor());
                intent.putExtra("name", category.getName());
                intent.putExtra("wordId", item.getId());
                ((FavoriteViewActivity) context).startActivityForResult(intent, 2);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press while the mode is already on does nothing; returning true consumes
                // the event either way, so the plain click handler does not also run.
                if (actionMode == null) {
                    actionMode = ((Activity) context).startActionMode(adapter);
                    toggleAndUpdateTitle(holder.getAdapterPosition());
                }
                return true;
            }
        });

        // Words whose language is disabled stay in the list, but their row is hidden.
        if (AppUtils.isLanguageEnabled(item.getLangId())) {
            holder.rowLayout.setVisibility(View.VISIBLE);
        } else {
            holder.rowLayout.setVisibility(View.GONE);
        }

        holder.favoriteCheck.setOnClickListener(null);

        // An error count of 6 or more shows as checked and a count below -1 shows the badge;
        // counts from -1 to 5 show neither.
        if (item.getErrorCount() >= 6) {
            holder.favoriteCheck.setChecked(true);
        } else {
            holder.favoriteCheck.setChecked(false);
        }

        if (item.getErrorCount() < -1) {
            holder.badgeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.badgeIcon.setVisibility(View.GONE);
        }

        // The note button appears only for words that have a color, and it is tinted with that
        // color.
        if (item.getColor() != null) {
            holder.noteButton.setColorFilter(Color.parseColor(item.getColor()));
            holder.noteButton.setVisibility(View.VISIBLE);
        } else {
            holder.noteButton.setVisibility(View.GONE);
        }

        // The box's state after the click chooses which way the database update goes; the full
        // redraw then rebinds every row from the list.
        holder.favoriteCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.favoriteCheck.isChecked()) {
                    WordDatabase.getInstance(context).updateWordErrorsRecursive(item, true);
                } else {
                    WordDatabase.getInstance(context).updateWordErrorsRecursive(item, false);
                }
                notifyDataSetChanged();
            }
        });

        // Null and empty transcriptions both hide the line.
        if (item.getTranscription() != null) {
            if (item.getTranscription().length() > 0) {
                holder.exampleText.setText(item.getTranscription());
                holder.exampleText.setVisibility(View.VISIBLE);
            } else {
                holder.exampleText.setVisibility(View.GONE);
            }
        } else {
            holder.exampleText.setVisibility(View.GONE);
        }
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_word, parent, false);
        return new WordViewHolder(v);
    }

    /**
     * Does nothing when no mode is active; otherwise it ends the mode and clears the selection.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            clearSelection();
        }
    }

    /**
     * Swaps in a new list without touching the selection, so any stored positions now index into
     * the new list.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        WordViewHolder holder = (WordViewHolder) viewHolder;
        bindWordHolder(holder, i);
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.copy:
                // Copy and move collect the picked words from the highest position to the lowest,
                // and they leave both the mode and the list as they are.
                List  copyPositions = getSelectedPositions();
                if (copyPositions.size() > 0) {
                    List words = new ArrayList();
                    for (int i = copyPositions.size() - 1; i >= 0; --i) {
                        int pos = (int) copyPositions.get(i);
                        words.add((Word) items.get(pos));
                    }
                    ExampleDialog exampleDialog = new ExampleDialog();
                    exampleDialog.setMode(ExampleDialog.Mode.COPY);
                    exampleDialog.setWords(words);
                    exampleDialog.show(((Activity) context).getFragmentManager(), "map_choose");
                }
                return true;
            case R.id.move:
                List  movePositions = getSelectedPositions();
                if (movePositions.size() > 0) {
                    List  words = new ArrayList();
                    for (int i = movePositions.size() - 1; i >= 0; --i) {
                        int pos = (int) movePositions.get(i);
                        words.add((Word) items.get(pos));
                    }
                    ExampleDialog exampleDialog = new ExampleDialog();
                    exampleDialog.setMode(ExampleDialog.Mode.MOVE);
                    exampleDialog.setWords(words);
                    exampleDialog.show(((Activity) context).getFragmentManager(), "map_choose");
                }
                return true;
            case R.id.delete:
                // With positions 2 and 5 picked, 5 is removed first, so the word at 2 is still at
                // 2 when its turn comes; the words list ends up in descending position order.
                List deletePositions = getSelectedPositions();
                if (deletePositions.size() > 0) {
                    List words = new ArrayList();
                    // walk backwards so removing an item keeps the lower positions valid
                    for (int i = deletePositions.size() - 1; i >= 0; --i) {
                        int pos = (int) deletePositions.get(i);
                        words.add((Word) items.get(pos));
                        items.remove(pos);
                    }
                    // The database removal runs after the rows are already gone from the list;
                    // ending the mode then clears the stored positions, which no longer match it.
                    WordDatabase.getInstance(context).deleteWords(words);
                    finishActionMode();
                    AppUtils.getInstance(context).showToast(context.getString(R.string.deleted));
                    listener.onListChanged();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Returning true lets the mode start with the favorites menu.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_favorites, menu);
        return true;
    }

    /**
     * Called whenever the mode ends, so the field and the highlights are reset here as well as in
     * finishActionMode.
     */
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        this.actionMode = null;
        clearSelection();
    }

    /**
     * Returning false tells the framework that the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    /**
     * Each holder loads the typeface from assets again and applies it to the transcription line.
     */
    class WordViewHolder extends RecyclerView.ViewHolder {
        private TextView wordText;
        private TextView meaningText;
        private ImageButton playButton;
        private TextView exampleText;
        private RelativeLayout rowLayout;
        private CheckBox favoriteCheck;
        private ImageView badgeIcon;
        private ImageButton noteButton;

        public WordViewHolder(View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.wordText);
            meaningText = itemView.findViewById(R.id.meaningText);
            playButton = itemView.findViewById(R.id.playButton);
            exampleText = itemView.findViewById(R.id.relatedWordText);
            Typeface lsansuni = Typeface.createFromAsset(context.getAssets(),"lsansuni.ttf");
            exampleText.setTypeface(lsansuni);
            rowLayout = itemView.findViewById(R.id.imageRowLayout);
            favoriteCheck = itemView.findViewById(R.id.favoriteCheck);
            badgeIcon = itemView.findViewById(R.id.badgeIcon);
            noteButton = itemView.findViewById(R.id.noteButton);
        }
    }
}
