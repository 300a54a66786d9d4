/*
 * Base for the row holders in this package: both bind hooks are empty, so a subclass overrides the
 * one its adapter calls and the other stays a no-op.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import item.ListItem;
import model.Favorite;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Context context, ListItem item) {}

    public void bindWithColor(Context context, ListItem item, Favorite favorite) {}
}
