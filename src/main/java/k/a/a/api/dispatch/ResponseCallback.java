package k.a.a.api.dispatch;

import i.d.c.t;

import app.invoice.parser.DimensionResponseHandler;
import app.invoice.parser.DirectionsResponseHandler;
import app.invoice.parser.DocumentParser;
import app.invoice.parser.ExpenseFormParser;
import app.invoice.parser.ExpenseLinesHandler;
import app.invoice.parser.InvoiceParser;
import app.invoice.parser.LoginHandler;
import app.invoice.parser.SendDataHandler;
import app.invoice.parser.SetupHandler;

import p.a.c;
import p.a.g_2;

import q.a0;
import q.d;
import q.f_2;

/**
 * Picks a parser from the dispatcher's requestType and hands it the reply, the request args and
 * the listener.
 */
public class ResponseCallback implements f_2 {

    private final RequestDispatcher.ListenerHolder holder;

    public ResponseCallback(RequestDispatcher.ListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void b(d call, a0 response) {
        // Cleared first, so a handler may enqueue a new request while it parses.
        holder.dispatcher.busy = false;
        if (response.b !=null) {
            // pick the handler that parses this request type's response
            switch (holder.dispatcher.requestType) {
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

            holder.dispatcher.currentRequest.setArgs(holder.dispatcher.args);
            holder.dispatcher.currentRequest.setListener(holder.listener);

            // Stays null if parsing fails, and the handler still receives that null.
            c json = null;
            try {
                Object jsonNull = c.b;
                String res = ((t) response.b).toString();
                g_2 jsonToken = new g_2(res);
                json = new c(jsonToken);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();


            }
            holder.dispatcher.currentRequest.parseResponse(json);
        }else if(response.a != null){
            // Reports the HTTP status code and message when there is no body.
            holder.listener.report("OnFailure",response.a.h +": "+response.a.g);
        }
    }

    @Override
    public void a(d call, Throwable t) {
        t.getStackTrace();
        // A failure is reported only when busy is already false.
        if (!holder.dispatcher.busy) {
                holder.listener.report("OnFailure", t.getMessage());

        }



    }
}
