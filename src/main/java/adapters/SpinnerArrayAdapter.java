/*
 * Adapts SortSetting objects for a spinner, using the same drop-down layout for the closed view
 * and the open list. Both views show the label and an optional arrow turned by sort order. Only
 * the open list marks the row at the stored selected index in bold and the theme accent color; it
 * paints the other rows in the card text color with a grey arrow.
 */
package adapters;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.graphics.PorterDuff;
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

public class SpinnerArrayAdapter extends ArrayAdapter {

    private List items;
    private int selectedColor;
    private int selectedPosition;

    /**
     * The accent color is read once from the theme; with resolveRefs true, typedValue.data holds
     * the final color value.
     */
    public SpinnerArrayAdapter(Context context, List items, int selectedPos) {
        super(context, R.layout.spinner_item_dropdown, items);
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        selectedColor = typedValue.data;
        this.items = items;
        this.selectedPosition = selectedPos;
    }

    /**
     * Stores the index only; the highlight moves when the drop-down rows are next built.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    /**
     * Caches the two views of a row in its tag, so recycled rows skip findViewById.
     */
    static class SpinnerViewHolder {
        public TextView label;
        public ImageView arrowIcon;
    }

    @Override
    public View getDropDownView(int position, View v, ViewGroup parent) {
        View row = v;
        SpinnerViewHolder holder;
        // reuse views
        if (row == null) {
            // A fresh row starts with the grey arrow tint; a recycled row keeps whatever tint it
            // was last given.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.spinner_item_dropdown, parent, false);
            holder = new SpinnerViewHolder();
            holder.label = (TextView)row.findViewById(R.id.settingText);
            holder.arrowIcon = (ImageView)row.findViewById(R.id.arrowIcon);
            holder.arrowIcon.setColorFilter(ColorResolver.resolve(getContext(), R.color.mediumGreyTextColor), PorterDuff.Mode.SRC_ATOP);
            row.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) row.getTag();
        }

        // Each entry must be a SortSetting for this cast to work.
        SortSetting item = (SortSetting)items.get(position);
        holder.label.setText(item.getLabel());
        if (item.hasArrow()) {
            holder.arrowIcon.setVisibility(View.VISIBLE);
            // Ascending gives 90 degrees and descending gives -90, so the arrow points one way or
            // the other.
            if (item.isAscending()) {
                holder.arrowIcon.setRotation(90);
            } else {
                holder.arrowIcon.setRotation(-90);
            }
        } else {
            holder.arrowIcon.setVisibility(View.GONE);
        }

        // A reused row that was highlighted before gets its plain text and arrow colors back.
        if (position == selectedPosition) {
            holder.label.setTextColor(selectedColor);
            // The one-argument setColorFilter uses the SRC_ATOP mode by default, the same mode the
            // grey tint sets explicitly.
            holder.arrowIcon.setColorFilter(selectedColor);
            holder.label.setTypeface(null, Typeface.BOLD);
        } else {
            holder.label.setTextColor(ColorResolver.resolve(getContext(), R.color.colorTextOnCard));
            holder.arrowIcon.setColorFilter(ColorResolver.resolve(getContext(), R.color.mediumGreyTextColor), PorterDuff.Mode.SRC_ATOP);
            holder.label.setTypeface(null, Typeface.NORMAL);
        }

        return row;
    }

    /**
     * Builds the closed spinner view the same way as the drop-down rows but without the selection
     * colors, so the arrow keeps the tint it was created with or last given.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View row = v;
        SpinnerViewHolder holder;
        // reuse views
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.spinner_item_dropdown, parent, false);
            holder = new SpinnerViewHolder();
            holder.label = (TextView)row.findViewById(R.id.settingText);
            holder.arrowIcon = (ImageView)row.findViewById(R.id.arrowIcon);
            holder.arrowIcon.setColorFilter(ColorResolver.resolve(getContext(), R.color.mediumGreyTextColor), PorterDuff.Mode.SRC_ATOP);
            row.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) row.getTag();
        }

        SortSetting item = (SortSetting)items.get(position);
        holder.label.setText(item.getLabel());
        if (item.hasArrow()) {
            holder.arrowIcon.setVisibility(View.VISIBLE);
            if (item.isAscending()) {
                holder.arrowIcon.setRotation(90);
            } else {
                holder.arrowIcon.setRotation(-90);
            }
        } else {
            holder.arrowIcon.setVisibility(View.GONE);
        }

        return row;
    }
}
