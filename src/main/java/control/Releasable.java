package control;

/**
 * Something that holds on to the screen and lets go of it when the screen goes away.
 */
public interface Releasable {
    void release();
}
