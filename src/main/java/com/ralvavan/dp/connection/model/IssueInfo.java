package com.ralvavan.dp.connection.model;

/**
 * An issue as the kiosk server describes it.
 */
public class IssueInfo {
}
