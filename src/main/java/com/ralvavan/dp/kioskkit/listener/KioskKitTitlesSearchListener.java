/*
 * Receives titles matching a search term; the list parameter is named entities but typed
 * List<Title>.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

public interface KioskKitTitlesSearchListener {

    void onTitlesWithSearchTermRetrieved(List<Title> entities, String searchTerm, ConnectionError error);

}
