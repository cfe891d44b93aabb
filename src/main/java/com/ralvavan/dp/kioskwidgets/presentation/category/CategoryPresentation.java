/*
 * Keeps the issue, title and category managers the category screens work over. They are received
 * through setters after the factory creates the presentation with none, and each setter overwrites
 * the previous reference.
 */
package com.ralvavan.dp.kioskwidgets.presentation.category;

import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

/**
 * Presentation of the categories of the store.
 */
public class CategoryPresentation implements CategoryPresentationInterface {

    /**
     * All three fields stay null until their setters run, so the wiring must happen before any
     * use.
     */
    private IssueManagerInterface _issueManager;

    private TitleManagerInterface _titleManager;

    private CategoryManagerInterface _categoryManager;

    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        _issueManager = issueManager;
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        _titleManager = titleManager;
    }

    @Override
    public void setCategoryManager(CategoryManagerInterface categoryManager) {
        _categoryManager = categoryManager;
    }
}
