/*
 * Reads the reply to sending data. On success it copies the returned Id into the ExpenseLine given
 * through setArgs and reports On Data Sent with the tag, the message and either that line or the
 * bare Id. On failure it reports the message, or a localized default when the message is blank.
 */
package app.invoice.parser;

import dk.garnonor.navidocmileage.R;

import expense.model.ExpenseLine;
import app.ui2.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDataHandler extends ResponseHandler {

    public ExpenseLine line;

    @Override
    public void parseResponse(JSONObject result) {

        try {
        // Read before the listener check; a missing "Msg" is reported as a parsing error.
        String msg = result.getString("Msg");

        if (listener != null) {
            if (result.getBoolean("Status")) {

                // A zero or negative Id leaves the line's expenseId unchanged.
                if (line != null && result.getInt("Id") > 0) {
                    line.expenseId = result.getInt("Id");
                }

                listener.report("On Data Sent", tag, msg, line == null ? result.getInt("Id") : line);
            } else {

                if (msg.trim().isEmpty()) {
                    msg = AppUtils.currentActivity.getResources().getString(R.string.data_sent_error);
                }

                listener.report("OnFailure", msg, tag);
            }
        }
        } catch (JSONException e) {
            if (listener != null) {
                listener.report("OnFailure", "data parsing error: " + e.getMessage(), tag);
            }
        }
    }

    @Override
    public void clear() {
        listener = null;
    }

    @Override
    public void setArgs(Object... param) {
        // At least one argument is required. A second argument is kept only if it is an
        // ExpenseLine; otherwise line keeps its earlier value.
        tag = param[0];

        if (param.length > 1 && param[1] instanceof ExpenseLine) {
            line = (ExpenseLine) param[1];
        }
    }

}
