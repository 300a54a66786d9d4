/*
 * Shows Favorite entries as list rows, each with its name and an icon looked up by resource name,
 * drawn over a background tinted with the entry's color. Row views are recycled through a holder
 * kept in the view tag.
 */
package adapters;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import model.Favorite;

import androidx.core.content.ContextCompat;

import java.util.List;

public class LanguageArrayAdapter extends ArrayAdapter {

    private Context context;
    private List items;

    public LanguageArrayAdapter(List items, Context context) {
        super(context, R.layout.language_item, items);
        this.items = items;
        this.context = context;
    }

    static class LanguageViewHolder {
        public TextView label;
        public ImageView flagIcon;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View row = v;
        LanguageViewHolder holder;
        // reuse views
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.language_item, parent, false);
            holder = new LanguageViewHolder();
            holder.label = row.findViewById(R.id.categoryNameText);
            holder.flagIcon = row.findViewById(R.id.flagIcon);
            row.setTag(holder);
        } else {
            holder = (LanguageViewHolder) row.getTag();
        }

        Favorite item = (Favorite) items.get(position);

        holder.label.setText(item.getName());
        // getIdentifier turns the image string into a drawable id at run time and returns 0 when
        // no drawable has that name.
        int icon = context.getResources().getIdentifier(item.getImage(), "drawable", context.getPackageName());
        Drawable image = ContextCompat.getDrawable(context, icon);
        holder.flagIcon.setImageDrawable(image);
        // mutate gives this view its own copy of the background, so tinting it does not change the
        // same drawable in other rows; the cast needs the background to be a GradientDrawable.
        GradientDrawable iconDrawable = (GradientDrawable) holder.flagIcon.getBackground().mutate();
        iconDrawable.setColor(Color.parseColor(item.getColor()));

        return row;
    }
}
