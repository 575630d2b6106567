package app.ui.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;

import k.a.a.logging.EventLogger;

/**
 * Forwards autocomplete predictions to the event logger under the "adresses" key.
 */
public final class PlaceSuggestionListener implements OnSuccessListener {
	final public EventLogger listener;

    public PlaceSuggestionListener(EventLogger listener) {
        this.listener = listener;
    }

    /**
	 * Called when the operation has completed successfully. The result is passed as an argument.
	 * @param result The result returned by the successfully completed operation.*/

	@Override
	public final void onSuccess(Object result) {
		// Unchecked cast: any other result type throws ClassCastException here.
		FindAutocompletePredictionsResponse response = (FindAutocompletePredictionsResponse) result;

		listener.log("adresses",response.getAutocompletePredictions());
	}
}
