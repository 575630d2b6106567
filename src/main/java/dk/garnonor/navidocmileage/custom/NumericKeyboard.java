/*
 * Implements an on-screen numeric keypad that edits one bound EditText at a time and reports
 * changes to a LogMarker listener. bind must run first: until it sets inputField, onClick ignores
 * every key. Digit and separator keys look up their text in keyValues and insert it at the cursor.
 * Delete and clear edit the text, left and right move the cursor, and done calls notifyDone. Each
 * text change and each done sends the listener an Object array of the current text, the field and
 * callbackTag, under the event name "updatedValue" or "done".
 */
package dk.garnonor.navidocmileage.custom;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dk.garnonor.navidocmileage.R;

import app.network.AppHelper;

import k.a.a.logging.LogMarker;
import app.ui2.AppUtils;

public class NumericKeyboard extends LinearLayout implements View.OnClickListener {

    public EditText inputField;
    public LogMarker listener;
    /**
     * Sent as the third element of every event array, so one listener can tell apart fields that
     * share this keypad.
     */
    public int callbackTag = 0;
    /**
     * Maps a key's view id to the text it inserts; the digit entries are fixed, while the
     * separator entry is set from decimalSeparator in setupViews and again in bind.
     */
    public final SparseArray<String> keyValues = new SparseArray<>();
    public Button button1,button2,button3,button4,button5,button6,button7,button8,button9,button0,decimalButton,
            clearButton,doneButton;
    public ImageView deleteButton,rightButton,leftButton;
    /**
     * Comma until bind supplies another separator; setupViews runs in the constructor, so the
     * initial key label and key text use this default.
     */
    public String decimalSeparator = ",";

    public NumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setupViews(context);
    }


    /**
     * Inflates the layout with this view as root and attaches it, then routes every key to
     * onClick; each id looked up here must exist in numerickeyboard_layout.
     */
    public final void setupViews(Context c){
        LayoutInflater inflater = LayoutInflater.from(c);
        inflater.inflate(R.layout.numerickeyboard_layout, this, true);

        //buttons
        this.button1 = findViewById(R.id.button_1);
        this.button1.setOnClickListener(this);
        this.button2 = findViewById(R.id.button_2);
        this.button2.setOnClickListener(this);
        this.button3 = findViewById(R.id.button_3);
        this.button3.setOnClickListener(this);
        this.button4 = findViewById(R.id.button_4);
        this.button4.setOnClickListener(this);
        this.button5 = findViewById(R.id.button_5);
        this.button5.setOnClickListener(this);
        this.button6 = findViewById(R.id.button_6);
        this.button6.setOnClickListener(this);
        this.button7 = findViewById(R.id.button_7);
        this.button7.setOnClickListener(this);
        this.button8 = findViewById(R.id.button_8);
        this.button8.setOnClickListener(this);
        this.button9 = findViewById(R.id.button_9);
        this.button9.setOnClickListener(this);
        this.button0 = findViewById(R.id.button_0);
        this.button0.setOnClickListener(this);
        this.deleteButton = findViewById(R.id.button_delete);
        this.deleteButton.setOnClickListener(this);
        this.decimalButton = findViewById(R.id.button_decimal);
        this.decimalButton.setOnClickListener(this);
        this.clearButton = findViewById(R.id.button_clear);
        this.clearButton.setOnClickListener(this);
        this.doneButton = findViewById(R.id.button_done);
        this.doneButton.setOnClickListener(this);
        this.leftButton = findViewById(R.id.button_left);
        this.leftButton.setOnClickListener(this);
        this.rightButton = findViewById(R.id.button_right);
        this.rightButton.setOnClickListener(this);
        this.decimalButton.setText(decimalSeparator);
        keyValues.put(R.id.button_1, "1");
        keyValues.put(R.id.button_2, "2");
        keyValues.put(R.id.button_3, "3");
        keyValues.put(R.id.button_4, "4");
        keyValues.put(R.id.button_5, "5");
        keyValues.put(R.id.button_6, "6");
        keyValues.put(R.id.button_7, "7");
        keyValues.put(R.id.button_8, "8");
        keyValues.put(R.id.button_9, "9");
        keyValues.put(R.id.button_0, "0");
        keyValues.put(R.id.button_decimal, decimalSeparator);
    }

    public void notifyDone(){
        if(listener!=null && inputField!=null){
            Object data[] = new Object[3];
            data[0] = inputField.getText().toString();
            data[1] = inputField;
            data[2] = callbackTag;
            listener.onEvent("done",data);
        }
    }

    /**
     * Switches the keypad to a new target field: the separator, tag and listener replace the
     * previous ones, and the field is activated and focused. The cursor is then placed just before
     * the separator returned by AppHelper.getDecimalSeparator(), e.g. "12,50" gives index 2, so
     * typing goes into the integer part.
     */
    public void bind(EditText editText, String decimalSeparator, int tag, LogMarker listener) {
        this.decimalSeparator = decimalSeparator;
        this.inputField = editText;
        this.callbackTag = tag;
        this.listener = listener;
        if(decimalButton!=null) {
            this.decimalButton.setText(decimalSeparator);
            keyValues.put(R.id.button_decimal, this.decimalSeparator);
        }
        inputField.setActivated(true);
        inputField.requestFocus();

        String val = inputField.getText().toString();
        int idx = val.indexOf(AppHelper.getDecimalSeparator());
        // A separator at index 0, or none at all (-1), leaves the selection where it was.
        if (idx > 0) {
            inputField.setSelection(idx);
        }
    }

    public EditText getInputField(){
        return inputField;
    }

    @Override public void onClick(View v) {
        if(this.inputField==null){
            return;
        }
        // The system soft keyboard is hidden on each key press while a field is bound, so only
        // this keypad edits it.
        AppUtils.hideKeyboard(AppUtils.currentActivity);
        Editable editable = inputField.getText();
        // Only the selection start is used, so with a range selected, keys act at its start rather
        // than replacing the range.
        int start = inputField.getSelectionStart();

        // Removes the character left of the cursor: "123" with the cursor at 2 becomes "13"; at
        // position 0 nothing happens and no event is sent.
        if(v.getId()==R.id.button_delete){
            int idx = start-1;
            if (editable != null && start>0 ) {
                editable.delete(idx,start);
                Object data[] = new Object[3];
                data[0] = inputField.getText().toString();
                data[1] = inputField;
                data[2] = callbackTag;
                this.listener.onEvent("updatedValue",data);
            }
        }else if(v.getId()==R.id.button_clear){
            // Clearing an already empty field sends no event.
            if (editable != null && editable.length()>0 ) {
                editable.clear();
                Object data[] = new Object[3];
                data[0] = "";
                data[1] = inputField;
                data[2] = callbackTag;
                this.listener.onEvent("updatedValue",data);
            }
        }else if(v.getId()==R.id.button_right){
            // Cursor moves stay within 0..length and never notify the listener.
            if(start>=this.inputField.length()){
                return;
            }
            int idx = start+1;
            inputField.setSelection(idx);
        }else if(v.getId()==R.id.button_left){
            if(start<=0){
                return;
            }
            int idx = start-1;
            inputField.setSelection(idx);
        }else if(v.getId()==R.id.button_done){
           notifyDone();
            return;
        }else{
            // check if decimal separator was pressed
            if(keyValues.get(v.getId()).equalsIgnoreCase(decimalSeparator)) {

                // if decimal pressed and decimal is present, don't add it
                String currentDecimal = this.inputField.getText().toString();
                // Rejects a second separator, so keys never add more than one.
                if(currentDecimal.contains(decimalSeparator)){
                    return;
                }
            }
            // do not allow more than two positions after decimal separator
            int idx = this.inputField.getText().toString().indexOf(decimalSeparator);
            // Limits digits after the separator to two: dotPlaces counts the separator too, so
            // "12,5" (length 4, idx 2) gives 2 and accepts a key, while "12,55" gives 3 and blocks
            // keys placed after the separator; keys at or before it still go in.
            if( idx > 0){
                int dotPlaces = this.inputField.length() - idx;
                if(dotPlaces > 2 && start > idx){
                    return;
                }
            }

            // Inserts the mapped text at the cursor, then reports the new full text.
            editable.insert(start, keyValues.get(v.getId()));

            Object data[] = new Object[3];
            data[0] = inputField.getText().toString();
            data[1] = inputField;
            data[2] = callbackTag;
            this.listener.onEvent("updatedValue",data);
        }
    }

    public void setInputConnection(InputConnection connection) {
    }

}
