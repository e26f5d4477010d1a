/*
 * Resolves Android data binding requests for this module. A layout resource id is translated to a
 * small local id, the root view's tag is checked, and the matching binding class is built.
 * getLayoutId and convertBrIdToString answer the reverse lookups, from tag to layout and from
 * variable id to name. They use nested holder classes, which Java initialises only on first use,
 * so those tables load lazily. collectDependencies names the other mappers the data binding
 * library consults for layouts and ids this one does not know, which is why unknown ids yield null
 * or 0 here rather than errors.
 */
package arl.terminal.marinelogger;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import arl.terminal.marinelogger.databinding.HistoryMilestoneItemChildBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_HISTORYMILESTONEITEMCHILD = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(arl.terminal.marinelogger.R.layout.history_milestone_item_child, LAYOUT_HISTORYMILESTONEITEMCHILD);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an unmapped key, so the > 0 test separates this module's
    // layouts from foreign ones, which fall through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_HISTORYMILESTONEITEMCHILD: {
          // Only the tag string registered for this layout is accepted; any other tag throws
          // instead of returning null.
          if ("layout/history_milestone_item_child_0".equals(tag)) {
            return new HistoryMilestoneItemChildBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for history_milestone_item_child is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout here has a multi-root binding, so even a mapped id returns null once the tag is
      // present.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Both a null tag and an unknown tag give 0, matching the value SparseIntArray uses for a
    // missing layout.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.zaldalor.shipping.general.uicontrols.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Indexes must match the constants in BR, since callers pass those values as localId; an
     * unknown id returns null.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "arlAboutViewModel");
      sKeys.put(2, "arlInitialSyncViewModel");
      sKeys.put(3, "arlPairViewModel");
      sKeys.put(4, "arlUserProfileScreenViewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/history_milestone_item_child_0", arl.terminal.marinelogger.R.layout.history_milestone_item_child);
    }
  }
}
