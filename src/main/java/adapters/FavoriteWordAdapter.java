/*
 * Lists favorite words with their text, answer, owning list name and a tinted list icon. Tapping a
 * row opens that list in FavoriteViewActivity. getView recycles rows and rebinds both content and
 * the click listener each time, so a reused row opens the word now at its position. The filter
 * returns the whole list unchanged and only triggers a redraw.
 */
package adapters;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import model.Word;
import androidx.core.content.ContextCompat;

import java.util.List;

public class FavoriteWordAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Raw list expected to hold only Word objects; getItem casts each entry and throws
     * ClassCastException otherwise.
     */
    private List items;

    public FavoriteWordAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Besides the list's id, image, color and name, passes wordId so the opened screen knows which
     * word was tapped.
     */
    private void openFavorite(Word word) {
        Intent intent = new Intent(context, FavoriteViewActivity.class);
        intent.putExtra("id", word.getFavorite().getId());
        intent.putExtra("image", word.getFavorite().getImage());
        intent.putExtra("color", word.getFavorite().getColor());
        intent.putExtra("name", word.getFavorite().getName());
        intent.putExtra("wordId", word.getId());
        context.startActivity(intent);
    }

    public Word getItem(int position) {
        return (Word) items.get(position);
    }

    public List getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Ids are positions, so they shift whenever the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return new ItemFilter();
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_favorite_word, parent, false);
        }
        final Word word = getItem(position);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openFavorite(word);
            }
        });
        ((TextView) view.findViewById(R.id.word_text_textview)).setText(word.getText());
        ((TextView) view.findViewById(R.id.word_translation_textview)).setText(word.getAnswer());
        ((TextView) view.findViewById(R.id.name_textview)).setText(word.getFavorite().getName());
        // mutate gives this row its own background drawable state before tinting, so recolouring
        // one row does not recolour others sharing that drawable.
        ImageView imageView = (ImageView) view.findViewById(R.id.favorite_imageview);
        imageView.setImageDrawable(ContextCompat.getDrawable(context, context.getResources().getIdentifier(word.getFavorite().getImage(), "drawable", context.getPackageName())));
        ((GradientDrawable) imageView.getBackground().mutate()).setColor(Color.parseColor(word.getFavorite().getColor()));
        return view;
    }

    // Does not narrow the list; always publishes all items.
    private class ItemFilter extends Filter {
        private ItemFilter() {
        }

        protected FilterResults performFiltering(CharSequence term) {
            FilterResults filterResults = new FilterResults();
            filterResults.values = items;
            filterResults.count = items.size();
            return filterResults;
        }

        /**
         * Results are not read back; items already holds the data, so notifying is enough to
         * redraw.
         */
        protected void publishResults(CharSequence term, FilterResults results) {
            notifyDataSetChanged();
        }
    }
}
