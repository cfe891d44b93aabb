package com.ralvavan.dp.connection.model;

/**
 * A category as the kiosk server describes it.
 */
public class CategoryInfo {
}
