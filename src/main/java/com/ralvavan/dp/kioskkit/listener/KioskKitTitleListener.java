/*
 * Two title callbacks: one delivers a single Title and one a list of titles, each with an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

public interface KioskKitTitleListener {

	void onTitleUpdated(Title title, ConnectionError error);
	void onTitlesUpdated(List<Title> titles, ConnectionError error);
	
}
