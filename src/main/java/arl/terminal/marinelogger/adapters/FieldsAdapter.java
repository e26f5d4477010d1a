/*
 * Binds a keyed map of field view models to form field views and sends each edit back through the
 * presenter. Values typed into a field, picked via updateArlField, or changed in a check list are
 * written onto the view model, wrapped in a FieldValueView and saved by the presenter, and the
 * dataChanged flag records that an edit happened. Adapter positions are turned into view models by
 * copying the inherited values map into a list, so they rely on that map's insertion order. Child
 * milestone logs are shown as image cards sorted by timestamp. Bound view holders are kept by
 * position so slide animations can run across them.
 */
package arl.terminal.marinelogger.adapters;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.RecyclerView;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.common.viewModels.ChildMilestoneLogsFiledViewModel;
import arl.terminal.marinelogger.common.viewModels.FieldValueView;
import arl.terminal.marinelogger.db.LogPhotoDBRepository;
import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.domain.services.LogPhotoService;
import arl.terminal.marinelogger.factories.FieldViewModelsFactory;
import arl.terminal.marinelogger.tools.MilestoneLogTimestampComparator;
import arl.terminal.marinelogger.ui.presenters.milestoneLog.LogMilestonePresenter;
import arl.terminal.marinelogger.ui.view.logMilestone.MilestoneChildDetailsPresentation;
import arl.terminal.marinelogger.ui.view.settings.AnimationSwitcher;

import com.zaldalor.shipping.photologging.Photo;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.adapters.ArlBaseRecyclerViewAdapter;
import com.zaldalor.shipping.ui.controls.adapters.ArlCardListListener;
import com.zaldalor.shipping.ui.controls.adapters.ArlFieldsAdapter;
import com.zaldalor.shipping.ui.controls.arlField.ArlCheckList.ArlCheckListField;
import com.zaldalor.shipping.ui.controls.arlField.ArlField;
import com.zaldalor.shipping.ui.controls.arlField.arlCardList.ArlCardList;
import com.zaldalor.shipping.ui.controls.arlViewModels.ArlItemViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCheckCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlDetailedCardDetailsItemModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;
import com.zaldalor.shipping.ui.controls.dialogs.ArlValidationDialog;
import com.zaldalor.shipping.ui.controls.models.ArlCheckCardModel;
import com.zaldalor.shipping.ui.controls.models.ArlDetailedCardModel;
import com.zaldalor.shipping.ui.controls.models.ArlImageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FieldsAdapter extends ArlFieldsAdapter implements ArlValidationDialog.OnConfirmInvalidListener {
    /**
     * Set by edits and read through isDataChanged; nothing in this class clears it.
     */
    private boolean dataChanged = false;
    private LogMilestonePresenter presenter;
    private FragmentManager fragmentManager;
    private boolean is24Hour;
    private Resources resources;
    private Context context;
    /**
     * The last holder bound at each adapter position; a rebind replaces the entry but keeps the
     * order in which positions were first bound, and setAnimation walks that order.
     */
    private LinkedHashMap<Integer, ArlFieldsAdapter.ViewHolder> viewHolders;

    private Setting settings = null;

    public FieldsAdapter(
            LinkedHashMap<String, ArlFieldViewModel> viewModels,
            FragmentManager fragmentManager, boolean is24Hour, LogMilestonePresenter presenter,
            ArlCardListListener listener, Resources resources, Context context) {
        super(context, viewModels);

        this.fragmentManager = fragmentManager;
        this.is24Hour = is24Hour;
        this.presenter = presenter;
        // Settings are read once here and reused for every card built later to decide whether
        // comments and photos are allowed.
        this.settings = presenter.getSettings();
        this.resources = resources;
        this.context = context;
        this.cardListListener = listener;
        this.viewHolders = new LinkedHashMap<>();
    }

    @Override
    protected void onValueEntered(ArlFieldViewModel viewModel, Object value){
        // The base class handles the entry first; the value is then stored on the model and saved,
        // and the list is redrawn by setDataChanged.
        super.onValueEntered(viewModel, value);

        saveValue(viewModel, value);
        setDataChanged();
    }

    @Override
    protected void bindItemViewHolder(ArlBaseRecyclerViewAdapter.ViewHolder holder, int position) {
        super.bindItemViewHolder(holder, position);

        // Copies the map's values on every bind so that a position can index them in insertion
        // order.
        ArlFieldViewModel model = new ArrayList<>(values.values()).get(position);
        ArlFieldsAdapter.ViewHolder viewHolder = (ArlFieldsAdapter.ViewHolder) holder;
        ArlField arlField = viewHolder.getArlField();

        // Records the holder so that later slide animations can reach the bound field.
        this.viewHolders.put(position, viewHolder);

        if(arlField != null)
            switch (model.getFieldType()){
                case arlChildList:
                    ArlCardList field = (ArlCardList)arlField;
                    field.setCardListListener(initCardListener(viewHolder));

                    field.setAllowAdd();

                    // The logs are copied out of the view model's map so that the sort below does
                    // not reorder the model itself.
                    List<MilestoneLog> list =
                            new ArrayList<>(((ChildMilestoneLogsFiledViewModel)model)
                                    .getValue().values());

                    Map<String, ArlCardViewModel> data
                            = getChildMilestoneLogsFiledViewModelList(list, model.getKey());
                    arlField.setValue(data);
                    break;

                default:
                    // A field is given the model's value unless it is select-only with exactly one
                    // default; then that default fills it only while the model has no value. For
                    // example, select-only with defaults ["A"] and a null value shows "A", while a
                    // value of "B" leaves the field untouched by this bind.
                    if(!model.getSelectOnly() || model.getDefaultValues().size()!=1)
                         arlField.setValue(model.getValue());
                    else{
                        if(model.getValue()==null)
                            arlField.setValueFromString((String) model.getDefaultValues().get(0));
                    }
        }
    }

    /**
     * Builds a card map keyed by log id in timestamp order; the LinkedHashMap keeps that order,
     * and a repeated id overwrites the earlier card.
     */
    private Map<String, ArlCardViewModel> getChildMilestoneLogsFiledViewModelList(
            List<MilestoneLog> logs, String parentKey) {

        Map<String, ArlCardViewModel> data = new LinkedHashMap<>();

        List<String> parentKeys = new ArrayList<>();
        // Every card carries one parent key, the child-list field's key, which onAddComment later
        // uses to find the owning field.
        parentKeys.add(parentKey);

        Collections.sort(logs, MilestoneLogTimestampComparator.get());

        for (MilestoneLog log : logs) {
            ArlCardViewModel item = getMilestoneViewObject(log, parentKeys);
            data.put(log.getId(), item);
        }
        return data;
    }

    /**
     * Builds one image card from the log: milestone name, bitmap and colour, formatted occurred
     * date, header field, extra detail rows, comment count, photos, the settings' comment and
     * photo flags, and the planned-changed flag.
     */
    private ArlCardViewModel getMilestoneViewObject(MilestoneLog milestoneLog, List<String> parentKeys){

        Milestone milestone = milestoneLog.getMilestone();
        Bitmap bitmap = milestone.getBitmap(resources);
        String key = milestoneLog.getId();

        ArrayList<ArlDetailedCardDetailsItemModel> fieldsDetails = MilestoneChildDetailsPresentation.getAdditionalFieldDetails(milestoneLog);
        ArlDetailedCardDetailsItemModel headerFields = MilestoneChildDetailsPresentation.getHeaderFieldDetails(milestoneLog);

        String dateLogged = presenter.convertOccurredDateToUIString(milestoneLog.getOccurred());

        // A new service and repository are created for each card, so photos are queried once per
        // log on every bind of the child list.
        LogPhotoService logPhotoService = new LogPhotoService(new LogPhotoDBRepository());
        List<Photo> photoList = logPhotoService.getPhotosByMilestoneLogId(milestoneLog.getId());

        String headerFieldName = "";
        String headerFieldValue = "";

        if(headerFields != null) {
            headerFieldName = headerFields.getFieldName();
            headerFieldValue = headerFields.getFieldValue();
        }

        // A card always gets at least one detail row; an empty name/value pair stands in when the
        // log has no extra fields.
        if(fieldsDetails.size() == 0)
            fieldsDetails.add(new ArlDetailedCardDetailsItemModel("", ""));

        return FieldViewModelsFactory.getCardViewModel(
                key, parentKeys, ArlFieldType.arlImageCard, new ArlDetailedCardModel(
                        key, milestone.getName(), dateLogged, null,
                        new ArlImageModel(bitmap, milestone.getColour()), headerFieldName, headerFieldValue, fieldsDetails,
                        milestoneLog.getCommentList().size(), photoList, settings.getAllowMilestonesComments(),
                        settings.getAllowPhotoLogging(), milestoneLog.getIsPlannedChanged()), null, settings, resources);
    }

    /**
     * Only runs when animations are enabled; the enter animations come in from the left and right
     * sides.
     */
    public void startAnimationSlideIn() {
        if(AnimationSwitcher.isAnimationEnabled(context))
            setAnimation(R.anim.grid_layout_animation_from_left, R.anim.grid_layout_animation_from_right);
    }

    /**
     * Mirror of startAnimationSlideIn using the exit animations.
     */
    public void startAnimationSlideOut() {

        if(AnimationSwitcher.isAnimationEnabled(context))
            setAnimation(R.anim.grid_layout_animation_to_left, R.anim.grid_layout_animation_to_right);
    }

    /**
     * Alternates left and right animations across the recorded holders and restarts after a
     * full-width field. For holders 0, 1, 2 (full width) and 3, the counter goes 0 left, 1 right,
     * 2 left, then resets, so 3 gets counter 0 and animates from the left.
     */
    private void setAnimation(int animIdFromLeft, int animIdFromRight) {

        int counter = -1;
        for(Map.Entry<Integer, ArlFieldsAdapter.ViewHolder> item : viewHolders.entrySet()) {

            counter++;
            int animId = counter % 2 == 0 ? animIdFromLeft : animIdFromRight;
            ArlField arlField = viewHolders.get(item.getKey()).getArlField();

            LayoutAnimationController controller =
                    AnimationUtils.loadLayoutAnimation(context, animId);

            // loadLayoutAnimation can return null, and in that case the field is not animated.
            if (controller != null) {
                arlField.startAnimation(controller.getAnimation());
            }

            // a full-width field restarts the left/right alternation
            if (getFieldViewModel(item.getKey()).getFullPlace()) {
                counter = -1;
            }
        }
    }

    @Override
    protected void onFieldValueChanged(
            Object prevValue, Object newValue, View  sender) {

        // A change is only recorded when both values are non-null and differ; a map value that is
        // non-empty is treated as a check list and its new value saved, while an empty map is
        // ignored.
        if(newValue!=null && prevValue!=null && !prevValue.equals(newValue))
            if(LinkedHashMap.class.isAssignableFrom(newValue.getClass()))
            {
                if(((LinkedHashMap)newValue).size()>0)
                    saveCheckList(newValue, sender);
            }
            else {
                // Non-map changes only set the flag; nothing is saved and the list is not redrawn.
                dataChanged = true;
            }
    }

    /**
     * The sender must be a check list attached to the RecyclerView; its adapter position selects
     * the view model. A detached view or any other view type saves nothing.
     */
    private void saveCheckList(Object newValue, View arlFieldView)
    {
        if(arlFieldView instanceof ArlCheckListField && arlFieldView.getParent()!=null){
            RecyclerView view = ((RecyclerView) arlFieldView.getParent());
            int position = view.getChildAdapterPosition(arlFieldView);
            ArlFieldViewModel viewModel = new ArrayList<>(values.values()).get(position);

            saveValue(viewModel, newValue);

            dataChanged = true;
        }
    }

    /**
     * Returns the adapter's own map, so changes made by the caller affect what is bound.
     */
    public LinkedHashMap<String, ArlFieldViewModel> getFieldConfigurationViewModelList() {

        return values;
    }

    @Override
    protected void onFieldClick(ArlField arlField, ArlFieldViewModel model,
                                int position, boolean isSelectClick) {
        super.onFieldClick(arlField, model, position, isSelectClick);
    }

    /**
     * Setting the value before building the FieldValueView means the presenter receives the new
     * value.
     */
    private void saveValue(ArlFieldViewModel model, Object value){
        model.setValue(value);
        FieldValueView valueView = new FieldValueView(model);
        presenter.saveValue(valueView);
    }

    /**
     * Only the first field of the given type in map order receives the selected text; if no field
     * matches, nothing is saved and the flag stays unchanged.
     */
    public void updateArlField(CharSequence selectedItem, ArlFieldType fieldType) {

        ArlFieldViewModel fieldViewModel = null;
        boolean found = false;

        for (Map.Entry<String, ArlFieldViewModel> item : values.entrySet()) {

                if (item.getValue().getFieldType() == fieldType) {
                    fieldViewModel = item.getValue();
                    found = true;
                    break;
                }
        }

        if(!found) return;

        saveValue(fieldViewModel, selectedItem);

        setDataChanged();
    }

    @Override
    public void onAddComment(CommentItem comment) {

        // The first field of the comment carries the parent keys that identify its target; an
        // empty key list or a first key of "0" means there is no target, so the comment is
        // dropped.
        if (comment != null && comment.getFields() != null && comment.getFields().size() > 0) {
            List<String> parentKeys = ((ArlFieldViewModel) comment.getFields().get(0)).getParentKeys();
            if (parentKeys == null || parentKeys.size() == 0 || parentKeys.get(0).equals("0"))
                return;

            boolean isParent = false;

            ArlItemViewModel commentatedObject = searchViewModelByParentKeys(parentKeys);

            if (commentatedObject != null) {

                switch (commentatedObject.getFieldType()) {
                    // A comment on a check-box card is saved against the code of its owning field
                    // together with the card's key.
                    case arlCheckBoxCard:

                        ArlCardViewModel cardField = (ArlCardViewModel) commentatedObject;
                        // A card's first parent key is the key of its owning field in values.
                        ArlFieldViewModel fieldViewModel = values.get(cardField.getParentKeys().get(0));

                        String cardFieldKey = cardField.getKey();

                        presenter.saveComment(fieldViewModel.getCode(), cardFieldKey, comment);
                        break;
                    default:
                        // Any other target is treated as a field and saved with its own code and
                        // no card key.
                        isParent = true;
                        presenter.saveComment(((ArlFieldViewModel) commentatedObject).getCode(), null, comment);
                        break;
                }

                // A field target goes through its ArlFieldViewModel type, while a card goes
                // through the ArlItemViewModel type.
                if (isParent) {
                    ((ArlFieldViewModel) commentatedObject).addCommentItem(comment);
                } else {
                    commentatedObject.addCommentItem(comment);
                }

                // Redraws the list without setting dataChanged.
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Marks the form as edited and redraws every row.
     */
    public void setDataChanged() {
        dataChanged = true;
        super.notifyDataSetChanged();
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void onConfirmInvalid() {

    }

    /**
     * The position must belong to a child-list field; the log is added to its view model and the
     * list is redrawn so the card appears.
     */
    public void addItemInCardList(int position, MilestoneLog milestoneLog){
        ArlFieldViewModel model
                = new ArrayList<>(values.values()).get(position);

        ((ChildMilestoneLogsFiledViewModel)model).addMilestoneLog(
                milestoneLog);
        setDataChanged();
    }

    /**
     * Uses the same addMilestoneLog call as addItemInCardList.
     */
    public void updateItemInCardList(int position, MilestoneLog milestoneLog){
        ArlFieldViewModel model
                = new ArrayList<>(values.values()).get(position);

        ((ChildMilestoneLogsFiledViewModel)model).addMilestoneLog(
                milestoneLog);
        setDataChanged();
    }

    /**
     * Removes the child log by id from the child-list field at that position, then redraws.
     */
    public void removeItemInCardList(int arlCardListPosition, String childMilestoneLogId){

        ArlFieldViewModel model
                = new ArrayList<>(values.values()).get(arlCardListPosition);

         ((ChildMilestoneLogsFiledViewModel)model).removeMilestoneLog(childMilestoneLogId);

        setDataChanged();
    }

    /**
     * Looks up the card by its key in the check-list field's value map, updates it, and saves the
     * whole field; it sets the flag but does not redraw.
     */
    public void updateCheckBoxItemInCardList(int position, ArlCheckCardModel model) {
        ArlFieldViewModel item = new ArrayList<>(values.values()).get(position);

        ArlCheckCardViewModel viewModel =
                ((ArlCheckCardViewModel)((LinkedHashMap<Object, Object>)item.getValue()).get(model.getKey()));

        viewModel.setValue(model);

        FieldValueView valueView = new FieldValueView(item);
        presenter.saveValue(valueView);

        dataChanged = true;
    }
}
