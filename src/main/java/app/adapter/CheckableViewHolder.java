/*
 * Binds a Word to a row with a title and a checkbox, keeping the word's selected flag in step with
 * the box; a tap anywhere on the row toggles the box, which in turn updates the word.
 */
package app.adapter;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import item.ListItem;
import model.Word;

public class CheckableViewHolder extends ItemViewHolder {
    private CheckBox checkBox;
    private TextView titleView;
    private Word word;

    public CheckableViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.text_title);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_item);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts on the word from the latest bind, so the holder must be bound before the
                // box can change.
                word.setSelected(isChecked);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

    @Override
    public void bind(Context context, ListItem item) {
        // The word is stored before setChecked, so the listener that setChecked may fire writes
        // the word's own value back to that same word and not to the previous one.
        this.word = (Word) item;
        titleView.setText(word.getText());
        checkBox.setChecked(word.isSelected());
    }
}
