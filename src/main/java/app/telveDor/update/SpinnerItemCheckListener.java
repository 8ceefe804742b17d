/*
 * Callback that receives the position of a checked spinner row.
 */
package app.telveDor.update;

public interface SpinnerItemCheckListener {
  public abstract void onCheckChange(int position);
}
