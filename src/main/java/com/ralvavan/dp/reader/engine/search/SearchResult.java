package com.ralvavan.dp.reader.engine.search;

/**
 * A page where the searched text was found: where it is in the document (article, layout code,
 * spread, page of the spread), its PDF page, its preview, its name and a snippet of the text with
 * the hit marked.
 */
public class SearchResult {

    public String searchedText;
    public int articleIndex;
    public String layout;
    public int spreadIndex;
    public int pageIndex;
    /**
     * pdfPageIndex counts pages in the file at pdfPath. pageIndex counts pages within the spread.
     */
    public int pdfPageIndex;
    public String pdfPath;
    public String previewPath;
    /**
     * Text around the hit, with the hit marked.
     */
    public String snippet;
    public String pageName;

    public int getArticleIndex() {
        return articleIndex;
    }

    public int getSpreadIndex() {
        return spreadIndex;
    }
}
