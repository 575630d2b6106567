package app.invoice.parser;

import k.a.a.logging.ErrorLogger;
import data.json.JsonObject;

/**
 * Base for parsers of one JSON response; subclasses override parseResponse and report results to
 * listener.
 */
public class ResponseHandler {

    public Object tag = null;
    public ErrorLogger listener;

    public void parseResponse(JsonObject result) {
        throw null;
    }

    /**
     * Only the first argument is kept, as tag; a null array leaves tag unchanged, an empty one
     * throws.
     */
    public void setArgs(Object... param) {
        if (param != null)
            tag = param[0];
    }

    public void clear() {
    }
}
