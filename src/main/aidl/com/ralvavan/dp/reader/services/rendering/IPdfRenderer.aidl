package com.ralvavan.dp.reader.services.rendering;

// The render service's interface (PdfRendererService): sets up the reading of a document's files,
// then writes the PNG of a PDF page for the caller.
interface IPdfRenderer {
    void getPageBitmap(String pdfPath, String outputPath, int pageIndex, int w, int h);
    void initialize(String key, String documentPath);
}
