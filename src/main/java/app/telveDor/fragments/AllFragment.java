/*
 * Shows a list of servers through AdapterLocations and reacts to a tap by server id. The tapped
 * server is saved as the selected one in UserPreferences and its position is reported to the
 * caller's listener. A new ConnectFragment is then opened in the host RegistrationActivity,
 * carrying the id as its "serverId" argument.
 */
package app.telveDor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.telveDor.Adapter.AdapterLocations;
import app.telveDor.update.ConnectFragment;
import app.telveDor.update.RegistrationActivity;
import app.telveDor.update.SpinnerItemCheckListener;
import app.telveDor.update.UserPreferences;
import app.telveDor.update.models.Server;

import java.util.ArrayList;
import java.util.List;

/** The location list: a tap selects that server and returns to the connect screen. */
public class AllFragment extends Fragment implements AdapterLocations.ServerClickListener {
    private ArrayList<Server> servers;
    private SpinnerItemCheckListener listener;

    public static AllFragment getInstance(int position, List<Server> servers, SpinnerItemCheckListener listener) {
        AllFragment fragment = new AllFragment();
        // Copies the list, so later changes to the caller's list do not reach this fragment.
        fragment.servers = new ArrayList<>(servers);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new AdapterLocations(servers, getContext(), this));
        return list;
    }

    @Override
    public void onServerClick(String cfId) {
        // Checks every server rather than stopping at the first match, so with duplicate ids each
        // match is saved and reported, and the last one saved wins.
        for (int position = 0; position < servers.size(); position++) {
            if (servers.get(position).getCFId().equals(cfId)) {
                UserPreferences.getInstance(getContext()).saveServer(servers.get(position));
                listener.onCheckChange(position);
            }
        }
        ConnectFragment fragment = ConnectFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("serverId", cfId);
        fragment.setArguments(args);
        ((RegistrationActivity) getActivity()).openFragment(fragment);
    }
}
