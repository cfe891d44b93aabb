package com.ralvavan.storekit.data;

/**
 * What a text row of a store cell shows.
 */
public enum DescriptionType {
    /**
     * The item's name.
     */
    name,
    /**
     * The state once bought (Read / Download), else its price.
     */
    price,
    /**
     * The item's date (the creation of a title).
     */
    date,
    /**
     * Nothing: the row is hidden.
     */
    none
}
