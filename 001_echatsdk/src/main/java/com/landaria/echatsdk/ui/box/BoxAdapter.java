/*
 * List adapter for BoxItem rows. It holds a ViewBinderHelper set to open-only-one mode, a weak
 * reference to the owning MessageBoxActivity and a settable tag string. saveState and restoreState
 * pass the helper's state through a Bundle, so the owner should call them from its own state save
 * and restore.
 */
package com.landaria.echatsdk.ui.box;

import android.os.Bundle;

import com.landaria.echatsdk.core.base.rv.BaseItemAdapter;
import com.landaria.echatsdk.core.base.view.ViewBinderHelper;
import com.landaria.echatsdk.sdk.pro.BoxItem;

import java.lang.ref.WeakReference;

/**
 * 列表适配器
 */
public class BoxAdapter extends BaseItemAdapter<BoxItem> {

  public final ViewBinderHelper binderHelper;

  /**
   * Weak so the adapter does not keep the activity alive; getActivity can return null after the
   * activity is collected.
   */
  public WeakReference<MessageBoxActivity> activityWeakReference;

  public String echatTag;

  public String getEchatTag() {
    return echatTag;
  }

  public void setEchatTag(String echatTag) {
    this.echatTag = echatTag;
  }

  public MessageBoxActivity getActivity() {
    return activityWeakReference.get();
  }

  public BoxAdapter(MessageBoxActivity activity) {
    // The activity-only constructor uses hasStableIds false.
    this(false,activity);
  }

  public BoxAdapter(boolean hasStableIds, MessageBoxActivity activity) {
    super(hasStableIds);
    binderHelper = new ViewBinderHelper();
    activityWeakReference=new WeakReference<>(activity);
    binderHelper.setOpenOnlyOne(true);
  }

  /**
   * Pair with restoreState on the Bundle the system hands back; otherwise the helper's state is
   * lost across recreation.
   */
  public void saveState(Bundle outState) {
    binderHelper.saveStates(outState);
  }

  public void restoreState(Bundle inState) {
    binderHelper.restoreStates(inState);
  }
}
