package com.ralvavan.dp.reader.reflow;

/**
 * Told when the reader is asked to go to the reflowed text of the selected article.
 */
public interface OnReflowPopupListener {
    /**
     * The article is not passed; ReflowController keeps the last one selected.
     */
    void onGoToReflow();
}
