// Stand-in for android-pdf-viewer's ScrollHandle (the app only passes null); not the real library.
package com.github.barteksc.pdfviewer.scroll;

/**
 * Empty here, whereas the library's interface declares methods.
 */
public interface ScrollHandle {
}
