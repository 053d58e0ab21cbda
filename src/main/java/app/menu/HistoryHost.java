package app.menu;

/**
 * What a history list shows: from which history index, with or without the current row, and
 * whether that row can be edited.
 */
public interface HistoryHost {
    /** The first history index listed. */
    int getLastIndex();

    /** Whether the current entry is listed after the history. */
    boolean isCursorEnabled();

    boolean isEditable();

    /** Whether the current row shows an editable equation with its cursor. */
    boolean canEditCursor();

    /** Called after a history equation was put back into the input. */
    void editHistory();
}
