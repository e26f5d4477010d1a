/*
 * Drives the custom controls under Robolectric: a three-state check card, typed number fields in
 * ArlFieldsAdapter, check cards rebound through ArlCardsAdapter, and a detailed card with its
 * nested details list. Views are found by resource id and changed through clicks, setText and
 * editor actions. Results are read back from the view models or from listeners the tests install.
 * The show helper lays out a RecyclerView in an activity so that view holders exist, while the
 * card tests call onCreateViewHolder and onBindViewHolder directly to control recycling.
 */
package com.zaldalor.shipping.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.adapters.ArlBaseRecyclerViewAdapter;
import com.zaldalor.shipping.ui.controls.adapters.ArlCardsAdapter;
import com.zaldalor.shipping.ui.controls.adapters.ArlFieldsAdapter;
import com.zaldalor.shipping.ui.controls.adapters.ArlItemCardDetailsAdapter;
import com.zaldalor.shipping.ui.controls.arlCard.ArlCheckBoxCard;
import com.zaldalor.shipping.ui.controls.arlCard.ArlDetailedCard;
import com.zaldalor.shipping.ui.controls.arlField.ArlField;
import com.zaldalor.shipping.ui.controls.arlField.ArlCheckList.ArlCheckBoxThreeStates;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlDetailedCardDetailsItemModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlDoubleFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlLongFieldViewModel;
import com.zaldalor.shipping.ui.controls.interfaces.ArlCardListListner;
import com.zaldalor.shipping.ui.controls.models.ArlCheckCardModel;
import com.zaldalor.shipping.ui.controls.models.ArlDetailedCardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FieldControlsTest {

    @Test
    public void checkBoxCardCyclesGreyGreenRed() {
        ArlCheckBoxCard card = new ArlCheckBoxCard(RuntimeEnvironment.getApplication());
        List<Boolean> states = new ArrayList<>();
        // Records the model's Boolean on every change event.
        card.setOnValueChangedListener(args -> states.add(((ArlCheckCardModel) args.getCurrent()).getValue()));
        card.setValue(new ArlCheckCardModel("c1", null, "Lashings checked"));
        TextView description = card.findViewById(R.id.arl_field_description);
        ArlCheckBoxThreeStates box = card.findViewById(R.id.arl_field_check_box);
        assertEquals("Lashings checked", description.getText().toString());

        // Each of the three click targets advances the same cycle, null to true to false and back
        // to null.
        description.performClick();
        box.performClick();
        card.findViewById(R.id.background_item).performClick();

        // There are four events for three clicks, so the leading null is reported by setValue
        // itself.
        assertEquals(Arrays.asList(null, true, false, null), states);
        assertNull(box.getState());
        assertEquals("c1", card.getValue().getKey());
    }

    @Test
    public void typedValuesReachTheModelsThroughTheFieldsAdapter() {
        // Draft has no initial value, so its first change is reported from null, while tugs starts
        // at 2.
        ArlFieldViewModel draft = new ArlDoubleFieldViewModel.Builder().key("draft").fieldType(ArlFieldType.arlDoubleField)
                .isEnabled(true).label("Draft").build();
        ArlFieldViewModel tugs = new ArlLongFieldViewModel.Builder().value(2L).key("tugs")
                .fieldType(ArlFieldType.arlLongField).isEnabled(true).label("Tugs").build();
        LinkedHashMap<String, ArlFieldViewModel> values = new LinkedHashMap<>();
        values.put("draft", draft);
        values.put("tugs", tugs);
        List<Object> changes = new ArrayList<>();
        // The anonymous subclass overrides onFieldValueChanged to log each accepted transition as
        // "prev->new".
        RecyclerView list = show(new ArlFieldsAdapter(RuntimeEnvironment.getApplication(), values) {
            @Override
            protected void onFieldValueChanged(Object prevValue, Object newValue, View sender) {
                changes.add(prevValue + "->" + newValue);
            }
        });

        // Positions 0 and 1 follow the LinkedHashMap insertion order: draft, then tugs.
        EditText draftInput = field(list, 0).getInputView();
        EditText tugsInput = field(list, 1).getInputView();
        assertEquals("2", tugsInput.getText().toString());

        // The comma separator is accepted, and IME_ACTION_DONE commits the value as 11.25.
        draftInput.setText("11,25");
        draftInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // "3.5" is not a whole number, so the long field keeps 2, sets an error on its input and
        // reports no change. The changes list holds only the draft entry.
        tugsInput.setText("3.5");
        tugsInput.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(11.25, (Double) draft.getValue(), 0);
        assertEquals(2L, tugs.getValue());
        assertNotNull(tugsInput.getError());
        assertEquals(Arrays.asList("null->11.25"), changes);
    }

    @Test
    public void rebindingARecycledCheckCardReportsOnlyTheUsersChange() {
        LinkedHashMap<String, ArlCardViewModel> cards = new LinkedHashMap<>();
        for (String key : Arrays.asList("Doors", "Lashing"))
            cards.put(key, ArlCardViewModel.getBuilder(ArlFieldType.arlCheckBoxCard, new ArlCheckCardModel(key, key.equals("Doors"), key), null)
                    .key(key).fieldType(ArlFieldType.arlCheckBoxCard).build());
        ArlCardsAdapter adapter = new ArlCardsAdapter(RuntimeEnvironment.getApplication(), cards, true, false, false);
        List<Object> changes = new ArrayList<>();
        adapter.setCardListListener(new ArlCardListListner() {
            public void onChangeItem(Object previous, Object current) { changes.add(current); }
            public void onClickRemoveItem(Object card) { }
            public void onClickItem(Object card) { }
            public void onClickAddItem() { }
        });
        RecyclerView parent = new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        // One holder is created and then bound to both positions in turn, the way a recycled row
        // is rebound.
        ArlBaseRecyclerViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Neither bind may count as a user change, even though the second flips the box from true
        // to false.
        assertTrue(changes.isEmpty());
        // A click on the description is a user change and reports exactly one event.
        holder.itemView.findViewById(R.id.arl_field_description).performClick();
        assertEquals(1, changes.size());
    }

    @Test
    public void detailedCardShowsItsHeaderAndDetailsAgainWhenRefilled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArlDetailedCard card = LayoutInflater.from(activity).inflate(R.layout.arl_card_control_image_item, new FrameLayout(activity), false)
                .findViewById(R.id.arl_card);
        List<ArlDetailedCardDetailsItemModel> details = Arrays.asList(
                new ArlDetailedCardDetailsItemModel("Tug", "Titan"), new ArlDetailedCardDetailsItemModel("Lines", "4"));
        // The first fill has no header and no header field. The refill with both must make the
        // header and details header visible again and reset the card height to WRAP_CONTENT.
        card.setValue(new ArlDetailedCardModel("log-1", null, "10:00", null, null, null, null, details, 0, new ArrayList<>(), false, false, false));
        card.setValue(new ArlDetailedCardModel("log-1", "Tug fast", "10:00", null, null, "Tug", "Titan", details, 0, new ArrayList<>(), false, false, false));
        assertEquals(View.VISIBLE, card.findViewById(R.id.item_header).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_details_header_layout).getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, card.getLayoutParams().height);

        // A detail row view collapsed for the header field and recycled for another row shows again.
        RecyclerView rows = card.findViewById(R.id.card_details_recyclerView);
        ArlItemCardDetailsAdapter rowsAdapter = (ArlItemCardDetailsAdapter) rows.getAdapter();
        ArlItemCardDetailsAdapter.ViewHolder row = rowsAdapter.onCreateViewHolder(rows, 0);
        rowsAdapter.onBindViewHolder(row, 0);
        // Row 0 is the "Tug" detail, which matches the header field name, so its row is collapsed
        // to height 0.
        assertEquals(0, row.itemView.getLayoutParams().height);
        rowsAdapter.onBindViewHolder(row, 1);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.itemView.getLayoutParams().height);
    }

    private static RecyclerView show(ArlFieldsAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling the main looper runs the pending layout, so findViewHolderForAdapterPosition
        // finds bound holders.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static ArlField field(RecyclerView list, int position) {
        // Depends on show having laid out the rows; for a position that is not laid out the lookup
        // gives null and the cast call throws.
        return ((ArlFieldsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position)).getArlField();
    }
}
