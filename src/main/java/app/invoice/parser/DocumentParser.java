/*
 * Turns a JSON document response into an AttachmentInfo and reports it to the inherited listener.
 * setArgs runs first to supply the tag, an index and a fallback file name. parseResponse then
 * builds a new document, fills in the file name and extension, and either turns each entry of
 * jpeg_ImageList into an ImageItem or, when that list is absent, keeps the Html text. A success,
 * an empty result, a parse exception and a null response each end in one listener report, and
 * clear drops the listener so later responses report nothing.
 */
package app.invoice.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.expense.form.AttachmentInfo;
import app.expense.form.ImageItem;
import app.ui2.AppUtils;
import dk.garnonor.navidocmileage.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class DocumentParser extends ResponseHandler {
    /**
     * Replaced by a new object on each non-null response before parsing starts, so after an
     * exception it holds a partly filled document.
     */
    public AttachmentInfo document;
    public String defaultFileName = null;
    public int index = 0;

    /**
     * The first argument becomes the tag, and also the index when it is an Integer; a String
     * second argument sets the fallback file name. A non-null but empty args array throws at
     * args[0].
     */
    @Override
    public void setArgs(Object... args){
        if(args != null){
            tag = args[0];
            if (args[0] instanceof Integer) {
                index = (Integer)args[0];
            }
            if (args.length > 1) {
                if(args[1] instanceof  String) {
                    defaultFileName = (String) args[1];
                }
            }
        }
    }

    @Override
    public void parseResponse(JSONObject json) {

        if (json != null) {
            document = new AttachmentInfo();
            try {
                json.optBoolean("HasOriginalPdf");
                if (json.has("FileName")) {
                    document.setFileName(json.optString("FileName"));
                } else {
                    // This is null when setArgs got no String second argument.
                    document.setFileName(defaultFileName);
                }
                if (json.has("FileExt")) {
                    document.setFileExt(json.optString("FileExt"));
                }
                // the id is read but not kept
                if (json.has("AttachmendId")) {
                    json.optInt("AttachmendId");
                }
                //get image data
                JSONArray imageArrays = json.optJSONArray("jpeg_ImageList");
                if (imageArrays != null) {
                    //loop through items json array getting values one by one
                    for (int i = 0; i < imageArrays.length(); i++) {
                        JSONArray byteItem = null;
                        // Entries that are not nested arrays are skipped without error.
                        Object responseItem = imageArrays.opt(i);
                        if (responseItem instanceof JSONArray) {
                            byteItem = (JSONArray)responseItem;
                        }
                        if(byteItem != null) {
                            // Each number is narrowed to a byte that keeps its low 8 bits, so 255
                            // becomes -1 and 256 becomes 0. A numeric string such as "12" is
                            // parsed first. Anything else throws a JSONException, which the outer
                            // catch turns into an OnFailure report, so one bad element fails the
                            // whole document.
                            byte[] image_data = new byte[byteItem.length()];
                            for(int j = 0; j < byteItem.length(); j++){
                                Object value = byteItem.get(j);
                                int intValue;
                                if (value instanceof Number) {
                                    intValue = ((Number) value).intValue();
                                } else {
                                    try {
                                        intValue = Integer.parseInt(value.toString());
                                    } catch (Exception parseError) {
                                        throw new JSONException("JSONArray[" + j + "] is not a int.", parseError);
                                    }
                                }
                                image_data[j] = (byte) intValue;
                            }
                            // The image list is created only when the document has none yet, on
                            // the first nested array.
                            if(document.getImageList() == null){
                                document.setImageList(new ArrayList<ImageItem>());
                            }

                            // Case is ignored, so ".PDF" also matches; PDF pages keep their raw
                            // bytes and are not decoded into bitmaps.
                            if(document.getFileExt().equalsIgnoreCase(".pdf")){
                                document.getImageList().add(new ImageItem());
                                //save value in ByteArray
                                document.getImageList().get(document.getImageList().size() - 1).setBytes(image_data);
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(image_data, 0, image_data.length);
                                if (bitmap != null) {
                                    document.getImageList().add(new ImageItem());
                                    document.getImageList().get(document.getImageList().size() - 1).setBitmap(bitmap);
                                } else {
                                    // If the bytes do not decode as an image, they are treated as
                                    // Base64 text and decoded once more. If that still gives no
                                    // bitmap, the entry is dropped without a report. Malformed
                                    // Base64 makes Base64.decode throw IllegalArgumentException,
                                    // which ends in the failure report.
                                    byte[] imageAsBytes = Base64.decode(image_data, Base64.DEFAULT);
                                    bitmap =
                                            BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                                    if(bitmap != null) {
                                        document.getImageList().add(new ImageItem());
                                        document.getImageList().get(document.getImageList().size() - 1).setBitmap(bitmap);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Html is read only when jpeg_ImageList is missing or is not an array;
                    // optString gives "" for a missing key.
                    document.setHtml(json.optString("Html"));
                }
                if (listener != null) {
                    // No image list together with empty Html is reported as a failure with a fixed
                    // message. Reports from this class carry no tag.
                    if (document.getImageList() == null && document.getHtml().isEmpty()) {
                        listener.report("OnFailure", "No document found");
                    } else {
                        listener.report("OnSuccess", document);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ex.getMessage();
                if (listener != null) {
                    listener.report("OnFailure", "data parsing error: " + ex.getMessage());
                }
            }
        } else {
            // Building the message needs AppUtils.currentActivity to be set.
            if (listener != null) {
                listener.report("OnFailure",
                        AppUtils.currentActivity.getResources().getString(R.string.error_occured));
            }
        }
    }

    /**
     * Only the listener is dropped; document keeps the result of the last parse.
     */
    @Override
    public void clear() {
        listener = null;
    }

}
