package com.ralvavan.storekit.view.detailview.issue;

/**
 * The actions of the buttons of a highlighted issue.
 */
public interface HighlightButtonsListener {

    /**
     * The price was tapped: buy the issue.
     */
    void onBuy();

    /**
     * Subscribe to the issue's title.
     */
    void onSubscribe();
}
