package app.menu;

/**
 * One entry of a popup menu; position is the row that was tapped.
 */
public interface MenuAction {
    void perform(int position);
}
