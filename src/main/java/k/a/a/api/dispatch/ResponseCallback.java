/*
 * Handles the result of a call that RequestDispatcher enqueued. It chooses a parser from the
 * dispatcher's requestType, gives it the dispatcher's args and listener, and feeds it the body
 * converted from Gson to an org.json JSONObject. A null body (a non-2xx response) is reported as
 * "OnFailure" with the status code and message. A transport failure reports the exception message
 * unless the dispatcher is cancelled, and busy is cleared on both paths.
 */
package k.a.a.api.dispatch;

import com.google.gson.JsonObject;

import app.invoice.parser.DimensionResponseHandler;
import app.invoice.parser.DirectionsResponseHandler;
import app.invoice.parser.DocumentParser;
import app.invoice.parser.ExpenseFormParser;
import app.invoice.parser.ExpenseLinesHandler;
import app.invoice.parser.InvoiceParser;
import app.invoice.parser.LoginHandler;
import app.invoice.parser.SendDataHandler;
import app.invoice.parser.SetupHandler;

import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implemented as a raw Callback, so body() is an Object and is cast to JsonObject below.
 */
public class ResponseCallback implements Callback {

    private final RequestDispatcher.ListenerHolder holder;

    public ResponseCallback(RequestDispatcher.ListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResponse(Call call, Response response) {
        holder.dispatcher.busy = false;
        if (response.body() !=null) {
            // pick the handler that parses this request type's response
            switch (holder.dispatcher.requestType) {
                // Types 4 and 15 share one parser, and so do 8 and 17, matching enqueue, where 8
                // and 17 both build createDocImage.
                case 5:
                    holder.dispatcher.currentRequest = new LoginHandler();
                    break;
                case 6:
                    holder.dispatcher.currentRequest = new SetupHandler();
                    break;
                case 4:
                case 15:
                    holder.dispatcher.currentRequest = new ExpenseLinesHandler();
                    break;
                case 7:
                    holder.dispatcher.currentRequest = new ExpenseFormParser();
                    break;
                case 8:
                case 17:
                    holder.dispatcher.currentRequest = new DocumentParser();
                    break;
                case 16:
                    holder.dispatcher.currentRequest = new InvoiceParser();
                    break;
                case 9:
                    holder.dispatcher.currentRequest = new SendDataHandler();
                    break;
                case 13:
                    holder.dispatcher.currentRequest = new DimensionResponseHandler();
                    break;
                case 18:
                    holder.dispatcher.currentRequest = new DirectionsResponseHandler();
                    break;
            }

            // The handler is kept on the dispatcher so the next enqueue can clear it.
            holder.dispatcher.currentRequest.setArgs(holder.dispatcher.args);
            holder.dispatcher.currentRequest.setListener(holder.listener);

            // The Gson tree is written back to text and reparsed with org.json; if that throws,
            // json stays null and parseResponse receives null.
            JSONObject json = null;
            try {
                String res = ((JsonObject) response.body()).toString();
                JSONTokener jsonToken = new JSONTokener(res);
                json = new JSONObject(jsonToken);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();


            }
            holder.dispatcher.currentRequest.parseResponse(json);
        }else if(response.raw() != null){
            // For example, a 404 response with message "Not Found" is reported as "404: Not
            // Found".
            holder.listener.report("OnFailure",response.code() +": "+response.message());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.getStackTrace();
        // A failure is reported unless the request was cancelled.
        holder.dispatcher.busy = false;
        if (!holder.dispatcher.cancelled) {
                holder.listener.report("OnFailure", t.getMessage());

        }



    }
}
