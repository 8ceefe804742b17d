/*
 * A dialog fragment that lists servers through SpinnerAdapter and hands that adapter the caller's
 * listener for reporting the chosen item.
 */
package app.telveDor.update;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.telveDor.update.models.Server;

import java.util.List;

/** The server list through SpinnerAdapter. */
public class SpinnerDialogFragment extends DialogFragment {
    private List<Server> servers;
    private SpinnerItemCheckListener listener;

    /**
     * The list and the listener live only in fields, not in fragment arguments, so an instance
     * rebuilt by the framework starts with both null.
     */
    public static SpinnerDialogFragment getInstance(int position, List<Server> servers, SpinnerItemCheckListener listener) {
        SpinnerDialogFragment fragment = new SpinnerDialogFragment();
        // Keeps the caller's list itself rather than a copy, so changes to it show the next time
        // the view is created.
        fragment.servers = servers;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new SpinnerAdapter(servers, listener));
        return list;
    }
}
