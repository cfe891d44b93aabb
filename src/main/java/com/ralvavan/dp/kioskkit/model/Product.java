package com.ralvavan.dp.kioskkit.model;

/**
 * A store product: an issue or a subscription to a title.
 */
public class Product {
}
