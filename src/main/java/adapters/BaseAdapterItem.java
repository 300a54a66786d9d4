/*
 * Empty abstract base type with only a no-argument constructor and no state.
 */
package adapters;

public abstract class BaseAdapterItem {

    public BaseAdapterItem() {

    }
}
