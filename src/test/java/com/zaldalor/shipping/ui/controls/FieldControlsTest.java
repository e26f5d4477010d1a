package com.zaldalor.shipping.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.adapters.ArlFieldsAdapter;
import com.zaldalor.shipping.ui.controls.arlCard.ArlCheckBoxCard;
import com.zaldalor.shipping.ui.controls.arlField.ArlField;
import com.zaldalor.shipping.ui.controls.arlField.ArlCheckList.ArlCheckBoxThreeStates;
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
}
