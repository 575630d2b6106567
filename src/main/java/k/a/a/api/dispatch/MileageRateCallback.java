package k.a.a.api.dispatch;

import k.a.a.logging.ErrorLogger;
import expense.model.RateSummary;

import q.a0;
import q.d;
import q.f_2;

public class MileageRateCallback implements f_2<RateSummary> {

    public final RequestDispatcher requestHolder;
    public final ErrorLogger dispatchListener;

    public MileageRateCallback(RequestDispatcher requestHolder, ErrorLogger dispatchListener) {
        this.requestHolder = requestHolder;
        this.dispatchListener = dispatchListener;
    }

    @Override
    public void b(d<RateSummary> call, a0<RateSummary> response) {
        // Cleared before reporting so the listener may start a new request at once.
        requestHolder.busy = false;
        dispatchListener.report("OnGetMileageRate",response.b);
    }

    @Override
    public void a(d<RateSummary> call, Throwable t) {
        // Only reads the stack trace; nothing is logged.
        t.getStackTrace();
            // A failure is reported only when busy is already false.
            if (!requestHolder.busy) {
                dispatchListener.report("OnFailure", t.getMessage());
            }

    }
}
