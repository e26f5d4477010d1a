/*
 * Builds the log form for one milestone. onCreateView asks LogMilestonePresenter to load the log
 * named by the host activity's ids, then shows the presenter's field view models in a two-column
 * grid through FieldsAdapter. It also shows the photo control, the confirm button and, when plans
 * exist, a child SearchFragment. The presenter holds the log's values, while the adapter holds the
 * view models and the changed flag; saveLog copies every view model back into the presenter before
 * it validates and saves. Child logs open a new LogMilestoneActivity for result, with the field
 * position as CARD_POSITION, and onActivityResult puts the saved child back into that card list.
 */
package arl.terminal.marinelogger.ui.view.logMilestone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.adapters.FieldsAdapter;
import arl.terminal.marinelogger.adapters.MilestoneLogPagerAdapter;
import arl.terminal.marinelogger.common.enums.ActivityMode;
import arl.terminal.marinelogger.common.viewModels.ChildMilestoneLogsFiledViewModel;
import arl.terminal.marinelogger.common.viewModels.FieldValueView;
import arl.terminal.marinelogger.domain.entities.ConfigurationField;
import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLog;
import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLogField;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.factories.FieldViewModelsFactory;
import arl.terminal.marinelogger.ui.presenters.milestoneLog.LogMilestonePresenter;
import arl.terminal.marinelogger.ui.view.search.SearchFragment;
import arl.terminal.marinelogger.ui.view.search.SearchResult;

import com.google.common.io.Files;
import com.zaldalor.shipping.photologging.ArlPhotoLoggingControl;
import com.zaldalor.shipping.photologging.drawing.DrawingActivity;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.adapters.ArlCardListListener;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration;
import com.zaldalor.shipping.ui.controls.arlField.arlCardList.IArlCard;
import com.zaldalor.shipping.ui.controls.arlViewModels.ArlItemViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlTextFieldViewModel;
import com.zaldalor.shipping.ui.controls.dialogs.ArlValidationDialog;
import com.zaldalor.shipping.ui.controls.models.ArlCheckCardModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Page 0 of LogMilestoneActivity: the fields of the milestone for the cluster, the plan search,
 * the photos and the confirm button. Child logs are made and edited in further
 * LogMilestoneActivity screens started from here.
 */
public class LogMilestoneFragment extends Fragment implements IMilestoneFragment, ArlCardListListener {

    /**
     * Finds the child search fragment again after recreation, so that a second one is not added.
     */
    private static final String SEARCH_FRAGMENT_TAG = "SEARCH_FRAGMENT_TAG";
    private static final String VALIDATION_DIALOG_TAG = "VALIDATION_DIALOG_TAG";

    /**
     * Both listeners come from the pager adapter through setListeners, and they may still be null
     * when the view is built.
     */
    private MilestoneLogPagerAdapter.PagerClickListener pagerClickListener;
    private SearchFragment.onSearchFinishedListener searchFinishedListener;

    private LogMilestonePresenter presenter;
    private FieldsAdapter fieldsAdapter;
    private RecyclerView fieldsView;
    private ArlPhotoLoggingControl photoControl;

    /**
     * Called by the pager adapter, also for a page restored after the view was made.
     */
    public void setListeners(MilestoneLogPagerAdapter.PagerClickListener pagerClickListener,
                             SearchFragment.onSearchFinishedListener searchFinishedListener) {
        // isLate is true when the view already exists but had no listener yet, as for a page
        // restored before the adapter reached it. The transition and the search listener, which
        // onCreateView and initSearch would have set, are then applied here.
        boolean isLate = this.pagerClickListener == null && getView() != null;
        this.pagerClickListener = pagerClickListener;
        this.searchFinishedListener = searchFinishedListener;
        if (isLate) {
            pagerClickListener.setStartPostTransition(getView());
            SearchFragment searchFragment = (SearchFragment) getChildFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_TAG);
            if (searchFragment != null)
                searchFragment.setOnSearchFinishedListener(searchFinishedListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_milestone, container, false);
        LogMilestoneActivity activity = getLogActivity();

        // The presenter is rebuilt and reloaded from the host's extras each time the view is
        // created.
        presenter = new LogMilestonePresenter(getResources());
        presenter.load(activity.getClusterId(), activity.getMilestoneId(), activity.getParentLogId(),
                activity.getMilestoneLogId(), activity.getIsDraft());

        // The presenter and this fragment are the adapter's listeners, and the device's 24-hour
        // setting is passed along.
        fieldsAdapter = new FieldsAdapter(presenter.getFieldViewModels(), getFragmentManager(),
                DateFormat.is24HourFormat(activity), presenter, this, getResources(), activity);
        fieldsView = view.findViewById(R.id.log_fields_recycler_view);
        // Two columns: full-place fields (lists) take a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: a list field followed by two text fields gives one row for the list and
                // one row shared by both text fields.
                return fieldsAdapter.getFieldViewModel(position).getFullPlace() ? 2 : 1;
            }
        });
        fieldsView.setLayoutManager(layoutManager);
        fieldsView.setAdapter(fieldsAdapter);

        Setting settings = presenter.getSettings();
        photoControl = view.findViewById(R.id.log_photo_control);
        // Photo logging stays disabled when no settings are stored.
        photoControl.setEnabled(settings != null && settings.getAllowPhotoLogging());
        photoControl.setPhotos(presenter.getPhotos());

        view.findViewById(R.id.log_confirm_button).setOnClickListener(v -> confirm());

        initSearch(view);

        // If the listener is already known, it gets the new view at once; otherwise setListeners
        // does this later.
        if (pagerClickListener != null)
            pagerClickListener.setStartPostTransition(view);
        return view;
    }

    /**
     * The plan search shows only for a new log of a milestone with plans in the current port call.
     */
    private void initSearch(View view) {
        if (!presenter.isPlanAvailable())
            return;

        view.findViewById(R.id.log_search_container).setVisibility(View.VISIBLE);
        SearchFragment searchFragment = (SearchFragment) getChildFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_TAG);
        // A search fragment restored by the child fragment manager is reused; the listener is set
        // in both cases.
        if (searchFragment == null) {
            searchFragment = SearchFragment.newInstance(presenter.getMilestone().getId(), getLogActivity().getClusterId());
            getChildFragmentManager().beginTransaction()
                    .add(R.id.log_search_container, searchFragment, SEARCH_FRAGMENT_TAG)
                    .commit();
        }
        searchFragment.setOnSearchFinishedListener(searchFinishedListener);
    }

    @Override
    public void startAnimation() {
        // fieldsAdapter is null until onCreateView has run.
        if (fieldsAdapter != null)
            fieldsAdapter.startAnimationSlideIn();
    }

    /**
     * A value still being typed is committed when its input loses focus, which the field posts;
     * the log is stored after that.
     */
    private void confirm() {
        View focused = getActivity().getCurrentFocus();
        if (focused != null)
            focused.clearFocus();
        getLogActivity().hideSoftKeyboard();
        // Posting queues saveLog behind the focus-change work already posted, so the last typed
        // value reaches its view model first.
        fieldsView.post(this::saveLog);
    }

    private void saveLog() {
        // Copied into a list so that saving and the mandatory check use the same view models.
        List<ArlFieldViewModel> viewModels = new ArrayList<>(fieldsAdapter.getFieldConfigurationViewModelList().values());
        // Values shown without being entered (e.g. a single default value) are taken too.
        for (ArlFieldViewModel viewModel : viewModels)
            presenter.saveValue(new FieldValueView(viewModel));

        // Mandatory fields are checked after their values were saved. Any empty one stops the save
        // and lists the names in a dialog whose confirm is handled by the adapter.
        List<String> emptyFields = presenter.getEmptyMandatoryFieldNames(viewModels);
        if (!emptyFields.isEmpty()) {
            ArlValidationDialog dialog = ArlValidationDialog.newInstance(new ArrayList<>(emptyFields));
            dialog.setOnConfirmInvalidListener(fieldsAdapter);
            dialog.show(getFragmentManager(), VALIDATION_DIALOG_TAG);
            return;
        }

        // If the presenter reports failure, the screen stays open and no result is set.
        if (!presenter.save())
            return;

        Activity activity = getActivity();
        // Only screens started for a card return the saved child id and the card position; the -1
        // default applies only if that extra is missing.
        if (isOpenedForCard()) {
            Intent result = new Intent();
            result.putExtra(LogMilestoneActivity.CARD_RESULT_VALUE, presenter.getMilestoneLog().getId());
            result.putExtra(LogMilestoneActivity.CARD_RESULT_POSITION,
                    activity.getIntent().getIntExtra(LogMilestoneActivity.CARD_POSITION, -1));
            activity.setResult(LogMilestoneActivity.RESULT_SAVE_CARD, result);
        }
        activity.finish();
    }

    @Override
    public void onBackPressed() {
        // Edits in the adapter and a comment added through the presenter both count as unsaved
        // work.
        if (fieldsAdapter != null && (fieldsAdapter.isDataChanged() || presenter.isCommentAdded())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.log_unsaved_title)
                    .setMessage(R.string.log_unsaved_message)
                    .setPositiveButton(R.string.log_unsaved_leave, (dialog, which) -> leave())
                    .setNegativeButton(R.string.log_unsaved_stay, null)
                    .show();
        } else {
            leave();
        }
    }

    private void leave() {
        // presenter.discard gets the current view models; a non-null presenter implies the adapter
        // exists, since onCreateView makes both.
        if (presenter != null)
            presenter.discard(fieldsAdapter.getFieldConfigurationViewModelList().values());
        // A card screen reports cancel, and onActivityResult then leaves the parent's card list
        // unchanged.
        if (isOpenedForCard())
            getActivity().setResult(LogMilestoneActivity.RESULT_CANCEL_CARD);
        getLogActivity().toBack();
    }

    private boolean isOpenedForCard() {
        // getCardIntent always puts this extra, so its presence marks a screen opened for a child
        // log.
        return getActivity().getIntent().hasExtra(LogMilestoneActivity.CARD_POSITION);
    }

    // ---- child logs and check cards ----

    @Override
    public void onClickAddItem(int fieldPosition) {
        ArlFieldViewModel viewModel = fieldsAdapter.getFieldViewModel(fieldPosition);
        // Taps on cards in any other kind of field are ignored.
        if (!(viewModel instanceof ChildMilestoneLogsFiledViewModel))
            return;
        Intent intent = getCardIntent(fieldPosition, ((ChildMilestoneLogsFiledViewModel) viewModel).getChildMilestoneId());
        // The new child is tied to this log as its parent through this log's id.
        intent.putExtra(getString(R.string.milestone_log__parent_id_extra), presenter.getMilestoneLog().getId());
        startActivityForResult(intent, LogMilestoneActivity.REQUEST_ADD_CARD);
    }

    @Override
    public void onClickItem(int fieldPosition, Object card) {
        ArlFieldViewModel viewModel = fieldsAdapter.getFieldViewModel(fieldPosition);
        if (!(viewModel instanceof ChildMilestoneLogsFiledViewModel))
            return;
        Intent intent = getCardIntent(fieldPosition, ((ChildMilestoneLogsFiledViewModel) viewModel).getChildMilestoneId());
        intent.putExtra(getString(R.string.milestone_log_id_extra), ((IArlCard) card).getKey());
        // Opens the existing child log by its card key, in field edit mode.
        intent.putExtra(getString(R.string.milestone_activity_mode_extra),
                ActivityMode.EDIT_MILISTONE_ACTIVITY_MODE_FIELDS.getValue());
        startActivityForResult(intent, LogMilestoneActivity.REQUEST_UPDATE_CARD);
    }

    private Intent getCardIntent(int fieldPosition, String childMilestoneId) {
        Intent intent = new Intent(getActivity(), LogMilestoneActivity.class);
        intent.putExtra(getString(R.string.milestone_cluster_id_extra), getLogActivity().getClusterId());
        intent.putExtra(getString(R.string.milestone_id_extra), childMilestoneId);
        // The field position goes out here and comes back in the result, so the right card list is
        // updated.
        intent.putExtra(LogMilestoneActivity.CARD_POSITION, fieldPosition);
        return intent;
    }

    /**
     * A child log is stored by its own screen, so removing its card deletes it.
     */
    @Override
    public void onClickRemoveItem(int fieldPosition, Object card) {
        String childLogId = ((IArlCard) card).getKey();
        presenter.removeChildLog(childLogId);
        fieldsAdapter.removeItemInCardList(fieldPosition, childLogId);
    }

    @Override
    public void onChangeItem(int fieldPosition, Object previous, Object current) {
        // Only check card changes are passed on; other changes are ignored here.
        if (current instanceof ArlCheckCardModel)
            fieldsAdapter.updateCheckBoxItemInCardList(fieldPosition, (ArlCheckCardModel) current);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the cards as they are; both request codes read the same
        // result extras.
        if (resultCode != LogMilestoneActivity.RESULT_SAVE_CARD || data == null)
            return;
        int position = data.getIntExtra(LogMilestoneActivity.CARD_RESULT_POSITION, -1);
        String childLogId = data.getStringExtra(LogMilestoneActivity.CARD_RESULT_VALUE);
        // The child log is read back through the presenter by the id that the child screen
        // returned.
        if (requestCode == LogMilestoneActivity.REQUEST_ADD_CARD)
            fieldsAdapter.addItemInCardList(position, presenter.getChildLog(childLogId));
        else if (requestCode == LogMilestoneActivity.REQUEST_UPDATE_CARD)
            fieldsAdapter.updateItemInCardList(position, presenter.getChildLog(childLogId));
    }

    // ---- photos and comments (results reach the activity) ----

    /**
     * The camera's picture is opened for drawing; the drawing is kept in the camera's file (the
     * drawing screen reuses one file) and attached to the log as a pending photo.
     */
    @Override
    public void redirectToPhotoLogging(int requestCode, int resultCode, Intent data) {
        // Runs twice per photo: first for the camera result, which starts drawing, then for the
        // drawing result, which stores the photo.
        if (resultCode != Activity.RESULT_OK || photoControl == null)
            return;
        String photoPath = photoControl.getPendingPhotoPath();

        if (requestCode == ArlPhotoLoggingControl.REQUEST_TAKE_PHOTO && photoPath != null) {
            Intent intent = new Intent(getActivity(), DrawingActivity.class);
            intent.putExtra(DrawingActivity.IN_IMAGE_PATH, photoPath);
            // Started from the activity rather than the fragment, so the result goes to the
            // activity, which passes it back here.
            getActivity().startActivityForResult(intent, ArlPhotoLoggingControl.REQUEST_DRAW_PHOTO);
        } else if (requestCode == ArlPhotoLoggingControl.REQUEST_DRAW_PHOTO && data != null && data.getData() != null) {
            File drawing = new File(data.getData().getPath());
            // Example: with camera file A and drawing file B, B is copied onto A; if the copy
            // fails, B is kept; if they are the same file, nothing is copied; with no pending
            // path, the drawing itself is used.
            File photo = photoPath != null ? new File(photoPath) : drawing;
            try {
                if (!photo.equals(drawing))
                    Files.copy(drawing, photo);
            } catch (IOException e) {
                photo = drawing;
            }
            presenter.addPendingPhoto(photo);
            photoControl.setPhotos(presenter.getPhotos());
        }
    }

    /**
     * The comment is given to the adapter with the item it was typed for; a check card is named by
     * a field view model whose parent keys are [field key, card key].
     */
    @Override
    public void checkCommentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != ArlCommentConfiguration.REQUEST_ADD_COMMENT || resultCode != Activity.RESULT_OK
                || data == null || fieldsAdapter == null)
            return;
        CommentItem comment = (CommentItem) data.getSerializableExtra(ArlCommentConfiguration.EXTRA_COMMENT);
        // The owner is the item that ArlCommentConfiguration reports as having opened the comment
        // screen; without one the comment is dropped.
        ArlItemViewModel owner = ArlCommentConfiguration.getOpenedOwner();
        if (comment == null || owner == null)
            return;

        ArlItemViewModel commented = owner;
        if (!(owner instanceof ArlFieldViewModel)) {
            commented = new ArlTextFieldViewModel.Builder()
                    .parentKeys(Arrays.asList((String) owner.getParentKeys().get(0), owner.getKey()))
                    .build();
        }
        // The comment's field list is replaced by this one item before the adapter stores it.
        comment.setFields(Collections.singletonList(commented));
        fieldsAdapter.onAddComment(comment);
    }

    // ---- plan search ----

    @Override
    public void onSearchStarted() {
        // The fields stay hidden while the search runs, and onSearchFinished shows them again
        // whatever the result.
        fieldsView.setVisibility(View.GONE);
    }

    /**
     * A chosen plan fills the fields with its values and ties the log to it; a search ended
     * without a choice changes nothing.
     */
    @Override
    public void onSearchFinished(SearchResult searchResult) {
        fieldsView.setVisibility(View.VISIBLE);
        getLogActivity().hideSoftKeyboard();
        if (searchResult != null) {
            PlannedMilestoneLog plannedMilestoneLog = searchResult.getPlannedMilestoneLog();
            // The log keeps the plan's id even when none of the plan's fields match a form field.
            presenter.setPlannedMilestoneLogId(plannedMilestoneLog.getId());
            for (PlannedMilestoneLogField plannedField : plannedMilestoneLog.getPlannedFields()) {
                ArlFieldViewModel viewModel = fieldsAdapter.getFieldConfigurationViewModelList().get(plannedField.getFieldCode());
                ConfigurationField configurationField = presenter.getConfigurationField(plannedField.getFieldCode());
                CharSequence plannedValue = plannedField.getValue(getResources());
                // Plan fields with no matching view model, no configuration or no value are
                // skipped.
                if (viewModel == null || configurationField == null || plannedValue == null)
                    continue;
                // The plan value is converted to the field's own form and set on the view model,
                // then saved into the presenter so that confirm sees it.
                FieldViewModelsFactory.setValue(viewModel, configurationField,
                        FieldViewModelsFactory.toAdditionalField(configurationField, plannedValue, getResources()),
                        getResources());
                presenter.saveValue(new FieldValueView(viewModel));
            }
            // Marking the data changed makes back ask before the plan's values are discarded.
            fieldsAdapter.setDataChanged();
        }
        // The fields slide in again after every search, whether or not a plan was chosen.
        startAnimation();
    }

    private LogMilestoneActivity getLogActivity() {
        return (LogMilestoneActivity) getActivity();
    }
}
