package com.ralvavan.store.inapp.model;

/**
 * A purchase transaction of the in-app store.
 */
public class TransactionData {
}
