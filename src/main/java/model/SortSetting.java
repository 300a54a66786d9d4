package model;

/**
 * An entry of a sort or filter spinner: its label, the order it stands for and how its arrow is
 * drawn.
 */
public class SortSetting {

    /**
     * Holds sort orders and filter entries alike, since both spinners use SortSetting.
     */
    public enum SortOrder {
        NAME_UP,
        NAME_DOWN,
        DATE_UP,
        DATE_DOWN,
        RANDOM,
        POPULARITY_DOWN,
        LEARN,
        LEARNED,
        ERRORS,
        LABEL,
        ALL,
        WORD,
        TRANSLATION
    }

    private String label;
    private SortOrder order;
    private boolean ascending;
    private boolean arrow;

    /**
     * ascending picks the arrow's direction; arrow false means no arrow is drawn.
     */
    public SortSetting(String label, SortOrder order, boolean ascending, boolean arrow) {
        this.label = label;
        this.order = order;
        this.ascending = ascending;
        this.arrow = arrow;
    }

    public String getLabel() {
        return label;
    }

    public SortOrder getOrder() {
        return order;
    }

    public boolean isAscending() {
        return ascending;
    }

    public boolean hasArrow() {
        return arrow;
    }
}
