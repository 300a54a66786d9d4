/*
 * Adapts a list of SortSetting objects for a spinner. The closed spinner and the open drop-down
 * list are both built by one shared method, which differs only in the layout it inflates and in
 * whether the chosen row is highlighted. Each row shows the setting's label and, when the setting
 * has one, an arrow turned for ascending or descending order. The highlight follows a stored index
 * that callers update through setSelectedPosition.
 */
package adapters;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.quiz.ColorResolver;
import model.SortSetting;

import java.util.List;

public class DropDownArrayAdapter extends ArrayAdapter {

    private List items;
    private int selectedColor;
    private int selectedPosition;

    /**
     * Resolves the theme's accent color once; with resolveRefs true, references are followed, so
     * typedValue.data holds the final value used for the selected row.
     */
    public DropDownArrayAdapter(Context context, List items, int selectedPos) {
        super(context, R.layout.spinner_item_header, items);
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        selectedColor = typedValue.data;
        this.items = items;
        this.selectedPosition = selectedPos;
    }

    /**
     * Only stores the index; rows already drawn keep their look until they are built again.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    /**
     * A null view means there is nothing to recycle, so the layout is inflated and its two views
     * are cached in a holder kept in the view tag; a recycled view reuses that holder and skips
     * the lookups.
     */
    private View buildView(int position, View v, ViewGroup parent, boolean dropDown) {
        View row = v;
        DropDownViewHolder holder;
        // reuse views
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int layout;
            if (dropDown) {
                layout = R.layout.spinner_item_dropdown;
            } else {
                layout = R.layout.spinner_item_header;
            }
            row = inflater.inflate(layout, parent, false);
            holder = new DropDownViewHolder();
            holder.label = (TextView)row.findViewById(R.id.settingText);
            holder.arrowIcon = (ImageView)row.findViewById(R.id.arrowIcon);
            row.setTag(holder);
        } else {
            holder = (DropDownViewHolder) row.getTag();
        }

        // Every list entry must be a SortSetting, or this cast fails.
        SortSetting item = (SortSetting)items.get(position);
        holder.label.setText(item.getLabel());
        if (item.hasArrow()) {
            holder.arrowIcon.setVisibility(View.VISIBLE);
            // Ascending turns the arrow to 90 degrees and any other setting to -90, so the two
            // orders point opposite ways.
            if (item.isAscending()) {
                holder.arrowIcon.setRotation(90);
            } else {
                holder.arrowIcon.setRotation(-90);
            }
        } else {
            holder.arrowIcon.setVisibility(View.GONE);
        }

        // Only drop-down rows are highlighted or reset; a reused row gets the card text color, no
        // tint and normal weight back, so it loses an earlier highlight.
        if (dropDown) {
            if (position == selectedPosition) {
                holder.label.setTextColor(selectedColor);
                holder.arrowIcon.setColorFilter(selectedColor);
                holder.label.setTypeface(null, Typeface.BOLD);
            } else {
                holder.label.setTextColor(ColorResolver.resolve(getContext(), R.color.colorTextOnCard));
                holder.arrowIcon.clearColorFilter();
                holder.label.setTypeface(null, Typeface.NORMAL);
            }
        }

        return row;
    }

    static class DropDownViewHolder {
        public TextView label;
        public ImageView arrowIcon;
    }

    @Override
    public View getDropDownView(int position, View v, ViewGroup parent) {
        return buildView(position, v, parent, true);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        return buildView(position, v, parent, false);
    }

}
