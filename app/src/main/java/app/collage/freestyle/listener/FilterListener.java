/*
 * Empty callback contract: it declares no methods, so implementing it adds no behaviour.
 */
package app.collage.freestyle.listener;

/**
 * Filter results of the free-style screen; they come through FilterFragment's listener.
 */
public class FilterListener {

    public interface Callback {
    }
}
