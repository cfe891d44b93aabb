package com.ralvavan.afdptemplatemodule.drawer;

import android.support.v4.app.Fragment;

/**
 * One entry of the home drawer. The label names the entry on the drawer; selecting it either
 * gives the fragment to show in the home or runs an action (and gives null).
 */
public abstract class DrawerItemFragmentType {

    private final String _label;

    public DrawerItemFragmentType(String label) {
        _label = label;
    }

    /**
     * Also the argument that DefaultDrawerItemExecutor passes to createFragmentOrExecuteAction.
     */
    public String getLabel() {
        return _label;
    }

    /**
     * @return false for a type that is registered but has no entry on the drawer
     */
    public abstract boolean isVisibleOnDrawer();

    /**
     * @return true when selecting this entry becomes the drawer's current position, the one the
     * home restores after recreation
     */
    public abstract boolean saveDrawerPosition();

    /**
     * @param label the label of the selected entry
     * @return the fragment to show, or null when the entry only runs an action
     */
    public abstract Fragment createFragmentOrExecuteAction(String label);
}
