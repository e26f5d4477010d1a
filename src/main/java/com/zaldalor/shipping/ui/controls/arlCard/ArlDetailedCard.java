/*
 * Shows a removable card with a header, a description, an optional left border and comment and
 * photo counters, plus a details section that can expand. The section's rows come from
 * ArlItemCardDetailsAdapter. refreshView rebuilds every view from the current model on each call.
 * It collapses the details list, shows or hides the details section based on the header title, and
 * chooses whether the expander appears from how many detail rows there are. It attaches click
 * listeners only when the card is enabled. Taps on the text, header or background report a card
 * click, and the remove button reports a remove click. The value persists through a Bundle under a
 * fixed key and never comes from XML attributes.
 */
package com.zaldalor.shipping.ui.controls.arlCard;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.photologging.ArlPhotoLoggingControl;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.adapters.ArlItemCardDetailsAdapter;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlDetailedCardDetailsItemModel;
import com.zaldalor.shipping.ui.controls.models.ArlDetailedCardModel;

import java.util.List;

public class ArlDetailedCard extends ArlCard<ArlDetailedCardModel> {
    public ArlDetailedCard(Context context) {
        super(context);
        initialize(context, null);
    }

    public ArlDetailedCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ArlDetailedCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs) {
        super.initialize(context, attrs);
    }

    @Override
    public void saveValueIntoBundle(Bundle savedInstanceState) {
        // A null value writes nothing, so getValueFromBundle returns null for that Bundle.
        if (isValueEmpty()) {
            return;
        }

        savedInstanceState.putParcelable(VARIABLES.valueName, value);
    }

    @Override
    public ArlDetailedCardModel getValueFromBundle(Bundle savedInstanceState) {
        return savedInstanceState.getParcelable(VARIABLES.valueName);
    }

    @Override
    public ArlDetailedCardModel getValueFromAttributes(TypedArray a) {
        return null;
    }

    @Override
    public void initializeLayout(Context context) {
        inflate(context, R.layout.arl_card_detailed_area, this);
    }

    @Override
    public ArlFieldType getCardType() {
        return ArlFieldType.arlImageCard;
    }

    public boolean isValueEmpty() {
        return value == null;
    }

    /**
     * Nothing happens while value is null; otherwise every view is reset from the model, so
     * calling this again after setValue fully redraws the card.
     */
    public void refreshView() {
        if (value != null) {
            TextView headerView = getHeaderView();
            TextView textView = getTextView();
            ImageView removeImageView = getRemoveButtonView();
            View layoutView = getLayoutView();
            View borderView = getBorderLeftView();
            ArlCommentConfiguration commentView = getArlCommentControl();
            ArlPhotoLoggingControl photoLoggingView = getArlPhotoLoggingControl();
            TextView imageCardDetailsHeaderFieldName = getImageCardDetailsHeaderFieldName();
            TextView imageCardDetailsHeaderFieldValue = getImageCardDetailsHeaderFieldValue();
            ImageView imageCardDetailsHeaderExpanderIcon = getImageCardDetailsExpanderIcon();
            View imageCardDetailsHeader = getImageCardDetailsHeader();
            RecyclerView imageCardDetailsRecycler = getImageCardDetailsRecycler();
            LinearLayout imageCardDetailsGeneralLayout = getImageCardDetailsGeneralLayout();

            CharSequence headerTitle = value.getHeaderFieldName();
            CharSequence headerValue = value.getHeaderFieldValue();
            // The details list must be non-null, since its size() is read unconditionally below.
            List<ArlDetailedCardDetailsItemModel> imageCardDetails = value.getImageCardDetails();

            // The same LayoutParams object is edited and passed back through setLayoutParams so
            // the height change triggers a new layout.
            ViewGroup.LayoutParams layoutParams = imageCardDetailsGeneralLayout.getLayoutParams();
            // Pixels per dp, used below to turn the fixed 80dp height into pixels.
            final float scale = this.getContext().getResources().getDisplayMetrics().density;

            // A fresh adapter is built on every refresh; it receives the header title along with
            // the detail rows.
            imageCardDetailsRecycler.setAdapter(
                    new ArlItemCardDetailsAdapter(imageCardDetailsRecycler.getContext(), imageCardDetails, headerTitle));
            // Each refresh starts collapsed with the open icon, matching the first branch of the
            // header toggle below.
            imageCardDetailsRecycler.setVisibility(View.GONE);
            imageCardDetailsHeaderExpanderIcon.setImageResource(R.drawable.ic_group_open);

            imageCardDetailsHeaderFieldName.setText(headerTitle);
            imageCardDetailsHeaderFieldValue.setText(headerValue);

            //Setup ArlCommentControl
            commentView.setFullImage(value.getCommentCounter());
            // The comment control shows the counter only, because removing its image listener
            // makes taps on it do nothing in this card.
            commentView.setEnabled(value.isCommentsEnabled());
            commentView.findViewById(R.id.arl_comment_image_view).setOnClickListener(null);

            //Setup ArlPhotoLogging
            photoLoggingView.findViewById(R.id.arl_gallery_image_view).setVisibility(View.GONE);
            // The gallery icon is hidden and the camera listener cleared, so the photo control
            // only displays the photos.
            photoLoggingView.setPhotos(value.getPhotoList());
            photoLoggingView.setEnabled(value.isPhotoLoggingEnabled());
            photoLoggingView.findViewById(R.id.arl_camera_image_view).setOnClickListener(null);

            // With no header title the whole details section is hidden and the card is fixed at
            // 80dp; the +0.5f rounds to the nearest pixel, e.g. 80 * 2.625 + 0.5 = 210.5, which
            // becomes 210. With a title the section shows and the card wraps its content.
            if (headerTitle == null || headerTitle.toString().isEmpty()) {
                imageCardDetailsHeader.setVisibility(View.GONE);
                imageCardDetailsHeaderExpanderIcon.setVisibility(View.GONE);
                imageCardDetailsRecycler.setVisibility(View.GONE);

                layoutParams.height = (int) (80 * scale + 0.5f);
                imageCardDetailsGeneralLayout.setLayoutParams(layoutParams);
            } else {
                imageCardDetailsHeader.setVisibility(View.VISIBLE);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageCardDetailsGeneralLayout.setLayoutParams(layoutParams);
                imageCardDetailsHeaderFieldName.setText(headerTitle);
                imageCardDetailsHeaderFieldValue.setText(headerValue);
            }

            // Because && binds tighter than ||, the expander shows when the title is non-empty and
            // there are two or more rows, or when the single row has a non-empty field name that
            // differs from the title. For example, with title "Weight", a lone row named "Weight"
            // hides it but a lone row named "Size" shows it.
            if ((headerTitle != null && !headerTitle.toString().isEmpty()) && imageCardDetails.size() > 1
                    || (imageCardDetails.size() == 1) && (headerTitle != null && !headerTitle.toString().isEmpty() && !headerTitle.equals(imageCardDetails.get(0).getFieldName()) && !imageCardDetails.get(0).getFieldName().isEmpty())) {
                imageCardDetailsHeaderExpanderIcon.setVisibility(View.VISIBLE);
            } else {
                imageCardDetailsHeaderExpanderIcon.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the icon's space in the header row; the header also stops
                // reacting to taps.
                imageCardDetailsHeader.setClickable(false);
            }

            // The left border follows the model flag alone and takes no space when hidden.
            int visibilityBorderView = value.isBorderLeftDisplayed() ? View.VISIBLE : View.GONE;
            borderView.setVisibility(visibilityBorderView);

            if (value.getDescription() == null) {
                textView.setVisibility(View.GONE);
            }
            // A null header hides the header line; any non-null header, even an empty one, shows
            // it.
            if (value.getHeader() == null) {
                headerView.setVisibility(View.GONE);
            } else {
                headerView.setVisibility(View.VISIBLE);
            }

            removeImageView.setVisibility(View.VISIBLE);
            // The remove button is always made visible first, and its enabled state follows the
            // card's enabled state.
            removeImageView.setEnabled(isEnabled);
            textView.setText(value.getDescription());
            headerView.setText(value.getHeader());

            // Only an enabled card reacts to taps on its text, header, background, details header
            // and remove button.
            if (isEnabled) {
                textView.setOnClickListener(view -> {
                    onAreaClick();
                });
                headerView.setOnClickListener(view -> {
                    onAreaClick();
                });
                layoutView.setOnClickListener(view -> {
                    onAreaClick();
                });

                // Attaching a listener makes the header clickable again even after
                // setClickable(false), so the visibility check on the expander is what keeps a
                // header without an expander from toggling.
                imageCardDetailsHeader.setOnClickListener(view -> {
                    if (imageCardDetailsHeaderExpanderIcon.getVisibility() == View.VISIBLE) {
                        if (imageCardDetailsRecycler.getVisibility() == View.GONE) {
                            imageCardDetailsRecycler.setVisibility(View.VISIBLE);
                            imageCardDetailsHeaderExpanderIcon.setImageResource(R.drawable.ic_group_close);
                        } else {
                            imageCardDetailsRecycler.setVisibility(View.GONE);
                            imageCardDetailsHeaderExpanderIcon.setImageResource(R.drawable.ic_group_open);
                        }
                    }
                });

                removeImageView.setOnClickListener(view -> {
                    onRemoveButtonClick();
                });
            } else {
                // A disabled card drops the area and remove listeners so those taps do nothing.
                textView.setOnClickListener(null);
                headerView.setOnClickListener(null);
                layoutView.setOnClickListener(null);
                removeImageView.setOnClickListener(null);
            }

            // Runs after the listener setup, so turning remove off hides the button and drops its
            // listener even on an enabled card.
            if (!isRemoveEnabled) {
                removeImageView.setVisibility(GONE);
                removeImageView.setOnClickListener(null);
            }

            // The final visibility decision for the description, made after all listener wiring.
            textView.setVisibility(value.getDescription() != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This layout's comment control has a different view id from the one the other cards use, so
     * the lookup is overridden.
     */
    @Override
    public ArlCommentConfiguration getArlCommentControl() {
        return findViewById(R.id.add_comment_label);
    }

    protected void onAreaClick() {
        // Reports the current model, not a copy, to the card click listener.
        invokeCardClickListener(getValue());
    }

    protected void onRemoveButtonClick() {
        // Passes the current model to the remove listener; the card itself does not remove
        // anything.
        invokeRemoveCardClickListener(getValue());
    }

    private View getLayoutView() {
        return findViewById(R.id.background_item);
    }

    private TextView getHeaderView() {
        return (TextView) findViewById(R.id.item_header);
    }

    private TextView getTextView() {
        return (TextView) findViewById(R.id.item_description);
    }

    private View getBorderLeftView() {
        return findViewById(R.id.border_left);
    }

    private ImageView getRemoveButtonView() {
        return (ImageView) findViewById(R.id.remove_button);
    }

    private TextView getImageCardDetailsHeaderFieldName() {
        return (TextView) findViewById(R.id.card_details_field_name);
    }

    private TextView getImageCardDetailsHeaderFieldValue() {
        return (TextView) findViewById(R.id.card_details_field_value);
    }

    private ImageView getImageCardDetailsExpanderIcon() {
        return (ImageView) findViewById(R.id.card_details_expander_icon);
    }

    private View getImageCardDetailsHeader() {
        return findViewById(R.id.card_details_header_layout);
    }

    private RecyclerView getImageCardDetailsRecycler() {
        return (RecyclerView) findViewById(R.id.card_details_recyclerView);
    }

    /**
     * The outer card layout whose height refreshView switches between a fixed 80dp and
     * wrap-content.
     */
    private LinearLayout getImageCardDetailsGeneralLayout() {
        return (LinearLayout) findViewById(R.id.arl_card);
    }

    private ArlPhotoLoggingControl getArlPhotoLoggingControl() {
        return (ArlPhotoLoggingControl) findViewById(R.id.photo_control_confirm_group);
    }

    /**
     * Bundle key shared by saveValueIntoBundle and getValueFromBundle.
     */
    private static final class VARIABLES {
        private final static String valueName = "arlImageCard_value";
    }
}
