/*
 * Checks the generated data-binding classes under Robolectric. A plainly inflated history row is
 * bound after the fact, the pairing layouts receive an ArlPairViewModel and show its name, logo
 * and background, and binding a view of the wrong layout is refused. Deferred binding is flushed
 * in two ways: once by idling the main looper after the setter and once by calling
 * executePendingBindings.
 */
package arl.terminal.marinelogger.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import androidx.databinding.DataBindingUtil;
import arl.terminal.marinelogger.R;
import com.zaldalor.shipping.general.uicontrols.databinding.ArlActivityNewPairBinding;
import com.zaldalor.shipping.general.uicontrols.databinding.ArlActivityPairBinding;
import com.zaldalor.shipping.ui.controls.activities.pairing.ArlPairViewModel;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * A Material Light theme wrapper lets layouts that resolve theme attributes inflate outside an
     * activity.
     */
    private final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light));
    /**
     * Two distinct drawables, so assertSame shows which bound property reached which view.
     */
    private final ColorDrawable logo = new ColorDrawable(0xFFFF0000);
    private final ColorDrawable background = new ColorDrawable(0xFF0000FF);

    @Test
    public void historyItemChildBindsTheViewsOfAPlainlyInflatedRow() {
        // MilestoneHistoryAdapter inflates the row without binding; DataBindingUtil finds the mapper by tag.
        View row = inflater.inflate(R.layout.history_milestone_item_child, null);
        HistoryMilestoneItemChildBinding binding = DataBindingUtil.bind(row);

        assertSame(row, binding.getRoot());
        // The row's root view carries the arlCardItem id, so the binding exposes it both as the
        // root and as that field.
        assertSame(row, binding.arlCardItem);
        assertSame(row.findViewById(R.id.historyMilestone), binding.historyMilestone);
        assertSame(row.findViewById(R.id.iconComment), binding.iconComment);
        assertSame(row.findViewById(R.id.photo_control_info_group), binding.photoControlInfoGroup);
        assertSame(row.findViewById(R.id.history_bottom_barrier), binding.historyBottomBarrier);
        // Binding consumes the layout tag used to find the mapper, which leaves the root untagged.
        assertNull(row.getTag());
        // A second bind on the same root must hand back the existing binding rather than build
        // another.
        assertSame(binding, HistoryMilestoneItemChildBinding.bind(row));
    }

    @Test
    public void pairBindingPutsTheViewModelOnItsViewsOnTheNextFrame() {
        ArlActivityPairBinding binding = ArlActivityPairBinding.inflate(inflater);
        assertEquals(R.id.auth_code, binding.authCode.getId());
        assertEquals(R.id.try_out_text_link, binding.tryOutTextLink.getId());

        binding.setArlPairViewModel(new ArlPairViewModel("Depot 7", logo, background));
        // The setter only schedules the rebind; nothing reaches the views until the main looper
        // runs the pending frame.
        assertTrue(binding.hasPendingBindings());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(binding.hasPendingBindings());
        assertSame(logo, binding.syncCloud.getDrawable());
        assertSame(background, binding.getRoot().getBackground());
        ArrayList<View> found = new ArrayList<>();
        binding.getRoot().findViewsWithText(found, "Depot 7", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the tree shows the depot name.
        assertEquals(1, found.size());
    }

    @Test
    public void newPairBindingAttachedToAParent() {
        FrameLayout parent = new FrameLayout(inflater.getContext());
        // attachToParent set to true makes the inflated root the parent's first child.
        ArlActivityNewPairBinding binding = DataBindingUtil.inflate(inflater, R.layout.arl_activity_new_pair, parent, true);

        assertSame(parent.getChildAt(0), binding.getRoot());
        assertEquals(R.id.cancel_button, binding.cancelButton.getId());
        assertEquals(R.id.login_layout, binding.loginLayout.getId());
        binding.setArlPairViewModel(new ArlPairViewModel("Depot 7", logo, null));
        // Flushes the pending bindings synchronously, so unlike the test above no looper idling is
        // needed.
        binding.executePendingBindings();
        assertEquals("Depot 7", binding.pairedDepotNameTextview.getText().toString());
        assertSame(logo, binding.syncCloud.getDrawable());
    }

    @Test(expected = IllegalArgumentException.class)
    public void bindingAViewOfAnotherLayoutFails() {
        View pair = inflater.inflate(R.layout.arl_activity_pair, null);
        // The root of arl_activity_pair does not carry the new-pair layout's tag, so bind throws
        // IllegalArgumentException.
        ArlActivityNewPairBinding.bind(pair);
    }
}
