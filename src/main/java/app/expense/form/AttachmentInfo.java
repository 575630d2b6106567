package app.expense.form;

import i.d.c.d0.b;

import java.util.ArrayList;

/**
 * Starts with empty strings and a null image list, so callers check for null before iterating
 * images.
 */
public class AttachmentInfo {
    public AttachmentInfo() {
        this.fileName = "";
        this.html = "";
        this.fileExt = "";
        this.imageList = null;
    }

    @b("fileName")
    public String fileName;

    @b("Html")
    public String html;

    @b("FileExt")
    public String fileExt;

    @b("jpeg_ImageList")
    public ArrayList<ImageItem> imageList;
}
