package com.ralvavan.afdptemplatemodule.drawer;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the drawer item types in registration order and runs the one at a drawer position.
 * Drawer positions count only the types that are visible on the drawer.
 */
public class DefaultDrawerItemExecutor {

    private final List<DrawerItemFragmentType> _drawerItemTypes = new ArrayList<>();

    public void addDrawerItemType(DrawerItemFragmentType drawerItemType) {
        _drawerItemTypes.add(drawerItemType);
    }

    /**
     * @return the types shown on the drawer; the index in this list is the drawer position
     */
    public List<DrawerItemFragmentType> getVisibleDrawerItemTypes() {
        // Rebuilt on every call, so a type whose visibility changes shifts the positions of all
        // visible entries after it.
        List<DrawerItemFragmentType> visibleTypes = new ArrayList<>();
        for (DrawerItemFragmentType drawerItemType : _drawerItemTypes) {
            if (drawerItemType.isVisibleOnDrawer()) {
                visibleTypes.add(drawerItemType);
            }
        }
        return visibleTypes;
    }

    public DrawerItemFragmentType getDrawerItemType(int position) {
        // Throws IndexOutOfBoundsException when the position is negative or not below the number
        // of visible types.
        return getVisibleDrawerItemTypes().get(position);
    }

    /**
     * @return the fragment of the type at this drawer position, or null when the type ran an action
     */
    public Fragment execute(int position) {
        DrawerItemFragmentType drawerItemType = getDrawerItemType(position);
        // The type always receives its own label, so one subclass can serve several entries and
        // tell them apart.
        return drawerItemType.createFragmentOrExecuteAction(drawerItemType.getLabel());
    }
}
