package com.ralvavan.dp.connection.model;

/**
 * A title (publication) as the kiosk server describes it.
 */
public class TitleInfo {
}
