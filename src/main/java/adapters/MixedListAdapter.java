/*
 * Feeds a RecyclerView from a list of ListItem objects of several kinds. Each item reports its own
 * view type, onCreateViewHolder picks a layout and holder class for that type, and binding hands
 * the item and the Favorite category to the holder's bindWithColor. updateFirstItem renames the
 * word of the first entry and stores it through WordDatabase.
 */
package adapters;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ColorHeaderViewHolder;
import app.adapter.HeaderWordViewHolder;
import app.adapter.ItemViewHolder;
import app.adapter.WordViewHolder;

import item.ListItem;
import item.FavoriteItem;

import database.WordDatabase;

import model.Favorite;

import java.util.List;

public class MixedListAdapter extends RecyclerView.Adapter {

    private List items;
    private Context context;
    private Favorite category;

    public MixedListAdapter(List items, Context context, Favorite category) {
        this.items = items;
        this.context = context;
        this.category = category;
    }

    /**
     * The first entry must be a FavoriteItem, and an empty list makes get(0) throw
     * IndexOutOfBoundsException; the change is saved before the redraw.
     */
    public void updateFirstItem(String newName) {
        FavoriteItem first = (FavoriteItem)items.get(0);
        first.getWord().setText(newName);
        WordDatabase.getInstance(context).updateWord(first.getWord());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = (ListItem)items.get(position);

        return item.getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
        bindItem(itemViewHolder, i);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        ListItem item = (ListItem)items.get(position);
        holder.bindWithColor(context, item, category);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 gets the header word layout, type 3 the list header and type 5 the species
        // layout; any other type returns null.
        switch (viewType) {
            case 2:
                View headerView = LayoutInflater.from(context).inflate(R.layout.layout_header_word, parent, false);
                return new HeaderWordViewHolder(headerView);
            case 3:
                View headerColorView = LayoutInflater.from(context).inflate(R.layout.layout_list_header, parent, false);
                return new ColorHeaderViewHolder(headerColorView);
            case 5:
                View wordView = LayoutInflater.from(context).inflate(R.layout.layout_species, parent, false);
                return new WordViewHolder(wordView);
            default:
                return null;
        }
    }
}
