/*
 * Shows a SectionHeader's title in a plain text row.
 */
package app.adapter;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import item.ListItem;
import item.SectionHeader;

public class TextItemViewHolder extends ItemViewHolder {
    private TextView textView;

    public TextItemViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.header_text);
    }

    @Override
    public void bind(Context context, ListItem item) {
        // The item must be a SectionHeader; any other ListItem makes the cast throw
        // ClassCastException.
        SectionHeader header = (SectionHeader) item;
        textView.setText(header.getTitle());
    }
}
