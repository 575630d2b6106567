/*
 * Runs server requests through one RequestDispatcher and keeps the UI in step with them. send and
 * sendWithProgress hand the dispatcher the same callback. When that callback's report is called,
 * it hides the loading dialog and any progress bar, resets the dispatcher's call and request
 * fields, and then forwards the message to the listener. cancel aborts the in-flight Retrofit call
 * and hides the same UI.
 */
package app.progress;

import android.view.View;
import android.widget.ProgressBar;

import k.a.a.api.dispatch.RequestDispatcher;
import k.a.a.logging.ErrorLogger;
import k.a.a.logging.EventLogger;
import app.ui2.LoadingDialog;

import com.google.gson.JsonObject;

import retrofit2.Call;

public class TaskProgress {
    /**
     * One instance is shared by every request, so the reset here also clears whatever a newer send
     * stored. The listener is told last, after the UI and the state are already idle.
     */
    public final ErrorLogger callback = new ErrorLogger() {
        @Override
        public void report(String message, Object... params) {
            LoadingDialog.hideLoading();
            if (progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
            state.call = null;
            state.cancelled = false;
            if (state.currentRequest != null) {
                state.currentRequest.clear();
            }
            state.args = null;
            state.requestType = 0;

            if (listener != null) {
                listener.log(message, params);
            }
        }
    };

    public EventLogger listener;
    public ProgressBar progressBar;
    public RequestDispatcher state;

    public TaskProgress(EventLogger listener) {
        if (state == null) {
            state = new RequestDispatcher();
        }

        this.listener = listener;
    }

    public void cancel(){
        if (state != null) {
            Call<JsonObject> call = state.call;
            if (call != null) {
                // The flag is raised before call.cancel() so that it is already set if the
                // cancellation comes back as a failure.
                state.cancelled = true;
                call.cancel();
                state.call = null;
            }
        }
        LoadingDialog.hideLoading();
        setProgressVisibility(View.GONE);
    }

    //for tasks that you dont want to show progress bar
    public void send(int requestType, JsonObject request, Object... params){
        state.enqueue(callback, requestType, request, params);
    }


    //for tasks that you want to show progress bar visible during task
    public void sendWithProgress(ProgressBar progressBar, int requestType, JsonObject request, Object... params) {
        // The bar is kept after the request ends, so a later send() without a bar still hides this
        // one when the callback fires.
        this.progressBar = progressBar;
        setProgressVisibility(View.VISIBLE);
        state.enqueue(callback, requestType, request, params);
    }

    public final void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }
}
