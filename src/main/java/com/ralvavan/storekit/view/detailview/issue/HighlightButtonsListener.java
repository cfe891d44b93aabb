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
     * The state of an acquired issue was tapped: read it (downloaded first when needed).
     */
    void onRead();

    /**
     * Subscribe to the issue's title.
     */
    void onSubscribe();
}
