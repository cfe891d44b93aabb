package com.ralvavan.dp.reader.model;

/**
 * Names of pages as the reader shows them.
 */
public class SpreadHelper {

    /**
     * @return the caption of the spread's page at that position (of the page itself when it is not
     *         a spread of pages, or when that page has none), or "" when the document gives none
     */
    public static String getPageCaptionForDisplay(Page page, int pageIndex) {
        // For a non-spread, an out-of-range index or a spread page with an empty caption, the
        // method falls back to the page's own caption.
        if (page instanceof Spread && pageIndex >= 0 && pageIndex < ((Spread) page).getPages().size()) {
            String caption = ((Spread) page).getPages().get(pageIndex).getCaption();
            if (!caption.isEmpty()) {
                return caption;
            }
        }
        return page.getCaption();
    }
}
