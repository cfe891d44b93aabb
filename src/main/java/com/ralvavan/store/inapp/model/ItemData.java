package com.ralvavan.store.inapp.model;

/**
 * A product of the in-app store with its price, as the store gives it.
 */
public class ItemData {
}
