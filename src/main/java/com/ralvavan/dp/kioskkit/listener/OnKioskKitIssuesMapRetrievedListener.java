/*
 * Receives issues grouped into lists under String keys, plus a separate metadata HashMap and a
 * ConnectionError; the grouping map is declared only as Map.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface OnKioskKitIssuesMapRetrievedListener {

	void onIssuesRetrieved(Map<String, List<Issue>> issuesMap, HashMap<String, Object> metadataValuesMap, ConnectionError error);

}
