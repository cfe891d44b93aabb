package com.ralvavan.dp.kioskkit.model;

/**
 * A downloadable source (file) of an issue.
 */
public class Source {
}
