package listeners;

/**
 * Told by a list adapter that its items changed, for example after a delete.
 */
public interface ChangeListener {

    /**
     * Takes no arguments; the listener reads the new items from its own source.
     */
    void onListChanged();
}
