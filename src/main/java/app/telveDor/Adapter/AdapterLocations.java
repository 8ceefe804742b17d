/*
 * Binds a list of Server entries to RecyclerView rows, each showing a country flag from the
 * server's country code and the server's name. Each row's holder listens for taps on the whole row
 * and passes the tapped server's CF id to the ServerClickListener given to the adapter. Binding,
 * the item count and the click lookup all read the same list, so row positions index straight into
 * it.
 */
package app.telveDor.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.telveDor.R;
import app.telveDor.update.models.Server;

import com.haipq.android.flagkit.FlagImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AdapterLocations extends RecyclerView.Adapter<AdapterLocations.viewholder> {

    /**
     * Row count, binding and click lookups all index into this list, so its order sets the order
     * of the rows.
     */
    ArrayList<Server> data;
    private final ServerClickListener listener;
    Context context;

    public AdapterLocations(ArrayList<Server> data, Context context, ServerClickListener listener) {
        this.data = data;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.server_layout_deol_vpn, null);
        return new viewholder(view, listener);
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int position) {
        // For position 0 the row shows data.get(0)'s country as a flag and its server name as
        // text.
        holder.flagImageView.setCountryCode(data.get(position).getCountry());
        holder.countryname.setText(data.get(position).getServerName());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView countryimage;
        TextView countryname;
        /**
         * A weak reference, so the holder alone does not keep the listener reachable.
         */
        private WeakReference<ServerClickListener> listenerRef;
        FlagImageView flagImageView;

        public viewholder(View itemView, ServerClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);
            flagImageView = itemView.findViewById(R.id.flagView);
            countryimage = itemView.findViewById(R.id.rcountryimg);
            countryname = itemView.findViewById(R.id.rcountrynamebox);
            // A tap anywhere on the row goes to onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looks up the row's current item in data and passes its CF id. A row with no position,
            // such as one being removed, is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            listenerRef.get().onServerClick(data.get(getAdapterPosition()).getCFId());
        }
    }
    public interface ServerClickListener {
        /**
         * Receives the tapped server's CF id.
         */
        void onServerClick(String cfId);
    }
}
