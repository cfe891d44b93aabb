package com.ralvavan.dp.connection.model;

/**
 * A store product (issue or subscription) as the kiosk server describes it.
 */
public class ProductInfo {
}
