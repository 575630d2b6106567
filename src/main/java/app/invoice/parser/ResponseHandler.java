/*
 * Base for the response parsers: it holds the listener that receives reports and a tag from the
 * first setArgs argument, which subclasses pass back with failures.
 */
package app.invoice.parser;

import k.a.a.logging.ErrorLogger;
import org.json.JSONObject;

public class ResponseHandler {

    public Object tag = null;
    public ErrorLogger listener;

    public void parseResponse(JSONObject result) {
        // Calling this without an override throws a NullPointerException.
        throw null;
    }

    public void setArgs(Object... param) {
        if (param != null)
            tag = param[0];
    }

    public void clear() {
    }

    public void setListener(ErrorLogger listener) {
        this.listener = listener;
    }
}
