package item;

import model.WordEntry;

/**
 * Head row of a dictionary word: its language, name, transcription and sound buttons.
 */
public class ColorItem extends ListItem {
    private WordEntry entry;

    public ColorItem(WordEntry entry) {
        this.entry = entry;
    }

    public WordEntry getEntry() {
        return entry;
    }

    @Override
    public int getViewType() {
        // Type 5, the same number Word returns.
        return 5;
    }
}
