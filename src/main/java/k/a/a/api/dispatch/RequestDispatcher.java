/*
 * Builds a single Retrofit call from a numeric controller type, plus a sub-action code in args for
 * types 9 and 13, then enqueues it with a ResponseCallback. The public fields are the state shared
 * with the callbacks through ListenerHolder.dispatcher: requestType picks the parser, args are
 * handed to it, busy marks an in-flight call, and cancelled suppresses failure reports.
 * ResponseCallback reads requestType and args when the response arrives, so it always sees the
 * values of the most recent enqueue.
 */
package k.a.a.api.dispatch;

import com.google.gson.JsonObject;

import app.network.AppHelper;
import app.ui2.AppUtils;
import dk.garnonor.navidocmileage.R;
import k.a.a.api.ApiService;
import k.a.a.logging.ErrorLogger;
import app.invoice.parser.ResponseHandler;

import retrofit2.Call;

public class RequestDispatcher {

    /**
     * Handler that parsed the last response; ResponseCallback assigns it, and enqueue clears it
     * before sending a new call.
     */
    public ResponseHandler currentRequest;
    public Call<JsonObject> call;
    /**
     * Holds 0 until the first call is built, and is only updated when enqueue actually sends a
     * request.
     */
    public int requestType = 0;
    public Object[] args = null;
    /**
     * True from the moment a call is enqueued until either callback method runs.
     */
    public boolean busy = false;
    /**
     * Nothing in this class sets it; both callbacks read it to decide whether to report a failure.
     */
    public boolean cancelled = false;


    // controllerType selects the endpoint; for types 9 and 13 args[0] selects the sub-action
    public void enqueue(ErrorLogger listener, int controllerType, JsonObject jsonData, Object... args) {
        ApiService apiService = AppHelper.getApiService();

        // Stored even when no call is built, so a rejected dispatch still replaces the args from
        // the previous request.
        this.args = args;
        // Cleared, so a type or sub-action that builds no request can't send the previous one again.
        call = null;

        switch (controllerType) {
            case 5:
                call = apiService.isNaviDocUserByType(jsonData);
                break;
            case 6:
                call = apiService.getExpenseModel(jsonData);
                break;
            case 4:
                call = apiService.getExpenseList(jsonData);
                break;
            case 7:
                call = apiService.getExpenseDoc(jsonData);
                break;
            case 15:
                call = apiService.searchNaviExpDocuments(jsonData);
                break;
            case 16:
                call = apiService.createDocFrame(jsonData);
                break;
            case 17:
            case 8:
                call = apiService.createDocImage(jsonData);
                break;
            case 9:
                // Without args, or with an unknown sub-action, no request is built.
                if (args != null && args.length > 0) {
                    // The cast unboxes args[0], so it must be an Integer; for example,
                    // enqueue(listener, 9, json, 105) builds saveExpenseLines.
                    switch ((int) args[0]) {
                        case 111:
                            call = apiService.saveLogInUser(jsonData);
                            break;
                        case 115:
                            call = apiService.saveUserPrivacy(jsonData);
                            break;
                        case 116:
                            call = apiService.saveUserInfo(jsonData);
                            break;
                        case 105:
                            call = apiService.saveExpenseLines(jsonData);
                            break;
                        case 104:
                            call = apiService.deleteExpenseLine(jsonData);
                            break;
                        case 102:
                            call = apiService.forgetPassword(jsonData);
                            break;
                        case 101:
                            call = apiService.submitExpenseLines(jsonData);
                            break;
                    }
                }
                break;
            case 13:
                if (args != null && args.length > 0) {
                    // this.args is the same array as args, which was assigned above.
                    if ((int) this.args[0] == 107) {
                        call = apiService.getNaviDimValues(jsonData);
                    } else if ((int) this.args[0] == 109) {
                        call = apiService.getNaviDimSuggestions(jsonData);
                    } else if ((int) this.args[0] == 108) {
                        call = apiService.getNaviLedgerAcc(jsonData);
                    } else if ((int) this.args[0] == 110) {
                        call = apiService.getNaviLedgerDimSuggestions(jsonData);
                    }
                }
                break;
            case 18:
                // jsonData must contain all four keys, because Gson's get returns null for a
                // missing key and getAsString on that null throws.
                call = AppHelper.getDirectionsService().getDirections(jsonData.get("origin").getAsString(), jsonData.get("destination").getAsString(), jsonData.get("mode").getAsString(), jsonData.get("key").getAsString());
                break;
        }
        // Nothing is sent when no request was built; the listener gets a failure instead.
        if (call == null) {
            // Relies on AppUtils.currentActivity being set to load the error string.
            listener.report("OnFailure", AppUtils.currentActivity.getResources().getString(R.string.error_occured));
            return;
        }

        // Set only after a call exists, so a failed dispatch leaves the previous type in place.
        requestType = controllerType;

        // The previous handler is cleared here, so currentRequest stays null until
        // ResponseCallback assigns the handler for this call.
        if(currentRequest !=null){
            currentRequest.clear();
            currentRequest = null;
        }


        // The second argument is ignored by the constructor.
        ListenerHolder<JsonObject> listenerHolder = new ListenerHolder<>(listener, null);
        ResponseCallback callback = new ResponseCallback(listenerHolder);
        busy = true;
        call.enqueue(callback);


    }

    /**
     * As an inner class, each holder is bound to the dispatcher that created it, and it carries
     * the listener that ResponseCallback reports to.
     */
    public class ListenerHolder<T extends JsonObject> {

        public final ErrorLogger listener;

        // gives callbacks access to the dispatcher that owns this holder
        public final RequestDispatcher dispatcher = RequestDispatcher.this;


        /**
         * The mileageRateCallback parameter is not stored.
         */
        public ListenerHolder(ErrorLogger listener, MileageRateCallback mileageRateCallback) {
            this.listener = listener;

        }

    }

}
