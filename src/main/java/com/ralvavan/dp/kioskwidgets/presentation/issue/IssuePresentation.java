/*
 * Holds the issue and title managers for the issue screens. Both are set after construction
 * through their setters, each call replacing the earlier value.
 */
package com.ralvavan.dp.kioskwidgets.presentation.issue;

import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

/**
 * Presentation of the issues of the store.
 */
public class IssuePresentation implements IssuePresentationInterface {

    private IssueManagerInterface _issueManager;

    private TitleManagerInterface _titleManager;

    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        _issueManager = issueManager;
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        _titleManager = titleManager;
    }
}
