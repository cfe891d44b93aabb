package com.ralvavan.dp.kioskkit.model;

/**
 * An item featured in the store (banner, highlighted issue or title).
 */
public class FeaturedItem {
}
