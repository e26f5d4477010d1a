/*
 * Abstract LinearLayout base for a card that holds one typed value and reports value changes, card
 * clicks and remove clicks to listeners. Construction builds the layout first, then, when XML
 * attributes are given, applies the value, the enabled flag and listeners named by method in the
 * layout. setValue skips equal values, redraws through refreshView and then notifies the
 * value-changed listener. Instance state is saved as a Bundle holding the superclass state, the
 * two flags and the subclass-written value, and is restored through the same setters.
 */
package com.zaldalor.shipping.ui.controls.arlCard;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration;
import com.zaldalor.shipping.ui.controls.interfaces.ArlCardListListner;
import com.zaldalor.shipping.ui.controls.internals.WidgetEventListener;

/**
 * Base class for all arl cards which are used in cards list<br>
 *
 * @param <T> Type of Value
 */
public abstract class ArlCard<T> extends LinearLayout {

    /**
     * Used when the layout does not set the enabled attribute.
     */
    private final static boolean ENABLED_DEFAULT = true;

    private ArlCardListListner listner;
    protected boolean isEnabled;
    protected boolean isRemoveEnabled;
    private OnValueChangedListener onValueChangedListener;
    /**
     * Current value, compared by equals in areValuesEqual; null is allowed and compares equal only
     * to null.
     */
    protected T value;
    protected FragmentManager fragmentManager;
    private OnCardClickListener onCardClickListener;
    private String key;
    private OnRemoveCardClickListener onRemoveCardClickListener;

    public ArlCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public ArlCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ArlCard(Context context) {
        super(context);
        initialize(context, null);
    }

    /**
     * Runs from the ArlCard constructors, before any subclass field initializers, so
     * initializeLayout and the attribute reads must not depend on subclass fields. The layout is
     * built before attributes are applied because applying them calls refreshView and
     * refreshEnabledView.
     */
    protected void initialize(Context context, AttributeSet attrs) {
        initializeLayout(context);
        setStateFromAttributes(context, attrs);
    }

    protected void setStateFromAttributes(Context context, AttributeSet attributeSet) {
        // Cards created in code skip this, so they start with a null value and no declared
        // listeners.
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ArlCard);
            initializeFromAttributes(typedArray);
        }
    }

    private void initializeFromAttributes(TypedArray typedArray) {
        // The value is applied before setEventListeners, so the attribute's initial value never
        // reaches a declared value-changed listener; the TypedArray is recycled last and must not
        // be used afterwards.
        this.setValue(getValueFromAttributes(typedArray));
        this.setEnabled(typedArray.getBoolean(R.styleable.ArlField_enabled, ENABLED_DEFAULT));
        setEventListeners(typedArray);
        typedArray.recycle();
    }
    private void setEventListeners(TypedArray typedArray) {
        // In the layout editor no declared listeners are created.
        if (isInEditMode())
            return;
        final String valueChangedMethod = typedArray.getString(R.styleable.ArlCard_onCardValueChanged);
        // Each attribute holds a method name that is handed to a WidgetEventListener wrapper; a
        // missing attribute leaves that listener unset, and remove clicks have no such attribute.
        if (valueChangedMethod != null) {
            this.onValueChangedListener = new DeclaredOnValueChangedListener(this, valueChangedMethod);
        }
        final String cardClickMethod = typedArray.getString(R.styleable.ArlCard_onCardClick);
        if (cardClickMethod != null) {
            this.onCardClickListener = new DeclaredOnCardClickListener(this, cardClickMethod);
        }
    }

    public abstract T getValueFromAttributes(TypedArray typedArray);

    public abstract T getValueFromBundle(Bundle bundle);

    @Nullable
    public T getValue() {
        return value;
    }

    public abstract ArlFieldType getCardType();

    public abstract ArlCommentConfiguration getArlCommentControl();

    /**
     * Ignored in the layout editor. An equal value, for example setting "A" when the value is
     * already "A", returns before refreshView and the listener, so binding the same value again
     * fires nothing; otherwise the field is set first, so refreshView and the listener both see
     * the new value.
     */
    public void setValue(@Nullable T val) {
        if (isInEditMode())
            return;
        if (areValuesEqual(val))
            return;
        final T previousValue = value;
        value = val;
        refreshView();
        invokeValueChangeListener(previousValue, value);
    }

    /**
     * Null-safe equality using the current value's equals; two nulls are equal.
     */
    protected boolean areValuesEqual(@Nullable T otherValue) {
        return (value == null && otherValue == null)
                || (value != null && value.equals(otherValue));
    }

    protected abstract void onAreaClick();


    protected abstract void refreshView();


    public abstract void initializeLayout(Context context);

    public abstract boolean isValueEmpty();

    public boolean getEnabled() {
        return isEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Keeps the View enabled state and the isEnabled field in step, then lets subclasses
        // redraw through refreshEnabledView, which does nothing by default.
        super.setEnabled(enabled);
        isEnabled = enabled;
        refreshEnabledView();
    }

    public boolean getRemoveEnabled() {
        return isRemoveEnabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        // Only stores the flag; unlike setEnabled it triggers no redraw.
        isRemoveEnabled = enabled;
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
    protected void refreshEnabledView() {
    }

    private View getEmptyBackGroundView(){
        return this.findViewById(R.id.background_empty_item);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        // The state is a Bundle: the superclass state nested under its own key, the two flags, and
        // whatever saveValueIntoBundle writes for the value, which getValueFromBundle must read
        // back.
        final Bundle bundle = new Bundle();
        bundle.putParcelable(VARIABLES.instanceStateName, super.onSaveInstanceState());
        bundle.putBoolean(VARIABLES.isEnabledName, isEnabled);
        bundle.putBoolean(VARIABLES.isRemoveEnabledName, isRemoveEnabled);
        saveValueIntoBundle(bundle);
        return bundle;
    }

    public abstract void saveValueIntoBundle(Bundle bundle);

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Restores through setValue and setEnabled, so a restored value that differs from the
        // current one fires the value-changed listener; the nested superclass state is unwrapped
        // before reaching the superclass, while a non-Bundle state passes through as it is.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.setValue(getValueFromBundle(bundle));
            this.setEnabled(bundle.getBoolean(VARIABLES.isEnabledName));
            this.setRemoveEnabled(bundle.getBoolean(VARIABLES.isRemoveEnabledName));
            state = bundle.getParcelable(VARIABLES.instanceStateName);
        }
        super.onRestoreInstanceState(state);
    }


    /**
     * The event's view is this card; with no listener the change is silent.
     */
    protected void invokeValueChangeListener(@Nullable T previousValue, @Nullable T newValue) {
        if (onValueChangedListener == null)
            return;

        final OnValueChangedListener.EventArgs<T> eventArgs =
                OnValueChangedListener.EventArgs.create(this, previousValue, newValue);

        onValueChangedListener.onValueChanged(eventArgs);
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    /**
     * The event carries the given value as its card, together with this card's type.
     */
    protected void invokeCardClickListener(@Nullable T value) {
        if (onCardClickListener == null)
            return;
        final OnCardClickListener.EventArgs<T> eventArgs =
                OnCardClickListener.EventArgs.create(this, value, getCardType());

        onCardClickListener.onCardClick(eventArgs);
    }
    protected void invokeRemoveCardClickListener(@Nullable T value) {
        if (onRemoveCardClickListener == null)
            return;
        final OnRemoveCardClickListener.EventArgs<T> eventArgs =
                OnRemoveCardClickListener.EventArgs.create(this, value);
        onRemoveCardClickListener.onRemoveCardClick(eventArgs);
    }
    public void setOnCardClickListener(OnCardClickListener onCardClickListener) {
        this.onCardClickListener = onCardClickListener;
    }

    public void setOnRemoveCardClickListener(OnRemoveCardClickListener onRemoveCardClickListener) {
        this.onRemoveCardClickListener = onRemoveCardClickListener;
    }

    /**
     * EventArgs hold the card view with the previous and current values and are fixed at creation.
     */
    public interface OnValueChangedListener {
        void onValueChanged(EventArgs<?> eventArgs);

        class EventArgs<T> {
            private final View view;
            private final T previous;
            private final T current;

            EventArgs(View view, T previous, T current) {
                this.view = view;
                this.previous = previous;
                this.current = current;
            }

            static <T> EventArgs<T> create(View view, T previous, T current) {
                return new EventArgs<>(view, previous, current);
            }

            public View getView() {
                return view;
            }

            public T getPrevious() {
                return previous;
            }

            public T getCurrent() {
                return current;
            }
        }
    }

    /**
     * EventArgs carry the card view, the value passed as card, and the card type.
     */
    public interface OnCardClickListener {
        void onCardClick(EventArgs<?> eventArgs);

        class EventArgs<T> {
            private final View view;
            private final T card;
            private final ArlFieldType type;

            EventArgs(View view, T card, ArlFieldType type) {
                this.view = view;
                this.card = card;
                this.type = type;
            }

            static <T> EventArgs<T> create(View view, T card, ArlFieldType type) {
                return new EventArgs<>(view, card, type);
            }

            public View getView() {
                return view;
            }

            public T getCard() {
                return card;
            }

            public ArlFieldType getType() {
                return type;
            }
        }
    }

    public interface OnRemoveCardClickListener {
        void onRemoveCardClick(EventArgs<?> eventArgs);

        class EventArgs<T> {
            private final View view;
            private final T card;

            EventArgs(View view, T card) {
                this.view = view;
                this.card = card;
            }

            static <T> EventArgs<T> create(View view, T card) {
                return new EventArgs<>(view, card);
            }

            public View getView() {
                return view;
            }

            public T getCard() {
                return card;
            }
        }
    }

    /**
     * Listener built from a layout attribute; each event is passed unchanged to invoke.
     */
    private class DeclaredOnValueChangedListener extends WidgetEventListener<OnValueChangedListener.EventArgs> implements OnValueChangedListener {
        DeclaredOnValueChangedListener(final View source, final String method) {
            super(source, method, OnValueChangedListener.EventArgs.class);
        }

        @Override
        public void onValueChanged(EventArgs eventArgs) {
            invoke(eventArgs);
        }
    }

    private class DeclaredOnCardClickListener extends WidgetEventListener<OnCardClickListener.EventArgs> implements OnCardClickListener {
        DeclaredOnCardClickListener(final View source, final String method) {
            super(source, method, OnCardClickListener.EventArgs.class);
        }

        @Override
        public void onCardClick(EventArgs eventArgs) {
            invoke(eventArgs);
        }
    }

    private class DeclaredOnRemoveCardClickListener extends WidgetEventListener<OnRemoveCardClickListener.EventArgs> implements OnRemoveCardClickListener {
        DeclaredOnRemoveCardClickListener(final View source, final String method) {
            super(source, method, OnRemoveCardClickListener.EventArgs.class);
        }

        @Override
        public void onRemoveCardClick(EventArgs eventArgs) {
            invoke(eventArgs);
        }
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both must use the same
     * names for a saved state to come back.
     */
    private static final class VARIABLES {
        private static final String instanceStateName = "instanceState";
        private static final String isEnabledName = "isEnabled";
        private static final String isRemoveEnabledName = "isRemoveEnabled";
    }
}
