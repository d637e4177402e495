/*
 * On any focus change it shows the favorite tooltip while the favorite icon holds focus and hides
 * it otherwise, whichever view reported the change.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.media.alriyadtifi.IjkTvSeriesPlayerActivity;

public final class FocusVisibilityListener implements View.OnFocusChangeListener {
    public final IjkTvSeriesPlayerActivity activity;

    public FocusVisibilityListener(IjkTvSeriesPlayerActivity ijkTvSeriesPlayerActivity) {
        this.activity = ijkTvSeriesPlayerActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        ImageView imageView;
        int i;
        if (this.activity.favoriteIcon.isFocused()) {
            imageView = this.activity.favTooltip;
            i = 0;
        } else {
            imageView = this.activity.favTooltip;
            // 4 is View.INVISIBLE, so the hidden tooltip keeps its layout space; 0 above is
            // View.VISIBLE.
            i = 4;
        }
        imageView.setVisibility(i);
    }
}
