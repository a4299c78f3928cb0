/*
 * Neither the class nor its nested listener holds any state or behavior; only the nested type is
 * used.
 */
package dallavan.com.photoblender.adapter;

/**
 * Holds the listener type of the overlay editor's adjust items. The editor binds the seven items
 * of its layout itself, so no adapter is built and the listener has no methods of its own.
 */
public class AdjustItemAdapter {

    public interface AdjustItemListener {
    }
}
