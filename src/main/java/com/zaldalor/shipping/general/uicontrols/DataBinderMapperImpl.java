/*
 * Data-binding mapper for this module's two pairing layouts: getDataBinder turns a layout resource
 * id into a local id, checks the root view's tag and builds the matching binding, getLayoutId does
 * the reverse lookup from a tag, convertBrIdToString names binding variable ids, and
 * collectDependencies adds the base adapters' mapper.
 */
package com.zaldalor.shipping.general.uicontrols;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaldalor.shipping.general.uicontrols.databinding.ArlActivityNewPairBindingImpl;
import com.zaldalor.shipping.general.uicontrols.databinding.ArlActivityPairBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the two pairing layouts of this module to their bindings; other layouts yield null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, which the check
   * in getDataBinder reads as an unknown layout.
   */
  private static final int LAYOUT_ARLACTIVITYNEWPAIR = 1;

  private static final int LAYOUT_ARLACTIVITYPAIR = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.arl_activity_new_pair, LAYOUT_ARLACTIVITYNEWPAIR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.arl_activity_pair, LAYOUT_ARLACTIVITYPAIR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root's tag names the layout it was inflated from; a missing tag, or one for another
      // layout, is an error rather than null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ARLACTIVITYNEWPAIR: {
          // The _0 tag is the only root tag this mapper knows for the layout, matching
          // InnerLayoutIdLookup.
          if ("layout/arl_activity_new_pair_0".equals(tag)) {
            return new ArlActivityNewPairBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for arl_activity_new_pair is invalid. Received: " + tag);
        }
        case  LAYOUT_ARLACTIVITYPAIR: {
          if ("layout/arl_activity_pair_0".equals(tag)) {
            return new ArlActivityPairBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for arl_activity_pair is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Neither layout has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags give 0, the same no-layout value the lookup in getDataBinder uses.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids without an entry give null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Lets layouts not listed here be resolved by the base adapters' mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      // Id 0 is the entry for all variables; the others are this module's view-model variables in
      // alphabetical order.
      sKeys.put(0, "_all");
      sKeys.put(1, "arlAboutViewModel");
      sKeys.put(2, "arlInitialSyncViewModel");
      sKeys.put(3, "arlPairViewModel");
      sKeys.put(4, "arlUserProfileScreenViewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/arl_activity_new_pair_0", R.layout.arl_activity_new_pair);
      sKeys.put("layout/arl_activity_pair_0", R.layout.arl_activity_pair);
    }
  }
}
