package com.ralvavan.dp.connection.model;

/**
 * A featured item of the older featured-items service (now served as stitch FeaturedItemInfo).
 */
public class FeaturedItem {
}
