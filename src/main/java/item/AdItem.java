package item;

/**
 * The banner row of the dictionary list; only unpaid users get it.
 */
public class AdItem extends ListItem {

    @Override
    public int getViewType() {
        // The adapters pick the banner holder by this number.
        return 4;
    }
}
