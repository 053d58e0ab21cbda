/*
 * Lists the drawer rows in display order. Each ordinal doubles as the row's view id and item id,
 * so reordering the entries changes those ids.
 */
package app.navigation;

/**
 * List of navigation items to display.
 */
public enum NavItem
{
    /**
     * typeID 0 marks a disabled divider header, and 1 marks a selectable row; the adapter reports
     * exactly two view types.
     */
    DIV_CALCULATOR(0, "MODE"),
    NAV_BASIC_MODE(1, "Basic"),
    NAV_SCIENTIFIC_MODE(1, "Scientific"),
    NAV_PROGRAMMER_MODE(1, "Programmer"),
    DIV_APPLICATION(0, "APPLICATION"),
    NAV_UPGRADE(1, "Upgrade"),
    NAV_HELP(1, "Help"),
    NAV_SETTINGS(1, "Settings"),
    NAV_ABOUT(1, "About");

    public static final NavItem[] VALUES = NavItem.values();

    public final int typeID;

    public final String display;

    NavItem (final int typeID, final String display)
    {
        this.typeID = typeID;
        this.display = display;
    }
}
