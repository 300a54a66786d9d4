package item;

import model.Word;

/**
 * Head row of a saved word on its detail screen.
 */
public class FavoriteItem extends ListItem {
    private Word word;

    public FavoriteItem(Word word) {
        this.word = word;
    }

    public Word getWord() {
        return word;
    }

    @Override
    public int getViewType() {
        // Type 2, the same number SectionHeader returns.
        return 2;
    }
}
