/*
 * An exercise record whose only changing field is the learn flag; type and favoriteId, the id of
 * its list, are fixed at construction.
 */
package model;

/**
 * One exercise of a list; isLearn marks it as taken into learning.
 */
public class Lesson {

    /**
     * Settings in the tests is keyed by these names as strings, such as "WORD_CHOOSE_TRANS".
     */
    public enum ExerciseType {
        WORD_CHOOSE_TRANS,
        LISTEN,
        WORD_WRITE_TRANS,
        LISTEN_CHOOSE,
        LISTEN_WRITE,
        WORD_WRITE,
        LISTEN_CHOOSE_TRANS,
        LISTEN_WRITE_TRANS,
        LISTEN_REPEAT
    }

    private int id;
    private ExerciseType type;
    private boolean learn;
    private int favoriteId;

    public Lesson(int id, ExerciseType type, boolean learn, int favoriteId) {
        this.id = id;
        this.type = type;
        this.learn = learn;
        this.favoriteId = favoriteId;
    }

    /**
     * Takes learn before type, unlike the full constructor, and sets id 0.
     */
    public Lesson(boolean learn, ExerciseType type, int favoriteId) {
        this(0, type, learn, favoriteId);
    }

    public int getId() {
        return id;
    }

    public ExerciseType getType() {
        return type;
    }

    public boolean isLearn() {
        return learn;
    }

    public void setLearn(boolean learn) {
        this.learn = learn;
    }

    public int getFavoriteId() {
        return favoriteId;
    }
}
