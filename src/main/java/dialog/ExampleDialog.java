package dialog;

import android.app.DialogFragment;

import java.util.List;

import model.Word;

// SKELETON: to be written
public class ExampleDialog extends DialogFragment {
    public enum Mode { COPY, MOVE }

    public void setMode(Mode mode) {
    }

    public void setWords(List<Word> words) {
    }
}
