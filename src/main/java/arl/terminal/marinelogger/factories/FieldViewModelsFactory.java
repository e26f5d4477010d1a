/*
 * Turns a milestone's configuration fields into the view models of the logging screen, and turns
 * edited values back into additional fields of the log. getFieldViewModels picks a builder for
 * each value type, then fills each model with the log's stored value through setValue and with its
 * comments through getComments. Check lists get one check card per item from getCheckCards.
 * toAdditionalField works the other way, parsing numbers, booleans, dates and check lists from
 * typed objects or from text, and returns null for values that isEmptyValue calls empty. A check
 * list is stored as one string, written by encodeCheckList and read by parseCheckList.
 */
package arl.terminal.marinelogger.factories;

import android.content.res.Resources;

import arl.terminal.marinelogger.common.enums.ValueType;
import arl.terminal.marinelogger.common.viewModels.CheckListFieldViewModel;
import arl.terminal.marinelogger.common.viewModels.ChildMilestoneLogsFiledViewModel;
import arl.terminal.marinelogger.domain.entities.ConfigurationField;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.MilestoneLogAdditionalField;
import arl.terminal.marinelogger.domain.entities.Setting;

import com.zaldalor.shipping.general.tools.BooleanToViewStringFormatter;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.Tools;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCheckCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlBooleanFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlDoubleFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlLongFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlTextFieldViewModel;
import com.zaldalor.shipping.ui.controls.models.ArlCheckCardModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Builds the view models of the logging screen from the configuration fields and converts between
 * their values and the log's additional fields.
 */
public class FieldViewModelsFactory {

    /**
     * The same pattern is used to show and to parse values, so a shown value parses back to the
     * same minute. Seconds are dropped when a value is shown, so 14:05:37 shows as 14:05.
     */
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
    // A check list is stored as "description_=_YES;description_=_NO" (undecided items left out).
    private static final String CHECK_LIST_PAIR = "_=_";
    /**
     * Separates items in the stored string, and parseCheckList splits on it.
     */
    private static final String CHECK_LIST_SEPARATOR = ";";
    /**
     * Written by encodeCheckList. parseCheckList treats only an exact, trimmed YES as true and any
     * other text as false, while toBoolean accepts both words in any letter case.
     */
    private static final String YES = "YES";
    private static final String NO = "NO";

    /**
     * Image cards (child logs) show the comment count of their model and take no comments here, so
     * only check cards get comment parameters.
     */
    public static ArlCardViewModel getCardViewModel(String key, List<String> parentKeys, ArlFieldType fieldType,
                                                    Object value, List<CommentItem> commentItems,
                                                    Setting settings, Resources resources) {
        // Null settings count as comments not allowed, and every card type other than a check card
        // gets null parameters.
        CommentParameters commentParameters = fieldType == ArlFieldType.arlCheckBoxCard
                ? new CommentParameters(settings != null && settings.getAllowMilestonesComments()) : null;
        return ArlCardViewModel.getBuilder(fieldType, value, resources)
                .key(key)
                .parentKeys(parentKeys)
                .fieldType(fieldType)
                .commentParameters(commentParameters)
                .commentItems(commentItems)
                .setResources(resources)
                .build();
    }

    /**
     * One view model per configuration field, keyed by field code, showing the log's values, its
     * comments and, for child lists, the children made for that field's milestone.
     */
    public static LinkedHashMap<String, ArlFieldViewModel> getFieldViewModels(
            List<ConfigurationField> configurationFields, MilestoneLog log, List<MilestoneLog> children,
            Setting settings, Resources resources) {
        // The LinkedHashMap keeps the order of the configuration fields. If two fields share a
        // code, the later one replaces the earlier model but keeps the earlier position.
        LinkedHashMap<String, ArlFieldViewModel> viewModels = new LinkedHashMap<>();
        // Computed once and used as the comment switch for every field.
        boolean allowComments = settings != null && settings.getAllowMilestonesComments();

        for (ConfigurationField configurationField : configurationFields) {
            String code = configurationField.getFieldCode();
            ArlFieldViewModel.Builder builder;
            boolean isFullPlace = false;
            // A fresh instance for each field, so the child list case can set its own parameters
            // to null without affecting other fields.
            CommentParameters commentParameters = new CommentParameters(allowComments);

            switch (configurationField.getValueType()) {
                case LONG:
                    builder = new ArlLongFieldViewModel.Builder().fieldType(ArlFieldType.arlLongField);
                    break;
                case DOUBLE:
                    builder = new ArlDoubleFieldViewModel.Builder().fieldType(ArlFieldType.arlDoubleField);
                    break;
                case BOOLEAN:
                    builder = new ArlBooleanFieldViewModel.Builder().fieldType(ArlFieldType.arlBooleanField);
                    break;
                case SLOT:
                    builder = new ArlTextFieldViewModel.Builder().fieldType(ArlFieldType.arlSlotField);
                    break;
                case CHILD_MILESTONE_LIST:
                    // Keeps only the children whose milestone id equals the field's child
                    // milestone id, in the order of the children list, keyed by log id. For
                    // children A(m1), B(m2) and C(m1), a field for m1 gets {A, C}. Children with a
                    // null milestone id are skipped, and children must not be null when such a
                    // field exists.
                    LinkedHashMap<String, MilestoneLog> childLogs = new LinkedHashMap<>();
                    for (MilestoneLog child : children) {
                        if (child.getMilestoneId() != null && child.getMilestoneId().equals(configurationField.getChildMilestoneId()))
                            childLogs.put(child.getId(), child);
                    }
                    builder = new ChildMilestoneLogsFiledViewModel.Builder()
                            .value(childLogs)
                            .childMilestoneId(configurationField.getChildMilestoneId())
                            .fieldType(ArlFieldType.arlChildList);
                    // Only child lists and check lists set isFullPlace; every other type leaves it
                    // false.
                    isFullPlace = true;
                    // The children carry their own comments.
                    commentParameters = null;
                    break;
                case CHECK_LIST:
                    // The cards get their states from the log's stored string before the model is
                    // built, which is why setValue is skipped for this type below.
                    builder = new CheckListFieldViewModel.Builder()
                            .value(getCheckCards(configurationField, log, settings, resources))
                            .fieldType(ArlFieldType.arlCheckList);
                    isFullPlace = true;
                    break;
                default:
                    // TEXT, and DATETIME typed as "yyyy-MM-dd HH:mm".
                    builder = new ArlTextFieldViewModel.Builder().fieldType(ArlFieldType.arlTextField);
                    break;
            }

            // defaultValues is given a new list, or an empty one when the configuration has none,
            // so the model does not hold the configuration's own list. getComments is called with
            // a null card key, so comments made on check cards stay off the field itself.
            ArlFieldViewModel viewModel = builder
                    .key(code)
                    // A field's parent keys lead to itself (see ArlFieldsAdapter.searchViewModelByParentKeys).
                    .parentKeys(Collections.singletonList(code))
                    .isEnabled(true)
                    .isMandatory(configurationField.getIsMandatory())
                    .isSelectOnly(configurationField.getIsSelectOnly())
                    .label(configurationField.getFieldName())
                    .code(code)
                    .defaultValues(configurationField.getDefaultValues() == null
                            ? new ArrayList<>() : new ArrayList<>(configurationField.getDefaultValues()))
                    .setOrder(configurationField.getOrder())
                    .isFullPlace(isFullPlace)
                    .commentParameters(commentParameters)
                    .commentItems(getComments(log, code, null))
                    .setResources(resources)
                    .build();

            // The value of a child list is its map of children, and a check list already has its
            // card states. Every other type gets the stored value, or null when the log has no
            // field with this code.
            if (configurationField.getValueType() != ValueType.CHILD_MILESTONE_LIST
                    && configurationField.getValueType() != ValueType.CHECK_LIST)
                setValue(viewModel, configurationField, getAdditionalField(log, code), resources);

            viewModels.put(code, viewModel);
        }
        return viewModels;
    }

    /**
     * Shows the stored (or planned) value in the view model; for a check list the cards' states
     * are set.
     */
    public static void setValue(ArlFieldViewModel viewModel, ConfigurationField configurationField,
                                MilestoneLogAdditionalField field, Resources resources) {
        // Each card gets a new model that keeps its key and description and takes its state from
        // the parsed map by description. A card whose description is missing from the map gets
        // null, meaning undecided. For "Lights_=_YES", the "Lights" card becomes true and every
        // other card becomes null. The view model must be a CheckListFieldViewModel.
        if (configurationField.getValueType() == ValueType.CHECK_LIST) {
            Map<String, Boolean> states = parseCheckList(field == null ? null : field.getFieldStringValue());
            for (ArlCheckCardViewModel card : ((CheckListFieldViewModel) viewModel).getValue().values()) {
                ArlCheckCardModel model = card.getValue();
                card.setValue(new ArlCheckCardModel(model.getKey(),
                        states.get(model.getDescription().toString()), model.getDescription()));
            }
            return;
        }
        // For every type except check list, a missing field clears the shown value.
        if (field == null) {
            viewModel.setValue(null);
            return;
        }
        switch (configurationField.getValueType()) {
            case LONG:
                viewModel.setValue(field.getFieldLongValue());
                break;
            case DOUBLE:
                viewModel.setValue(field.getFieldDoubleValue());
                break;
            case BOOLEAN:
                viewModel.setValue(field.getFieldBooleanValue());
                break;
            case DATETIME:
                // A stored date is shown in DATE_TIME_FORMAT. Otherwise the text kept by
                // toAdditionalField, when it could not be parsed, is shown as typed.
                viewModel.setValue(field.getFieldDateTimeValue() != null
                        ? field.getFieldDateTimeValue().toString(DATE_TIME_FORMAT) : field.getFieldStringValue());
                break;
            default:
                viewModel.setValue(field.getFieldStringValue());
                break;
        }
    }

    /**
     * The additional field holding the value, or null when the value is empty. Text is accepted
     * for every type (e.g. a planned value): numbers with comma or point, booleans as
     * YES/NO, true/false or the shown yes/no strings.
     */
    public static MilestoneLogAdditionalField toAdditionalField(ConfigurationField configurationField,
                                                                Object value, Resources resources) {
        // An empty value yields no field at all, so nothing is stored for it.
        if (isEmptyValue(value))
            return null;
        ValueType type = configurationField.getValueType();
        MilestoneLogAdditionalField field = new MilestoneLogAdditionalField(configurationField.getFieldCode(), type);
        // The trimmed text is used only for parsing; the default case stores the untrimmed
        // value.toString().
        String text = value.toString().trim();

        switch (type) {
            case LONG:
                // A Number is narrowed with longValue, so 12.9 becomes 12. Text goes to
                // Long.valueOf, which throws NumberFormatException for "12.5", and that exception
                // is not caught here.
                field.setFieldLongValue(value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text));
                break;
            case DOUBLE:
                field.setFieldDoubleValue(value instanceof Number ? ((Number) value).doubleValue()
                        : Tools.commaToPointInDouble(text));
                break;
            case BOOLEAN:
                // A Boolean is stored as it is, and any other value is read from its text by
                // toBoolean.
                field.setFieldBooleanValue(value instanceof Boolean ? (Boolean) value : toBoolean(text, resources));
                break;
            case DATETIME:
                if (value instanceof DateTime) {
                    field.setFieldDateTimeValue((DateTime) value);
                } else {
                    try {
                        field.setFieldDateTimeValue(DATE_TIME_FORMAT.parseDateTime(text));
                    } catch (IllegalArgumentException e) {
                        // Text that is no date is kept as typed.
                        field.setFieldStringValue(text);
                    }
                }
                break;
            case CHECK_LIST:
                // A Map is encoded directly, whether its values are card view models or
                // description-to-Boolean pairs. Text is parsed first, so the shown form "Lights =
                // YES" is stored as "Lights_=_YES". If no card is decided, the encoding is empty
                // and no field is returned.
                String encoded = encodeCheckList(value instanceof Map ? (Map<?, ?>) value : parseCheckList(text));
                if (encoded.isEmpty())
                    return null;
                field.setFieldStringValue(encoded);
                break;
            default:
                field.setFieldStringValue(value.toString());
                break;
        }
        return field;
    }

    /**
     * Null, blank text, an empty map and a check list without any decided card are empty.
     */
    public static boolean isEmptyValue(Object value) {
        // An empty map never enters the loop below and counts as empty. Numbers, booleans and
        // dates are never empty.
        if (value == null)
            return true;
        if (value instanceof CharSequence)
            return value.toString().trim().isEmpty();
        if (value instanceof Map) {
            // A map is empty only if every value is a check card with a null state. Any other kind
            // of value, or any decided card, makes it not empty.
            for (Object item : ((Map<?, ?>) value).values()) {
                if (!(item instanceof ArlCheckCardViewModel) || ((ArlCheckCardViewModel) item).getValue().getValue() != null)
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Ids of the child logs shown in the child list fields.
     */
    public static List<String> getChildLogIds(Collection<ArlFieldViewModel> viewModels) {
        // Collects the child log ids from each child list model in collection order. An id shown
        // in two fields is listed twice.
        List<String> ids = new ArrayList<>();
        for (ArlFieldViewModel viewModel : viewModels) {
            if (viewModel instanceof ChildMilestoneLogsFiledViewModel)
                ids.addAll(((ChildMilestoneLogsFiledViewModel) viewModel).getValue().keySet());
        }
        return ids;
    }

    private static LinkedHashMap<String, ArlCheckCardViewModel> getCheckCards(
            ConfigurationField configurationField, MilestoneLog log, Setting settings, Resources resources) {
        // Cards are keyed by item index as text ("0", "1", ...), and each card's state is looked
        // up by the item's text. For items ["Lights", "Flags"] with "Flags_=_NO" stored, card "0"
        // is null and card "1" is false. Two items with the same text share one state.
        LinkedHashMap<String, ArlCheckCardViewModel> cards = new LinkedHashMap<>();
        String code = configurationField.getFieldCode();
        MilestoneLogAdditionalField field = getAdditionalField(log, code);
        Map<String, Boolean> states = parseCheckList(field == null ? null : field.getFieldStringValue());
        List<String> items = configurationField.getCheckListItems();
        // With no configured items, the check list has no cards.
        if (items == null)
            return cards;

        for (int i = 0; i < items.size(); i++) {
            String key = String.valueOf(i);
            // Each card's comments are the ones saved under this field code and this card's key.
            cards.put(key, (ArlCheckCardViewModel) getCardViewModel(key, Collections.singletonList(code),
                    ArlFieldType.arlCheckBoxCard, new ArlCheckCardModel(key, states.get(items.get(i)), items.get(i)),
                    getComments(log, code, key), settings, resources));
        }
        return cards;
    }

    private static String encodeCheckList(Map<?, ?> cards) {
        StringBuilder encoded = new StringBuilder();
        // Entries are written in map order. A card view model gives its description and state, and
        // any other entry is read as a description key with a Boolean value.
        for (Map.Entry<?, ?> entry : cards.entrySet()) {
            String description;
            Boolean state;
            if (entry.getValue() instanceof ArlCheckCardViewModel) {
                ArlCheckCardModel model = ((ArlCheckCardViewModel) entry.getValue()).getValue();
                description = model.getDescription().toString();
                state = model.getValue();
            } else {
                description = entry.getKey().toString();
                state = (Boolean) entry.getValue();
            }
            // Undecided cards are left out, and the separator goes only between written items.
            // {Lights: true, Flags: null, Anchor: false} becomes "Lights_=_YES;Anchor_=_NO".
            if (state == null)
                continue;
            if (encoded.length() > 0)
                encoded.append(CHECK_LIST_SEPARATOR);
            encoded.append(description).append(CHECK_LIST_PAIR).append(state ? YES : NO);
        }
        return encoded.toString();
    }

    /**
     * Reads the stored form, and the shown form ("description = YES;\n...") too.
     */
    private static Map<String, Boolean> parseCheckList(String text) {
        Map<String, Boolean> states = new LinkedHashMap<>();
        // Null text gives an empty map, so callers can look up any description and get null.
        if (text == null)
            return states;
        for (String item : text.split(CHECK_LIST_SEPARATOR)) {
            // Each item is trimmed first, so line breaks in the shown form are dropped. The regex
            // then splits on either the stored pair mark or " = ", and limit 2 splits only at the
            // first one. "Lights = YES" gives true, "Flags_=_no" gives false, and an item with
            // neither mark is skipped.
            String[] pair = item.trim().split(CHECK_LIST_PAIR + "| = ", 2);
            if (pair.length == 2)
                states.put(pair[0], YES.equals(pair[1].trim()));
        }
        return states;
    }

    private static Boolean toBoolean(String text, Resources resources) {
        ArrayList<String> dictionary = BooleanToViewStringFormatter.getViewStringDictionary(resources);
        // The YES and NO words are checked first in any letter case, then the first and second
        // strings of the shown dictionary. Any other text goes to Boolean.valueOf, which is true
        // only for "true" in any case, so "maybe" gives false.
        if (YES.equalsIgnoreCase(text) || text.equals(dictionary.get(0)))
            return true;
        if (NO.equalsIgnoreCase(text) || text.equals(dictionary.get(1)))
            return false;
        return Boolean.valueOf(text);
    }

    private static MilestoneLogAdditionalField getAdditionalField(MilestoneLog log, String code) {
        // Returns the first field with a matching code, or null if there is none. The log's field
        // list must not be null.
        for (MilestoneLogAdditionalField field : log.getAdditionalFields()) {
            if (code.equals(field.getFieldCode()))
                return field;
        }
        return null;
    }

    private static List<CommentItem> getComments(MilestoneLog log, String fieldCode, String cardKey) {
        List<CommentItem> comments = new ArrayList<>();
        for (CommentItem comment : log.getCommentList()) {
            // A null card key matches only comments without a card key, which keeps field comments
            // apart from card comments. Field "F" with card "2" picks the comments whose field
            // code is F and whose card key is "2".
            boolean sameCard = cardKey == null ? comment.getCardKey() == null : cardKey.equals(comment.getCardKey());
            if (fieldCode.equals(comment.getFieldCode()) && sameCard)
                comments.add(comment);
        }
        return comments;
    }
}
