package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;

/**
 * Starts the library: tells which view (title list, issue grid, error) the user's purchases call
 * for.
 */
public interface LibraryInitControllerInterface {

    /**
     * The answer comes to the listener, not as a return value.
     */
    void initializeLibrary(LibraryInitController.OnLibraryInitializedListener listener);
}
