/*
 * Receives the asynchronous result of a mileage-rate request, clears the dispatcher's busy flag,
 * and forwards the RateSummary or the failure message to the ErrorLogger.
 */
package k.a.a.api.dispatch;

import k.a.a.logging.ErrorLogger;
import expense.model.RateSummary;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MileageRateCallback implements Callback<RateSummary> {

    public final RequestDispatcher requestHolder;
    public final ErrorLogger dispatchListener;

    public MileageRateCallback(RequestDispatcher requestHolder, ErrorLogger dispatchListener) {
        this.requestHolder = requestHolder;
        this.dispatchListener = dispatchListener;
    }

    @Override
    public void onResponse(Call<RateSummary> call, Response<RateSummary> response) {
        // Cleared before the listener runs, so the dispatcher already reads as idle inside the
        // report.
        requestHolder.busy = false;
        // Retrofit gives a null body for non-2xx responses, so the listener can receive null here,
        // and the cancelled flag is not checked on this path.
        dispatchListener.report("OnGetMileageRate",response.body());
    }

    @Override
    public void onFailure(Call<RateSummary> call, Throwable t) {
        t.getStackTrace();
            // A failure is reported unless the request was cancelled.
            requestHolder.busy = false;
            if (!requestHolder.cancelled) {
                dispatchListener.report("OnFailure", t.getMessage());
            }

    }
}
