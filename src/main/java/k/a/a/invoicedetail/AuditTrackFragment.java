package k.a.a.invoicedetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.detail.AuditTrackAdapter;
import expense.model.KeyValueItem;

/**
 * Second page of the claim detail: the audit log, one audit_track_item row per entry of the
 * optional "loggerList" argument.
 */
public class AuditTrackFragment extends Fragment {
    /**
     * The arguments bundle must be present, because the loggerList lookup below reads from it
     * unguarded.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The RecyclerView itself is the page's root view, and tests cast the fragment view to it
        // directly.
        RecyclerView auditList = new RecyclerView(getActivity());
        auditList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        AuditTrackAdapter adapter = new AuditTrackAdapter(getActivity());
        // The key is absent when the claim has no loggers; the null list then shows no rows.
        adapter.items = (ArrayList<KeyValueItem>) getArguments().getSerializable("loggerList");
        auditList.setAdapter(adapter);
        return auditList;
    }
}
