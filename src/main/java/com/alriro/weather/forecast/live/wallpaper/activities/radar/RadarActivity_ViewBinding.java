/*
 * Connects RadarActivity's layout views to its fields and click methods in the form ButterKnife
 * expects, and implements Unbinder. The constructor looks each view up by id in the given root
 * view, failing with the given description when a required view is missing. Views that carry a
 * click listener are also kept in their own fields so unbind can detach the listeners. unbind
 * nulls every field and can run only once per binding.
 */
package com.alriro.weather.forecast.live.wallpaper.activities.radar;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alriro.weather.forecast.live.wallpaper.R;

public class RadarActivity_ViewBinding implements Unbinder {
  private RadarActivity target;

  /**
   * Each field below holds a clicked view so unbind can remove its listener.
   */
  private View viewBtnBackRadar;

  private View viewIvDropMenu;

  private View viewIvCloseRadar;

  private View viewBtnRadarReload;

  private View viewBtnRadarGift;

  /**
   * The description strings name the field, and the method where one is bound, so a missing or
   * wrongly typed view produces a readable error.
   */
  public RadarActivity_ViewBinding(final RadarActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back_radar, "field 'btnBackRadar' and method 'onBack'");
    target.btnBackRadar = Utils.castView(view, R.id.btn_back_radar, "field 'btnBackRadar'", LinearLayout.class);
    viewBtnBackRadar = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a double tap
    // doesn't run onBack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    target.tvAddressRadar = Utils.findRequiredViewAsType(source, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
    target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
    target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
    viewIvDropMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMenuRadarOverlayType();
      }
    });
    // The close icon calls the same toggle method as the drop-menu icon. RadarActivity's menuOpen
    // flag decides whether it opens or closes.
    view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
    target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
    viewIvCloseRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMenuRadarOverlayType();
      }
    });
    target.btnDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.btn_drop_menu_radar, "field 'btnDropMenuRadar'", LinearLayout.class);
    target.viewTitleRadar = Utils.findRequiredViewAsType(source, R.id.view_title_radar, "field 'viewTitleRadar'", LinearLayout.class);
    target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_radar_reload, "field 'btnRadarReload' and method 'onReload'");
    target.btnRadarReload = Utils.castView(view, R.id.btn_radar_reload, "field 'btnRadarReload'", ImageView.class);
    viewBtnRadarReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReload();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_radar_gift, "field 'btnRadarGift' and method 'onShowGift'");
    target.btnRadarGift = Utils.castView(view, R.id.btn_radar_gift, "field 'btnRadarGift'", ImageView.class);
    viewBtnRadarGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowGift();
      }
    });
    target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
    target.rlContentRadar = Utils.findRequiredViewAsType(source, R.id.rl_content_radar, "field 'rlContentRadar'", RelativeLayout.class);
    target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
  }

  /**
   * Clearing target first makes a second call throw IllegalStateException instead of running
   * again.
   */
  @Override
  public void unbind() {
    RadarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBackRadar = null;
    target.tvAddressRadar = null;
    target.tvTypeRadar = null;
    target.ivDropMenu = null;
    target.ivCloseRadar = null;
    target.btnDropMenuRadar = null;
    target.viewTitleRadar = null;
    target.webViewRadar = null;
    target.progressBar = null;
    target.tvProgress = null;
    target.rlProgress = null;
    target.btnRadarReload = null;
    target.btnRadarGift = null;
    target.frDropMenuRadar = null;
    target.rlContentRadar = null;
    target.llAdsRadar = null;

    // The anonymous listeners capture the activity, so removing them stops the views from holding
    // it.
    viewBtnBackRadar.setOnClickListener(null);
    viewBtnBackRadar = null;
    viewIvDropMenu.setOnClickListener(null);
    viewIvDropMenu = null;
    viewIvCloseRadar.setOnClickListener(null);
    viewIvCloseRadar = null;
    viewBtnRadarReload.setOnClickListener(null);
    viewBtnRadarReload = null;
    viewBtnRadarGift.setOnClickListener(null);
    viewBtnRadarGift = null;
  }
}
