package control;

/**
 * What the calculator engine asks of the screen that shows it.
 */
public interface CalculatorListener {
    String localize(String message);

    void showMessage(String message, Object... args);

    /** True when the screen shows the simple keypad, which uses the default display settings. */
    boolean useDefaultSettings();

    void onStateChanged();

    /** Called when a calculation finished, on the worker thread. */
    void onCleared();
}
