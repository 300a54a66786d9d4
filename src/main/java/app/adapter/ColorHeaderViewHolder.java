/*
 * Renders a header row whose title comes from a HeaderItem and whose colour card takes the
 * favourite's colour; it works through bindWithColor, so the plain bind does nothing.
 */
package app.adapter;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import item.HeaderItem;
import item.ListItem;
import model.Favorite;

public class ColorHeaderViewHolder extends ItemViewHolder {

    private TextView titleView;
    private CardView colorCard;

    public ColorHeaderViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.header_text);
        colorCard =(CardView) itemView.findViewById(R.id.colorView);
    }

    @Override
    public void bindWithColor(Context context, ListItem item, Favorite favorite) {
        HeaderItem header = (HeaderItem) item;
        titleView.setText(header.getTitle());
        // favorite.getColor() must be a string Color.parseColor accepts, such as #RRGGBB, or
        // parsing throws.
        int color = Color.parseColor(favorite.getColor());
        colorCard.setCardBackgroundColor(color);
    }
}
