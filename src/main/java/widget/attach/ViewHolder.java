/*
 * Pairs a view with its parent group and holds a replaceable callback whose onChanged receives an
 * N_2 argument.
 */
package widget.attach;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.N_2;

public final class ViewHolder {
  public final View view;
  public final ViewGroup parent;

  /**
   * The constructor does not set this field, so it stays null until assigned.
   */
  public Callback callback;

  public ViewHolder(View view, ViewGroup parent) {
    this.view = view;
    this.parent = parent;
  }

  public interface Callback {
    void onChanged(N_2 adapter);

    class NoOpCallback implements ViewHolder.Callback {
      @Override
      public void onChanged(N_2 adapter) {}
    }
  }
}
