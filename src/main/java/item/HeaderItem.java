package item;

/**
 * Title row in the colour of the list, shown above the translations of a saved word.
 */
public class HeaderItem extends ListItem {
    private String title;

    public HeaderItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getViewType() {
        // Type 3, the same number WordEntry returns.
        return 3;
    }
}
