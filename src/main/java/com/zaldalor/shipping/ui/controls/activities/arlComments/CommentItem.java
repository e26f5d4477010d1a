package com.zaldalor.shipping.ui.controls.activities.arlComments;

import com.zaldalor.shipping.ui.controls.arlViewModels.ArlItemViewModel;

import java.io.Serializable;
import java.util.List;

/**
 * A comment typed on the comments screen, saved with the log under the commented field's code
 * (and the card's key for a check card).
 */
public class CommentItem implements Serializable {

    private String text;
    private long created;
    /**
     * Null until set; the constructor sets only text and created.
     */
    private String fieldCode;
    /**
     * Null for comments that are not on a check card.
     */
    private String cardKey;
    /**
     * The commented items; only kept in memory (not serialised, not stored).
     */
    private transient List<ArlItemViewModel> fields;

    public CommentItem(String text) {
        this.text = text;
        // Creation time in epoch milliseconds, taken when the comment is typed.
        this.created = System.currentTimeMillis();
    }

    public String getText() {
        return text;
    }

    public long getCreated() {
        return created;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }

    public String getCardKey() {
        return cardKey;
    }

    public void setCardKey(String cardKey) {
        this.cardKey = cardKey;
    }

    /**
     * Null after deserialisation, since the field is transient.
     */
    public List<ArlItemViewModel> getFields() {
        return fields;
    }

    public void setFields(List<ArlItemViewModel> fields) {
        this.fields = fields;
    }
}
