package com.ralvavan.dp.kioskkit.model;

/**
 * One entry of the per-user data kept on the server (reading history, library list).
 */
public class RemoteUserData {
}
