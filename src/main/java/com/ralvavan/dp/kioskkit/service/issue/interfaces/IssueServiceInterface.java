package com.ralvavan.dp.kioskkit.service.issue.interfaces;

/**
 * The kiosk's issues: lists, details, sources, purchases.
 */
public interface IssueServiceInterface {
}
