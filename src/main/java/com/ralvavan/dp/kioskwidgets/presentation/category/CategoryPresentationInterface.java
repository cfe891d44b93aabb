package com.ralvavan.dp.kioskwidgets.presentation.category;

import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

/**
 * Presentation of the categories of the store: what the screens ask, over the shared managers.
 */
public interface CategoryPresentationInterface {

    /**
     * Each setter replaces the value given before, and the managers are shared with other
     * presentations.
     */
    void setIssueManager(IssueManagerInterface issueManager);

    void setTitleManager(TitleManagerInterface titleManager);

    void setCategoryManager(CategoryManagerInterface categoryManager);
}
