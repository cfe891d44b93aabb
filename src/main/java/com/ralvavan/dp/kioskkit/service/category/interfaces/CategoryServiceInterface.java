package com.ralvavan.dp.kioskkit.service.category.interfaces;

/**
 * The kiosk's categories and their content.
 */
public interface CategoryServiceInterface {
}
