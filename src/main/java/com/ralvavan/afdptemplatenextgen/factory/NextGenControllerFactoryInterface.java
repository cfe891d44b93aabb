package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactoryInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;

/**
 * The controllers of the NextGen app: the kiosk module's, and the library's.
 */
public interface NextGenControllerFactoryInterface extends KioskControllerFactoryInterface {

    /**
     * @return a new controller, keeping the pages loaded by one library list
     */
    LibraryControllerInterface getLibraryController(Context context);
}
