package adapter;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CheckableViewHolder;
import app.adapter.EditableFavViewHolder;
import app.adapter.ItemViewHolder;
import item.ListItem;
import item.WordItem;
import model.Favorite;

import java.util.List;

/**
 * AddFavActivity's list: the word and its list (a WordItem) first, then each translation Word with
 * a checkbox.
 */
public class WordAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private static final int TYPE_HEAD = 0;
    private static final int TYPE_TRANSLATION = 1;

    private List items;
    private Context context;

    public WordAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void updateWord(String text) {
        ((WordItem) items.get(0)).getWord().setText(text);
        notifyItemChanged(0);
    }

    /**
     * Puts the word into the given list; the head row shows the new list.
     */
    public void updateFavorite(Favorite favorite) {
        WordItem head = (WordItem) items.get(0);
        items.set(0, new WordItem(head.getWord(), favorite));
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof WordItem ? TYPE_HEAD : TYPE_TRANSLATION;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEAD) {
            return new EditableFavViewHolder(inflater.inflate(R.layout.layout_fav_header, parent, false));
        }
        return new CheckableViewHolder(inflater.inflate(R.layout.layout_checkable_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(context, (ListItem) items.get(position));
    }
}
