/*
 * Receives issues grouped in a HashMap, each String key mapped to its own list; the error
 * parameter is named result.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;

public interface KioskKitIssuesWithSimpleQueryListener {

    void onIssuesWithSimpleQueryRetrieved(HashMap<String, List<Issue>> issuesMap, ConnectionError result);

}
