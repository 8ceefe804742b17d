/*
 * A RecyclerView adapter that shows a list of Server rows, one data-bound item layout per row, by
 * handing each Server to the binding. The list can be swapped out through addItems, which redraws
 * every row. A null list counts as empty. The check listener passed in is stored, but the shown
 * binding code never calls it.
 */
package app.telveDor.update;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import app.telveDor.R;
import app.telveDor.databinding.ItemAppSpinnerBinding;
import app.telveDor.update.models.Server;

import java.util.List;

public class SpinnerAdapter extends RecyclerView.Adapter<SpinnerAdapter.ViewHolder> {
  private List<Server> mServerList;
  private SpinnerItemCheckListener spinnerItemCheckListener;

  public SpinnerAdapter(List<Server> servers, SpinnerItemCheckListener spinnerItemCheckListener) {
    // lastCheckedPos is static, so making any adapter resets it for all of them.
    lastCheckedPos = 0;
    this.mServerList = servers;
    this.spinnerItemCheckListener = spinnerItemCheckListener;
  }

  public void addItems(List<Server> itemList) {
    // Keeps a reference to the caller's list rather than a copy, and then redraws every row.
    this.mServerList = itemList;
    notifyDataSetChanged();

  }

  @Override
  public SpinnerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    ItemAppSpinnerBinding mBinding = DataBindingUtil.inflate(inflater,
      R.layout.item_app_spinner,
      parent,
      false);
    return new ViewHolder(mBinding.getRoot());

  }

  private static int lastCheckedPos = 0;
  private static RadioButton lastChecked = null;

  @Override
  public void onBindViewHolder(final SpinnerAdapter.ViewHolder holder, final int position) {

    // The position must be below getItemCount, which RecyclerView ensures as long as the list is
    // not changed without a notify call.
    final Server mItem = mServerList.get(position);
    holder.mBinding.setAttribute(mItem);
  }


  public class ViewHolder extends RecyclerView.ViewHolder {
    public ItemAppSpinnerBinding mBinding;

    public ViewHolder(View view) {
      super(view);
      // Attaches a binding to a view that was already inflated with a binding in
      // onCreateViewHolder.
      mBinding = DataBindingUtil.bind(view);
    }


  }

  @Override
  public int getItemCount() {
    // A null list reports zero rows, so nothing is bound until a list is supplied.
    return mServerList == null ? 0 : mServerList.size();
  }
}
