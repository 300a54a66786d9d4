/*
 * An immutable record filled only by its constructor; wordId is stored but has no getter, and
 * count is the look-up count passed in by the caller.
 */
package model;

/**
 * A looked-up dictionary word and how often it was looked up.
 */
public class History {
    private int id;
    private String name;
    private int wordId;
    private int langId;
    private int count;

    public History(int id, String name, int wordId, int langId, int count) {
        this.id = id;
        this.name = name;
        this.wordId = wordId;
        this.langId = langId;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLangId() {
        return langId;
    }

    public int getCount() {
        return count;
    }
}
