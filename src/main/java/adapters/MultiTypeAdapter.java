/*
 * Shows a mixed list of ListItem objects in a RecyclerView. It picks a holder class from each
 * item's view type and lets the holder bind itself with the context and item. Types 2, 3, 4 and 5
 * map to text, favorite-list, ad and favorite-word rows.
 */
package adapters;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import item.ListItem;

import java.util.List;

import app.adapter.AdViewHolder;
import app.adapter.FavoriteListViewHolder;
import app.adapter.FavoriteWordViewHolder;
import app.adapter.ItemViewHolder;
import app.adapter.TextItemViewHolder;

public class MultiTypeAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Null until onCreateViewHolder first sees view type 4.
     */
    private AdViewHolder headerHolder;
    /**
     * Must hold only ListItem objects; getItemViewType and bindItem cast each entry.
     */
    private List items;

    public MultiTypeAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Swaps the whole list and rebinds every row, since no per-item change is tracked.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.items.size();
    }

    public int getItemViewType(int position) {
        return ((ListItem) this.items.get(position)).getViewType();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        holder.bind(this.context, (ListItem) this.items.get(position));
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new TextItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_text, parent, false));
        }
        if (viewType == 3) {
            return new FavoriteListViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_favorite_list, parent, false));
        }
        if (viewType == 4) {
            // The ad holder is created once and reused
            if (this.headerHolder == null) {
                this.headerHolder = new AdViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_ad, parent, false));
            }
            return this.headerHolder;
        } else if (viewType != 5) {
            return null;
        } else {
            return new FavoriteWordViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_favorite_word_list, parent, false));
        }
    }
}
