package dialog;

import androidx.fragment.app.DialogFragment;

// SKELETON: to be written
public class ColorPickerDialog extends DialogFragment {
}
