/*
 * Checks the field and card view models without views: string parsing per field type, the int
 * lookup of ArlFieldType, and Parcel round trips of a double field and an image card. The parcel
 * helper writes a model and rewinds it, and each round-trip test reads it back through the type's
 * CREATOR and compares it field by field. Robolectric supplies Parcel, Bitmap and the resources
 * the boolean field uses for its display values.
 */
package com.zaldalor.shipping.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.zaldalor.shipping.photologging.Photo;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlDetailedCardDetailsItemModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlImageCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlBooleanFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlDoubleFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlLongFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlTextFieldViewModel;
import com.zaldalor.shipping.ui.controls.models.ArlDetailedCardModel;
import com.zaldalor.shipping.ui.controls.models.ArlImageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FieldViewModelsTest {

    @Test
    public void setValueFromStringFollowsEachFieldType() {
        ArlLongFieldViewModel longField = new ArlLongFieldViewModel.Builder().value(1L).build();
        longField.setValueFromString("42");
        assertEquals(Long.valueOf(42), longField.getValue());
        // A decimal string is rejected for a long field, and the failed parse leaves the earlier
        // 42 in place.
        assertThrows(NumberFormatException.class, () -> longField.setValueFromString("1.5"));
        assertEquals(Long.valueOf(42), longField.getValue());

        ArlDoubleFieldViewModel doubleField = new ArlDoubleFieldViewModel.Builder().build();
        // Both comma and point work as the decimal separator, so "3,5" becomes 3.5.
        doubleField.setValueFromString("3,5");
        assertEquals(3.5, doubleField.getValue(), 0);
        doubleField.setValueFromString("2.25");
        assertEquals(2.25, doubleField.getValue(), 0);
        // Blank input clears the value to null instead of throwing.
        doubleField.setValueFromString(" ");
        assertNull(doubleField.getValue());
        // Text with more than one separator, such as "3,5,1", does not parse and throws.
        assertThrows(NumberFormatException.class, () -> Tools.commaToPointInDouble("3,5,1"));

        ArlBooleanFieldViewModel.Builder booleanBuilder = new ArlBooleanFieldViewModel.Builder();
        // The resources must be set before build, so that the field can offer its "Yes"/"No"
        // display values.
        booleanBuilder.setResources(RuntimeEnvironment.getApplication().getResources());
        ArlBooleanFieldViewModel booleanField = booleanBuilder.build();
        assertEquals(Arrays.asList("Yes", "No"), booleanField.getDefaultValues());
        // Upper-case "TRUE" still parses as true.
        booleanField.setValueFromString("TRUE");
        assertTrue(booleanField.getValue());
        // Only "true" counts: the display string "Yes" is false for the view model.
        booleanField.setValueFromString("Yes");
        assertEquals(Boolean.FALSE, booleanField.getValue());

        ArlTextFieldViewModel textField = new ArlTextFieldViewModel.Builder().build();
        textField.setValueFromString("B12");
        assertEquals("B12", textField.getValue());
    }

    @Test
    public void fieldTypeValueOfInt() {
        for (ArlFieldType type : ArlFieldType.values()) {
            // Each constant's int value maps back to that constant through the int overload of
            // valueOf.
            assertEquals(type, ArlFieldType.valueOf(type.getValue()));
        }
        // An int that no constant uses gives null, not an exception.
        assertNull(ArlFieldType.valueOf(5));
    }

    @Test
    public void fieldViewModelSurvivesParcel() {
        ArlDoubleFieldViewModel.Builder builder = new ArlDoubleFieldViewModel.Builder().value(7.5);
        // Every builder option gets a non-default value, so an option dropped by writeToParcel or
        // CREATOR shows up as a failed assertion.
        builder.key("draft").parentKeys(Collections.singletonList("draft")).fieldType(ArlFieldType.arlDoubleField)
                .isEnabled(true).isMandatory(true).label("Draft").code("C12")
                .defaultValues(new ArrayList<>(Arrays.asList("7,5", "8"))).setOrder(3L).isFullPlace(true)
                .commentParameters(new CommentParameters(true))
                .commentItems(new ArrayList<>(Collections.singletonList(new CommentItem("checked twice"))));

        ArlDoubleFieldViewModel copy = ArlDoubleFieldViewModel.CREATOR.createFromParcel(parcel(builder.build()));

        assertEquals("draft", copy.getKey());
        assertEquals(Collections.singletonList("draft"), copy.getParentKeys());
        assertEquals(ArlFieldType.arlDoubleField, copy.getFieldType());
        assertEquals(7.5, copy.getValue(), 0);
        assertEquals(Long.valueOf(3), copy.getOrder());
        assertEquals("Draft", copy.getLabel().toString());
        assertEquals("C12", copy.getCode());
        // Enabled, mandatory and full place were all set to true, and all three must come back
        // true.
        assertTrue(copy.getEnabled() && copy.getMandatory() && copy.getFullPlace());
        assertEquals(Arrays.asList("7,5", "8"), copy.getDefaultValues());
        assertTrue(copy.getCommentParameters().isEnabled());
        assertEquals("checked twice", copy.getCommentItems().get(0).getText());
    }

    @Test
    public void imageCardSurvivesParcelWithItsDetailedModel() {
        // The comment counter is 2, and the three trailing flags true, false, true come back below
        // as comments enabled, photo logging off and left border shown.
        ArlDetailedCardModel model = new ArlDetailedCardModel("log-1", "Tug fast", "2024-05-01 10:00", null,
                new ArlImageModel(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "#00FF00"),
                "Tug", "Titan",
                Arrays.asList(new ArlDetailedCardDetailsItemModel("Tug", "Titan"),
                        new ArlDetailedCardDetailsItemModel("Lines", "4")),
                2, Collections.singletonList(new Photo("p1", "/photos/p1.jpg")), true, false, true);
        // getBuilder with arlImageCard produces a card that the image-card CREATOR reads back, so
        // the type chooses that view model.
        ArlCardViewModel card = ArlCardViewModel.getBuilder(ArlFieldType.arlImageCard, model, null)
                .key("log-1").parentKeys(Collections.singletonList("children"))
                .fieldType(ArlFieldType.arlImageCard).setOrder(1L).build();

        ArlImageCardViewModel copy = ArlImageCardViewModel.CREATOR.createFromParcel(parcel(card));

        assertEquals("log-1", copy.getKey());
        assertEquals(ArlFieldType.arlImageCard, copy.getFieldType());
        ArlDetailedCardModel value = copy.getValue();
        assertEquals("Tug fast", value.getHeader().toString());
        assertEquals("Titan", value.getHeaderFieldValue().toString());
        assertEquals(2, value.getImageCardDetails().size());
        assertEquals("Lines", value.getImageCardDetails().get(1).getFieldName());
        assertEquals("4", value.getImageCardDetails().get(1).getFieldValue());
        assertEquals(2, value.getCommentCounter());
        assertEquals("/photos/p1.jpg", value.getPhotoList().get(0).getPath());
        // The 2 by 2 bitmap only has to come back non-null; its pixels are not compared.
        assertNotNull(value.getImage());
        assertTrue(value.isCommentsEnabled() && !value.isPhotoLoggingEnabled() && value.isBorderLeftDisplayed());
    }

    private static Parcel parcel(android.os.Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so without this rewind createFromParcel would
        // start reading past the data.
        parcel.setDataPosition(0);
        return parcel;
    }
}
