/*
 * Resolves a data-binding object for an inflated layout. A layout resource id is first turned into
 * a small key through a static table, and the root view's tag is then checked against the expected
 * tag for that layout before the matching binding class is built. Layouts not in the table yield
 * null, which leaves them to other mappers such as the one returned by collectDependencies.
 */
package com.ixmeto.incomingcallername.announcer;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.ixmeto.incomingcallername.announcer.databinding.AnnounceSettingsBindingImpl;
import com.ixmeto.incomingcallername.announcer.databinding.PitchSettingsBindingImpl;
import com.ixmeto.incomingcallername.announcer.databinding.SwitchesBindingImpl;
import com.ixmeto.incomingcallername.announcer.databinding.ToggleSettingsBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys run from 1 to 4. SparseIntArray.get returns 0 for an absent key, which is why
   * getDataBinder tests for a value above zero.
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(4);
  static {
    LAYOUT_IDS.put(R.layout.lazy_activity_call_ann, 1);
    LAYOUT_IDS.put(R.layout.lazy_activity_customization, 2);
    LAYOUT_IDS.put(R.layout.lazy_activity_torch_blink, 3);
    LAYOUT_IDS.put(R.layout.lazy_sms_speak, 4);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.lazy_sms_speak gives 4, while any layout id outside the table gives 0
    // and falls through to the null return.
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must equal "layout/<name>_0" exactly; any other non-null tag reaches the
          // IllegalArgumentException below instead of a binding.
          if("layout/lazy_activity_call_ann_0".equals(tag)) {
            return new AnnounceSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lazy_activity_call_ann is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/lazy_activity_customization_0".equals(tag)) {
            return new PitchSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lazy_activity_customization is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/lazy_activity_torch_blink_0".equals(tag)) {
            return new SwitchesBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lazy_activity_torch_blink is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/lazy_sms_speak_0".equals(tag)) {
            return new ToggleSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lazy_sms_speak is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds the base adapters' mapper, so layouts it knows can be resolved as well.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
