package callback;

/**
 * A view that redraws from the calculator's state.
 */
public interface Refreshable {
    void refresh();
}
