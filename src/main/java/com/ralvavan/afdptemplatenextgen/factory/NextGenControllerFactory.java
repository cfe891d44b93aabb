package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactory;
import com.ralvavan.afdptemplatenextgen.controller.LibraryControllerImpl;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;

/**
 * The controllers of the NextGen app. Built while the application object is made, so it must not
 * ask StoreKit for anything; the library controllers, made later, may.
 */
public class NextGenControllerFactory extends KioskControllerFactory implements NextGenControllerFactoryInterface {

    public NextGenControllerFactory(Context context) {
        super(context);
    }

    @Override
    public LibraryControllerInterface getLibraryController(Context context) {
        // A new controller on each call, so two library lists never share their loaded pages.
        return new LibraryControllerImpl(context);
    }
}
