/*
 * Lists LiveCategory names in a RecyclerView. Each new holder gets one of three layouts: the TV
 * check first, then the tablet flag, otherwise the mobile layout. Binding only sets the category
 * name, and the adapter attaches no click handling.
 */
package app.adapters;

import android.app.UiModeManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.LiveCategory;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

import java.util.List;

public final class LiveTvCategoryAdapter extends RecyclerView.Adapter {
  public List<LiveCategory> categories;
  public Context context;
  public boolean isTablet;
  public int screenFlag;
  /**
   * uiModeManager and screenFlag are used only together, as the two arguments to
   * HomeActivity.isTvDevice.
   */
  public UiModeManager uiModeManager;

  @Override
  public final int getItemCount() {
    return this.categories.size();
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    ((CategoryHolder) viewHolder).categoryName.setText(this.categories.get(i).name);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // The order matters: a TV device gets the TV layout even if isTablet is true, and only non-TV,
    // non-tablet devices get the mobile layout.
    if (HomeActivity.isTvDevice(this.uiModeManager, this.screenFlag)) {
      return new CategoryHolder(LayoutInflater.from(this.context).inflate(R.layout.text_item_live_tv_cat_tv, viewGroup, false));
    }
    if (this.isTablet) {
      return new CategoryHolder(LayoutInflater.from(this.context).inflate(R.layout.text_item_live_tv_cat, viewGroup, false));
    }
    return new CategoryHolder(LayoutInflater.from(this.context).inflate(R.layout.text_item_live_tv_cat_mobile, viewGroup, false));
  }

  public LiveTvCategoryAdapter(Context context, List<LiveCategory> list, UiModeManager uiModeManager, int i) {
    this.categories = list;
    this.context = context;
    this.uiModeManager = uiModeManager;
    this.screenFlag = i;
    // The isTablet resource bool is read once, here, so the layout choice follows the
    // configuration at construction time, not any later one.
    this.isTablet = context.getResources().getBoolean(R.bool.isTablet);
  }

  public final class CategoryHolder extends RecyclerView.ViewHolder {
    public TextView categoryName;

    public CategoryHolder(View view) {
      super(view);
      this.categoryName = (TextView) view.findViewById(R.id.cat_name);
    }
  }
}
