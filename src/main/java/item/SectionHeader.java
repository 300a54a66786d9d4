package item;

/**
 * Category title between the translations of a dictionary word.
 */
public class SectionHeader extends ListItem {
    private String title;

    public SectionHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getViewType() {
        // Type 2, the same number FavoriteItem returns.
        return 2;
    }
}
