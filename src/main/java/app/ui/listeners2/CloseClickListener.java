/*
 * Click listener that closes whatever sheet the given BottomSheetDialogs holds, through its
 * dismiss.
 */
package app.ui.listeners2;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    public final BottomSheetDialogs owner;

    public CloseClickListener(BottomSheetDialogs owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
