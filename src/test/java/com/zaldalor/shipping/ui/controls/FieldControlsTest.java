package com.zaldalor.shipping.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.adapters.ArlCardListListener;
import com.zaldalor.shipping.ui.controls.adapters.ArlFieldsAdapter;
import com.zaldalor.shipping.ui.controls.arlCard.ArlCheckBoxCard;
import com.zaldalor.shipping.ui.controls.arlField.ArlField;
import com.zaldalor.shipping.ui.controls.arlField.ArlCheckList.ArlCheckBoxThreeStates;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCheckCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlDoubleFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlLongFieldViewModel;
import com.zaldalor.shipping.ui.controls.models.ArlCheckCardModel;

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
        card.setOnValueChangedListener(args -> states.add(((ArlCheckCardModel) args.getCurrent()).getValue()));
        card.setValue(new ArlCheckCardModel("c1", null, "Lashings checked"));
        TextView description = card.findViewById(R.id.arl_field_description);
        ArlCheckBoxThreeStates box = card.findViewById(R.id.arl_field_check_box);
        assertEquals("Lashings checked", description.getText().toString());

        description.performClick();
        box.performClick();
        card.findViewById(R.id.background_item).performClick();

        assertEquals(Arrays.asList(null, true, false, null), states);
        assertNull(box.getState());
        assertEquals("c1", card.getValue().getKey());
    }

    @Test
    public void typedValuesReachTheModelsThroughTheFieldsAdapter() {
        ArlFieldViewModel draft = new ArlDoubleFieldViewModel.Builder().key("draft").fieldType(ArlFieldType.arlDoubleField)
                .isEnabled(true).label("Draft").build();
        ArlFieldViewModel tugs = new ArlLongFieldViewModel.Builder().value(2L).key("tugs")
                .fieldType(ArlFieldType.arlLongField).isEnabled(true).label("Tugs").build();
        LinkedHashMap<String, ArlFieldViewModel> values = new LinkedHashMap<>();
        values.put("draft", draft);
        values.put("tugs", tugs);
        List<Object> changes = new ArrayList<>();
        RecyclerView list = show(new ArlFieldsAdapter(RuntimeEnvironment.getApplication(), values) {
            @Override
            protected void onFieldValueChanged(Object prevValue, Object newValue, View sender) {
                changes.add(prevValue + "->" + newValue);
            }
        });

        EditText draftInput = field(list, 0).getInputView();
        EditText tugsInput = field(list, 1).getInputView();
        assertEquals("2", tugsInput.getText().toString());

        draftInput.setText("11,25");
        draftInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        tugsInput.setText("3.5");
        tugsInput.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(11.25, (Double) draft.getValue(), 0);
        assertEquals(2L, tugs.getValue());
        assertNotNull(tugsInput.getError());
        assertEquals(Arrays.asList("null->11.25"), changes);
    }

    @Test
    public void checkListCardTapUpdatesItsViewModelAndTellsTheListener() {
        LinkedHashMap<String, ArlCheckCardViewModel> cards = new LinkedHashMap<>();
        for (String key : Arrays.asList("0", "1")) {
            cards.put(key, (ArlCheckCardViewModel) ArlCardViewModel
                    .getBuilder(ArlFieldType.arlCheckBoxCard, new ArlCheckCardModel(key, null, "Item " + key), null)
                    .key(key).parentKeys(Arrays.asList("checks")).fieldType(ArlFieldType.arlCheckBoxCard).build());
        }
        LinkedHashMap<String, ArlFieldViewModel> values = new LinkedHashMap<>();
        values.put("checks", new CheckListViewModel(cards));
        List<String> events = new ArrayList<>();
        ArlFieldsAdapter adapter = new ArlFieldsAdapter(RuntimeEnvironment.getApplication(), values) {
            {
                cardListListener = new ArlCardListListener() {
                    public void onClickAddItem(int fieldPosition) { }

                    public void onClickItem(int fieldPosition, Object card) { }

                    public void onClickRemoveItem(int fieldPosition, Object card) { }

                    public void onChangeItem(int fieldPosition, Object previous, Object current) {
                        events.add(fieldPosition + ":" + ((ArlCheckCardModel) current).getKey()
                                + "=" + ((ArlCheckCardModel) current).getValue());
                    }
                };
            }
        };
        RecyclerView list = show(adapter);
        RecyclerView cardsView = field(list, 0).findViewById(R.id.arl_field_cards);
        cardsView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.arl_field_description).performClick();

        assertEquals(Arrays.asList("0:1=true"), events);
        assertEquals(Boolean.TRUE, cards.get("1").getValue().getValue());
        assertNull(cards.get("0").getValue().getValue());
    }

    private static RecyclerView show(ArlFieldsAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static ArlField field(RecyclerView list, int position) {
        return ((ArlFieldsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position)).getArlField();
    }

    /**
     * A check-list field as the app builds one: its value is the check cards by key.
     */
    private static class CheckListViewModel extends ArlFieldViewModel<LinkedHashMap<String, ArlCheckCardViewModel>> {
        private LinkedHashMap<String, ArlCheckCardViewModel> value;

        CheckListViewModel(LinkedHashMap<String, ArlCheckCardViewModel> value) {
            super("checks", null, ArlFieldType.arlCheckList, true, false, false, false, "Checks", "CL", null,
                    null, 1L, true, false, false, false, false, null, null);
            this.value = value;
        }

        @Override
        public int getLayoutId() {
            return R.layout.arl_field_control_check_list_item;
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_NULL;
        }

        @Override
        public LinkedHashMap<String, ArlCheckCardViewModel> getValue() {
            return value;
        }

        @Override
        public void setValue(LinkedHashMap<String, ArlCheckCardViewModel> value) {
            this.value = value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
