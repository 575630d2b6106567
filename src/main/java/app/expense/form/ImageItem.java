/*
 * Holds one image both as an Android Bitmap and as raw bytes. Both start null and are set
 * independently.
 */
package app.expense.form;

import android.graphics.Bitmap;

public class ImageItem {

    public ImageItem() {
        this.bitmap = null;
        this.bytes = null;
    }
    public Bitmap bitmap;
    public byte[] bytes;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
