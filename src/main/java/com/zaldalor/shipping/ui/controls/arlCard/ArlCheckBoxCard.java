/*
 * Shows a card with a description next to a three-state check box (true, false or null) and a
 * coloured left border that follows that state. The card's value round-trips through a Bundle
 * under one fixed key. The card cannot take its value from XML attributes. refreshView copies the
 * model into the views and attaches the click listeners. Each tap then runs onAreaClick, which
 * reads the check box state, recolours the border, replaces the value with a model carrying the
 * new state, and fires the card click listener.
 */
package com.zaldalor.shipping.ui.controls.arlCard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration;
import com.zaldalor.shipping.ui.controls.arlField.ArlCheckList.ArlCheckBoxThreeStates;
import com.zaldalor.shipping.ui.controls.models.ArlCheckCardModel;

public class ArlCheckBoxCard extends ArlCard<ArlCheckCardModel> {
    /**
     * Each constructor runs initialize itself after the superclass constructor returns.
     */
    public ArlCheckBoxCard(Context context) {
        super(context);
        initialize(context, null);
    }

    public ArlCheckBoxCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ArlCheckBoxCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs) {
        super.initialize(context, attrs);
    }

    @Override
    public void saveValueIntoBundle(Bundle savedInstanceState) {
        // With a null value nothing is written, so a later getValueFromBundle on that Bundle
        // returns null because getParcelable yields null for a missing key.
        if (isValueEmpty()) {
            return;
        }

        savedInstanceState.putParcelable(VARIABLES.valueName, value);
    }

    @Override
    public ArlCheckCardModel getValueFromBundle(Bundle savedInstanceState) {
        return savedInstanceState.getParcelable(VARIABLES.valueName);
    }

    @Override
    public ArlCheckCardModel getValueFromAttributes(TypedArray a) {
        // The value can only arrive through setValue or a restored Bundle.
        return null;
    }

    @Override
    public void initializeLayout(Context context) {
        inflate(context, R.layout.arl_card_check_box, this);
    }

    @Override
    public ArlFieldType getCardType() {
        return ArlFieldType.arlCheckBoxCard;
    }

    @Override
    protected boolean areValuesEqual(ArlCheckCardModel newValue) {
        // Only the check state is compared, so key and description are ignored: (key A, true, "x")
        // and (key B, true, "y") count as equal, and so do two models whose states are both null.
        if (value == null && newValue == null) {
            return true;

        } else if (value != null && newValue != null) {
            if (value.getValue() == null && newValue.getValue() == null) {
                return true;
            } else if (value.getValue() != null && newValue.getValue() != null && value.getValue().equals(newValue.getValue())) {
                return true;
            }
        }

        return false;
    }

    public boolean isValueEmpty() {
        return value == null;
    }

    public void refreshView() {
        // While value is null the views keep whatever they showed before and no listeners are
        // attached.
        if (value != null) {
            getTextView().setText(value.getDescription());
            // Taps on the text or the background advance the check box before syncing, whereas the
            // check box's own listener goes straight to onAreaClick and reads whatever state the
            // box already holds.
            getTextView().setOnClickListener(view -> {
                onClickNextState();
            });
            getLayoutView().setOnClickListener(view -> {
                onClickNextState();
            });
            getCheckBoxView().setOnClickListener(view -> {
                onAreaClick();
            });
            getCheckBoxView().setState(value.getValue());
            getBorderLeftView().setBackgroundColor(GetLeftBorderColor(value.getValue()));
            getArlCommentControl().refreshCommentImage();
        }
    }

    protected void onClickNextState(){
        getCheckBoxView().nextState();
        onAreaClick();
    }

    protected void onAreaClick() {
        Boolean state = getCheckBoxView().getState();
        getBorderLeftView().setBackgroundColor(GetLeftBorderColor(state));
        // The key and description are carried over from the current value, so value must be
        // non-null here, as it was when refreshView attached the listeners.
        setValue(new ArlCheckCardModel(value.getKey(), state, value.getDescription()));
        invokeCardClickListener(getValue());
    }

    private View getLayoutView()
    {
        return findViewById(R.id.background_item);
    }
    private ArlCheckBoxThreeStates getCheckBoxView(){
        return findViewById(R.id.arl_field_check_box);
    }

    public ArlCommentConfiguration getArlCommentControl() {
        return findViewById(R.id.comment_control);
    }

    private TextView getTextView()
    {
        return (TextView)findViewById(R.id.arl_field_description);
    }

    private View getBorderLeftView(){
        return findViewById(R.id.border_left);
    }

    /**
     * Maps null to grey, true to green and false to red, both here and whenever a click changes
     * the state.
     */
    private int GetLeftBorderColor(Boolean booleanValue) {
        if(booleanValue == null){
            return Color.argb(255, 154, 154, 154);
        }

        return booleanValue
                ? Color.argb(255, 0, 144, 0)
                : Color.argb(255, 187, 0, 0);
    }
    /**
     * Bundle key used by both saveValueIntoBundle and getValueFromBundle.
     */
    private static final class VARIABLES {
        private final static String valueName = "arlCheckCard_value";
    }
}
