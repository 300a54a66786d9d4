package dialog;

import dordelin.alldict.com.base.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Lists the list colours; the chosen one goes to the word of the host activity, which implements
 * OnColorChosenListener.
 */
public class ColorPickerDialog extends DialogFragment {

    public interface OnColorChosenListener {
        void setWordColor(String color);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] colors = getResources().getStringArray(R.array.array_colors);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, colors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setBackgroundColor(Color.parseColor(colors[position]));
                view.setTextColor(Color.WHITE);
                return view;
            }
        };
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.choose_color)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnColorChosenListener) requireActivity()).setWordColor(colors[which]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
