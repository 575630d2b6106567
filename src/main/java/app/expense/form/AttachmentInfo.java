/*
 * Holds one attachment as exchanged in JSON: its file name, an HTML body, a file extension and a
 * list of image items. Gson maps each field to the key named in its SerializedName annotation.
 */
package app.expense.form;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AttachmentInfo {
    /**
     * The strings start empty, so keys missing from the JSON read as "" rather than null. The
     * image list stays null until it is set.
     */
    public AttachmentInfo() {
        this.fileName = "";
        this.html = "";
        this.fileExt = "";
        this.imageList = null;
    }

    @SerializedName("fileName")
    public String fileName;

    @SerializedName("Html")
    public String html;

    @SerializedName("FileExt")
    public String fileExt;

    @SerializedName("jpeg_ImageList")
    public ArrayList<ImageItem> imageList;

    public void setFileName(String str) {
        this.fileName = str;
    }

    public String getFileExt() {
        return this.fileExt;
    }

    public void setFileExt(String str) {
        this.fileExt = str;
    }

    public String getHtml() {
        return this.html;
    }

    public void setHtml(String str) {
        this.html = str;
    }

    public ArrayList<ImageItem> getImageList() {
        return this.imageList;
    }

    public void setImageList(ArrayList<ImageItem> arrayList) {
        this.imageList = arrayList;
    }
}
