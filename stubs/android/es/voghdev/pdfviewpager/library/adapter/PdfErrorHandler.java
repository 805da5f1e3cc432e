// Small stand-in for PdfViewPager (es.voghdev.pdfviewpager), written from this app's calls; not the library's code.
package es.voghdev.pdfviewpager.library.adapter;

/**
 * Told when a PDF cannot be opened or read.
 */
public interface PdfErrorHandler {

    void onPdfError(Throwable t);
}
