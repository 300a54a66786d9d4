/*
 * Shows saved history entries in a RecyclerView with long-press multi-select deletion. A tap opens
 * MainActivity for the entry's name and language id. While an action mode is active, a tap toggles
 * that row's selection instead. A long press starts the contextual action mode, whose delete item
 * removes the selected rows from the list and from WordDatabase. Selection lives in
 * selectedPositions, keyed by adapter position, and is cleared whenever the mode ends.
 */
package adapters;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.HistoryActivity;
import dordelin.alldict.com.base.ui.activity.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.History;
import app.quiz.AppUtils;
import database.WordDatabase;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter implements ActionMode.Callback {
    /**
     * Non-null only while selection mode runs; the click handler tests it to choose between
     * opening and selecting.
     */
    private ActionMode actionMode;
    private Context context;
    private List items;
    /**
     * Holds only true entries, since deselecting deletes the key, so its size is the selected
     * count.
     */
    private SparseBooleanArray selectedPositions;

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView subtitleView;
        private TextView titleView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.history_title_textview);
            this.subtitleView = (TextView) itemView.findViewById(R.id.status_textview);

        }
    }

    public HistoryAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
        this.selectedPositions = new SparseBooleanArray();
    }

    private void clearSelection() {
        this.selectedPositions.clear();
        notifyDataSetChanged();
    }

    private int getSelectedCount() {
        return this.selectedPositions.size();
    }

    /**
     * SparseBooleanArray keeps keys in ascending order, so positions come back lowest first, which
     * the reverse delete loop relies on.
     */
    private List getSelectedPositions() {
        List positions = new ArrayList(this.selectedPositions.size());
        for (int i = 0; i < this.selectedPositions.size(); i++) {
            positions.add(Integer.valueOf(this.selectedPositions.keyAt(i)));
        }
        return positions;
    }

    /**
     * Toggles a row and retitles the mode with the new count, such as "2 " plus msg_selected;
     * deselecting the last row ends the mode.
     */
    private void updateSelection(int position) {
        toggleSelected(position);
        this.actionMode.setTitle(getSelectedCount() + " " + this.context.getString(R.string.msg_selected));
        if (this.selectedPositions.size() == 0) {
            finishActionMode();
        }
    }

    private void toggleSelected(int position) {
        if (this.selectedPositions.get(position, false)) {
            this.selectedPositions.delete(position);
        } else {
            this.selectedPositions.put(position, true);
        }
        // Rebinding the row lets bindItem reapply setActivated with the new state.
        notifyItemChanged(position);
    }

    /**
     * Reads the row through getAdapterPosition, not the position argument, and the listeners ask
     * again at click time, so they act on the row's current place.
     */
    public void bindItem(final HistoryViewHolder holder, int position) {
        final History item = (History) this.items.get(holder.getAdapterPosition());
        holder.titleView.setText(item.getName());
        holder.subtitleView.setText("(" + item.getCount() + ")");
        holder.itemView.setActivated(this.selectedPositions.get(holder.getAdapterPosition(), false));
        holder.itemView.setOnClickListener(view -> {

            if (actionMode != null) {
                updateSelection(holder.getAdapterPosition());
                return;
            }
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("name", item.getName());
            intent.putExtra("langId", item.getLangId());
            context.startActivity(intent);

        });

        holder.itemView.setOnLongClickListener(view -> {
                if (actionMode == null) {
                    // Needs an Activity context; the mode starts only once, and the pressed row
                    // becomes the first selection. Returning true consumes the long press.
                    actionMode = ((Activity) context).startActionMode(this);
                    updateSelection(holder.getAdapterPosition());
                }
                return true;

        });
    }

    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_line_list, parent, false);
        return new HistoryViewHolder(itemView);
    }

    /**
     * finish makes the framework call onDestroyActionMode, which also nulls the field and clears
     * the selection; either path leaves no mode and no rows selected.
     */
    public void finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
            this.actionMode = null;
            clearSelection();
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.fragment_items, menu);
        // The fragment_items menu is reused here with its add action hidden.
        menu.findItem(R.id.action_add).setVisible(false);
        return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.action_delete) {
            final List positions = getSelectedPositions();
            if (positions.size() > 0) {
                // Removed entries are collected so the database delete runs once for the whole
                // batch.
                ArrayList deleted = new ArrayList();
                // Remove from the highest position down so lower positions stay valid
                for (int i = positions.size() - 1; i >= 0; i--) {
                    int position = ((Integer) positions.get(i)).intValue();
                    deleted.add((History) this.items.get(position));
                    this.items.remove(position);
                }
                WordDatabase.getInstance(this.context).deleteHistory(deleted);
                // No per-item removal notice is sent; finishActionMode ends in
                // notifyDataSetChanged, which redraws the shortened list.
                finishActionMode();
                // The count label refresh that follows needs the context to be a HistoryActivity.
                AppUtils.getInstance(this.context).showToast(this.context.getString(R.string.msg_history_deleted));
                ((HistoryActivity) this.context).updateCountText();
            }
            // Delete is reported as handled even when nothing was selected; other items return
            // false.
            result = true;
        }
        return result;
    }

    public void onDestroyActionMode(ActionMode mode) {
        this.actionMode = null;
        clearSelection();
    }
}
