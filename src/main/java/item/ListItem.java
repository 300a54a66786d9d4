package item;

import adapters.BaseAdapterItem;

/**
 * A row of a list with mixed row types; the adapters pick the holder from getViewType.
 */
public abstract class ListItem extends BaseAdapterItem {

    /**
     * Adapters switch on this number to create and bind the row holder.
     */
    public abstract int getViewType();
}
