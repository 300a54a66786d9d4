package item;

import model.Favorite;
import model.Word;

/**
 * First row when a dictionary word is added to a list: the word and the list it goes to.
 */
public class WordItem extends ListItem {
    private Word word;
    private Favorite favorite;

    /**
     * favorite is the list the word will be saved into.
     */
    public WordItem(Word word, Favorite favorite) {
        this.word = word;
        this.favorite = favorite;
    }

    public Word getWord() {
        return word;
    }

    public Favorite getFavorite() {
        return favorite;
    }

    @Override
    public int getViewType() {
        // Type 1, the first row of the add-word list.
        return 1;
    }
}
