/*
 * Drives the editable row of the add-favourite screen: it shows the word and its favourite list,
 * lets the user edit a note that is written straight into the Word, and routes the checkbox,
 * colour, list and add-translation actions to dialogs or to the hosting AddFavActivity. The
 * listeners are set once in the constructor but read the context field, which only bind fills, so
 * every action needs a prior bind with an AddFavActivity context. bind re-creates the note watcher
 * each time so a recycled row writes only to its current word.
 */
package app.adapter;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.AddFavActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import dialog.ColorPickerDialog;
import dialog.ExampleDialog;
import item.ListItem;
import item.WordItem;
import app.quiz.ColorResolver;
import androidx.core.content.ContextCompat;

public class EditableFavViewHolder extends ItemViewHolder {
    private TextView titleView;
    private TextView subtitleView;
    private ImageButton colorButton;
    private EditText noteEdit;
    private ImageView iconView;
    private Context context;
    private TextWatcher noteWatcher;

    public EditableFavViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.title);
        subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        colorButton = (ImageButton) itemView.findViewById(R.id.color_button);
        noteEdit = (EditText) itemView.findViewById(R.id.note_edit);

        final CardView listCardView = (CardView) itemView.findViewById(R.id.card_view);
        ImageButton listButton = (ImageButton) itemView.findViewById(R.id.map_edit_button);
        iconView = (ImageView) itemView.findViewById(R.id.image_icon);
        // The checkbox is not tied to the bound word; its state goes to the activity's
        // setEntriesSelected as a single flag.
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((AddFavActivity)context).setEntriesSelected(isChecked);
            }
        });
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is given no reference to this row or its word; the cast needs the
                // context to be an AppCompatActivity.
                new ColorPickerDialog().show(((AppCompatActivity)context).getSupportFragmentManager(), "choose_color_dialog");
            }
        });
        // The card and its edit button open the same list dialog.
        listCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListDialog();
            }
        });
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListDialog();
            }
        });
        ImageButton addButton = (ImageButton) itemView.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a fresh dialog with one text field on each tap; OK passes non-empty input
                // to the activity's addTranslation, while empty input and Cancel do nothing.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final EditText input = new EditText(context);
                builder.setMessage(R.string.add_translation_dialog);
                input.setHint(context.getString(R.string.example_translation_hint));
                builder.setView(input);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        if (value.length() > 0) {
                            ((AddFavActivity)context).addTranslation(value);
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        });
    }

    private void showListDialog() {
        // Shown on the activity's platform getFragmentManager, unlike the colour picker, which
        // uses the support fragment manager.
        new ExampleDialog().show(((AddFavActivity)context).getFragmentManager(), "map_choose");
    }

    @Override
    public void bind(Context context, ListItem item) {
        this.context = context;
        final WordItem wordItem = (WordItem) item;
        titleView.setText(wordItem.getWord().getText());
        subtitleView.setText(wordItem.getFavorite().getName());
        // The favourite's image is a drawable resource name looked up at run time; getIdentifier
        // returns 0 when the app's package has no drawable of that name.
        int imageId = context.getResources().getIdentifier(wordItem.getFavorite().getImage(), "drawable", context.getPackageName());
        iconView.setImageDrawable(ContextCompat.getDrawable(context, imageId));
        // mutate() gives this view its own copy of the background state, so setting the colour
        // does not tint other views sharing the same drawable; the background must be a
        // GradientDrawable or the cast throws.
        GradientDrawable bgShape = (GradientDrawable)iconView.getBackground().mutate();
        bgShape.setColor(Color.parseColor(wordItem.getFavorite().getColor()));
        String color = wordItem.getWord().getColor();
        // A word without its own colour shows the neutral border colour on the colour button.
        if (color != null) {
            colorButton.setColorFilter(Color.parseColor(color));
        } else {
            colorButton.setColorFilter(ColorResolver.resolve(context, R.color.borderNeutral));
        }
        // The watcher of an earlier bind goes first, so neither this text nor later edits reach
        // the word bound before.
        noteEdit.removeTextChangedListener(noteWatcher);
        // The transcription serves as the note and must not be null, since its length places the
        // cursor; setSelection puts the cursor at the end of the text.
        noteEdit.setText(wordItem.getWord().getTranscription());
        noteEdit.setSelection(wordItem.getWord().getTranscription().length());
        noteEdit.addTextChangedListener(noteWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each keystroke writes the full text into the Word captured by this bind; nothing
                // else is saved here.
                wordItem.getWord().setTranscription(s.toString());
            }
        });
    }
}
