/*
 * Receives a list of issues together with a HashMap of metadata values keyed by String and a
 * ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;

public interface OnKioskKitIssuesListRetrievedListener {

    void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> metadata, ConnectionError error);

}
