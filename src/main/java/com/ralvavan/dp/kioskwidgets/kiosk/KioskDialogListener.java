package com.ralvavan.dp.kioskwidgets.kiosk;

/**
 * Told about the dialogs shown while an issue is being opened.
 */
public interface KioskDialogListener {
}
