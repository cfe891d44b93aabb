package com.ralvavan.dp.kioskwidgets.presentation.issue;

import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

/**
 * Presentation of the issues of the store: what the screens ask, over the shared managers.
 */
public interface IssuePresentationInterface {

    /**
     * Each setter replaces the value given before.
     */
    void setIssueManager(IssueManagerInterface issueManager);

    void setTitleManager(TitleManagerInterface titleManager);
}
