package model;

/**
 * A word and its translation typed in one row.
 */
public class WordPair {
    private Word first;
    private Word second;

    /**
     * first is the word and second its translation, as typed in the row.
     */
    public WordPair(Word first, Word second) {
        this.first = first;
        this.second = second;
    }

    public Word getFirst() {
        return first;
    }

    public Word getSecond() {
        return second;
    }
}
