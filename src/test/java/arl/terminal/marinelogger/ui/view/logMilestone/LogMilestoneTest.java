/*
 * Robolectric tests that drive the milestone logging screen end to end and check what it writes to
 * the local database. Before each test, storeData loads settings, three milestone definitions and
 * two plans from the JSON fixtures, and sets the current port call "pc-1". Each test then opens
 * the screen with an intent from intent(), fills field rows through the RecyclerView helpers and
 * presses confirm. It reads the result back through the service in logs. Every UI helper idles the
 * main looper after acting, so work the screen posts runs before the next assertion. Child,
 * comment, camera and drawing screens are built as separate activities, and their results are
 * handed to the parent with receiveResult.
 */
package arl.terminal.marinelogger.ui.view.logMilestone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.common.enums.ActivityMode;
import arl.terminal.marinelogger.db.LogPhotoDBRepository;
import arl.terminal.marinelogger.db.MilestoneDBRepository;
import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.db.PlannedMilestoneLogDBRepository;
import arl.terminal.marinelogger.db.SettingsDBRepository;
import arl.terminal.marinelogger.domain.entities.LogPhoto;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.MilestoneLogAdditionalField;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneDTO;
import arl.terminal.marinelogger.domain.entities.dto.PlannedMilestoneLogDTO;
import arl.terminal.marinelogger.domain.entities.dto.SettingDTO;
import arl.terminal.marinelogger.domain.services.LogPhotoService;
import arl.terminal.marinelogger.domain.services.MilestoneLogService;
import arl.terminal.marinelogger.domain.services.MilestoneService;
import arl.terminal.marinelogger.domain.services.PlannedMilestoneLogService;
import arl.terminal.marinelogger.domain.services.SettingsService;

import com.google.gson.Gson;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTimeProvider;
import com.zaldalor.shipping.photologging.ArlPhotoLoggingControl;
import com.zaldalor.shipping.photologging.drawing.DrawingActivity;
import com.zaldalor.shipping.ui.controls.activities.arlComments.ArlCommentsActivity;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlField.ArlCheckList.ArlCheckBoxThreeStates;
import com.zaldalor.shipping.ui.controls.arlField.ArlField;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogMilestoneTest {

    /**
     * Shared cluster prefix: each milestone's clusters array opens with it, adds its own
     * configurationFields array, and closes with "]}]". Its id 'c1' matches the cluster extra that
     * intent() always sets.
     */
    private static final String C = "{id:'c1',name:'Berth',configurationFields:";
    /**
     * m-log has one field of each scalar type, in the order T text (mandatory), L long, D double,
     * B boolean. The tests address these as rows 0 to 3. m-parent has a child-list field K that
     * points at m-kid and a check list Q with two items. m-kid names m-parent as its parent and
     * has one search field N.
     */
    private static final String MILESTONES = "["
            + "{id:'m-log',name:'Arrival',level:1,colour:'#1565C0',clusters:[" + C + "["
            + "{fieldCode:'T',fieldName:'Name',valueType:'TEXT',isMandatory:true,order:1},"
            + "{fieldCode:'L',fieldName:'Count',valueType:'LONG',order:2},"
            + "{fieldCode:'D',fieldName:'Draft',valueType:'DOUBLE',order:3},"
            + "{fieldCode:'B',fieldName:'Ok',valueType:'BOOLEAN',order:4}]}]},"
            + "{id:'m-parent',name:'Lashing',level:2,colour:'#2E7D32',clusters:[" + C + "["
            + "{fieldCode:'K',fieldName:'Lines',valueType:'CHILD_MILESTONE_LIST',childMilestoneId:'m-kid',order:1},"
            + "{fieldCode:'Q',fieldName:'Checks',valueType:'CHECK_LIST',checkListItems:['Lashing','Doors'],order:2}]}]},"
            + "{id:'m-kid',name:'Line',level:3,colour:'#6A1B9A',parentId:'m-parent',clusters:[" + C + "["
            + "{fieldCode:'N',fieldName:'Line',valueType:'TEXT',isSearchField:true,order:1}]}]}]";
    /**
     * Both plans target m-log in cluster c1 for port call pc-1. p1 pre-fills T with "Alpha" and L
     * with 12, while p2 pre-fills only T with "Beta". Their names differ only in "one" and "two",
     * so each of those search words matches exactly one plan.
     */
    private static final String PLANS = "["
            + "{id:'p1',portCallId:'pc-1',milestoneId:'m-log',milestoneClusterId:'c1',name:'Plan one',level:1,"
            + " fields:[{fieldCode:'T',fieldType:'TEXT',fieldStringValue:'Alpha'},{fieldCode:'L',fieldType:'LONG',fieldLongValue:12}]},"
            + "{id:'p2',portCallId:'pc-1',milestoneId:'m-log',milestoneClusterId:'c1',name:'Plan two',level:1,"
            + " fields:[{fieldCode:'T',fieldType:'TEXT',fieldStringValue:'Beta'}]}]";

    /**
     * Reads back what the screen saved. The tests also use it to mark logs as sent and to look up
     * child logs by parent id.
     */
    private final MilestoneLogService logs = new MilestoneLogService(new MilestoneLogDBRepository(), new LogPhotoDBRepository());

    @Before
    public void storeData() throws Exception {
        SettingDTO setting = new SettingDTO();
        // Comments and photo logging are switched on because the comment and photo tests use those
        // controls on the screen.
        setting.allowMilestonesComments = true;
        setting.allowPhotoLogging = true;
        new SettingsService(new SettingsDBRepository()).add(setting.getSettingsFromDTO());
        MilestoneService milestones = new MilestoneService(new MilestoneDBRepository());
        // Milestones are synced first, because the plan sync below takes their clusters and
        // milestone list as arguments.
        milestones.syncWith(Arrays.asList(new Gson().fromJson(MILESTONES, MilestoneDTO[].class)));
        new PlannedMilestoneLogService(new PlannedMilestoneLogDBRepository()).syncWith(
                Arrays.asList(new Gson().fromJson(PLANS, PlannedMilestoneLogDTO[].class)),
                milestones.getNotDeletedClustersOrderedByName(), milestones.getAllMilestones());
        // Saved logs take this port call, and stored() looks them up by the id "pc-1".
        MarineLoggerApplication.getInstance().setCurrentPortCall(new PortCall("pc-1", "Call 1", "Nordic Star", null, null));
        // the time service the launcher starts (the history page reads it too)
        Robolectric.buildService(ArlTimeProvider.class).create();
    }

    /**
     * Without a log id the intent opens a new log. With one, it also sets edit mode so the screen
     * loads that log.
     */
    private static Intent intent(String milestoneId, String logId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogMilestoneActivity.class);
        intent.putExtra("milestone_cluster_id_extra", "c1");
        intent.putExtra("milestone_id_extra", milestoneId);
        if (logId != null) {
            intent.putExtra("milestone_log_id_extra", logId);
            intent.putExtra("milestone_activity_mode_extra", ActivityMode.EDIT_MILISTONE_ACTIVITY_MODE_FIELDS.getValue());
        }
        return intent;
    }

    private static LogMilestoneActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume before the looper is drained.
        LogMilestoneActivity activity = Robolectric.buildActivity(LogMilestoneActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so the screen's posted work has finished when
        // the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArlField field(Activity activity, int position) {
        RecyclerView fields = activity.findViewById(R.id.log_fields_recycler_view);
        // Reaches the ArlField inside a row of the field list. findViewHolderForAdapterPosition
        // gives null for a row that is not bound, so callers only use positions that are on
        // screen.
        return fields.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.arl_field);
    }

    private static RecyclerView cards(Activity activity, int position) {
        // The card list inside a field row, used by child-list and check-list fields.
        return field(activity, position).findViewById(R.id.arl_field_cards);
    }

    private static void type(Activity activity, int position, String text) {
        EditText input = field(activity, position).getInputView();
        // After setting the text, the helper sends the Done action as the keyboard would, then
        // idles so any work that action posts is run.
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private static void confirm(Activity activity) {
        activity.findViewById(R.id.log_confirm_button).performClick();
        idle();
    }

    private static MilestoneLogAdditionalField value(MilestoneLog log, String code) {
        // Linear search by field code. It returns null when the log has no field with that code.
        for (MilestoneLogAdditionalField field : log.getAdditionalFields())
            if (field.getFieldCode().equals(code)) return field;
        return null;
    }

    private List<MilestoneLog> stored() {
        // All logs saved for the test port call, whatever their milestone.
        return logs.getByPortCallId("pc-1");
    }

    @Test
    public void newLogIsStoredWithTypedValuesTimeAndPortCall() {
        LogMilestoneActivity activity = open(intent("m-log", null));
        type(activity, 0, "Alpha");
        type(activity, 1, "12");
        // A comma is used as the decimal separator here, and the assertion below expects it to be
        // stored as 7.5.
        type(activity, 2, "7,5");
        // Row 3 is the BOOLEAN field B. Choosing "Yes" is expected to store true.
        field(activity, 3).selectValue("Yes");
        idle();
        confirm(activity);

        assertTrue(activity.isFinishing());
        MilestoneLog log = stored().get(0);
        assertEquals(1, stored().size());
        assertEquals("Alpha", value(log, "T").getFieldStringValue());
        assertEquals(Long.valueOf(12), value(log, "L").getFieldLongValue());
        assertEquals(Double.valueOf(7.5), value(log, "D").getFieldDoubleValue());
        assertTrue(value(log, "B").getFieldBooleanValue());
        assertNotNull(log.getOccurred());
        // For a new log, the occurred time and the time value are expected to be the same instant.
        assertEquals(log.getOccurred(), log.getTimeValue());
        assertFalse(log.getIsSynced());
        // Saving is expected to ask the history to refresh and to remember m-log as the last
        // logged milestone.
        assertTrue(MarineLoggerApplication.getInstance().getIsNeedHistoryRefresh());
        assertEquals("m-log", MarineLoggerApplication.getInstance().getLastLoggedMilestone().getId());
    }

    @Test
    public void editShowsStoredValueAndSavesSameLogUnsynced() {
        LogMilestoneActivity first = open(intent("m-log", null));
        type(first, 0, "Old");
        confirm(first);
        MilestoneLog log = stored().get(0);
        // Marks the log as sent, so the check at the end proves that editing clears the synced
        // flag again.
        logs.setAsSent(new String[]{log.getId()});

        // Made again (e.g. after a rotation), the screen still edits the same log.
        ActivityController<LogMilestoneActivity> controller =
                Robolectric.buildActivity(LogMilestoneActivity.class, intent("m-log", log.getId())).setup();
        // recreate() tears the activity down and builds it again from the same intent, so the edit
        // extras must bring the same log back.
        controller.recreate();
        idle();
        LogMilestoneActivity edit = controller.get();
        assertEquals("Old", field(edit, 0).getInputView().getText().toString());
        type(edit, 0, "New");
        confirm(edit);

        MilestoneLog edited = logs.getById(log.getId());
        assertEquals(1, stored().size());
        assertEquals("New", value(edited, "T").getFieldStringValue());
        // Editing a value must leave the log's time unchanged.
        assertEquals(log.getTimeValue(), edited.getTimeValue());
        assertFalse(edited.getIsSynced());
    }

    @Test
    public void historyPageListsTheLogsAgainWhenItsViewIsMadeAgain() {
        LogMilestoneActivity first = open(intent("m-log", null));
        type(first, 0, "Alpha");
        confirm(first);

        LogMilestoneActivity activity = open(intent("m-log", null));
        FragmentManager fragments = activity.getFragmentManager();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 1 is the history page of the confirmation pager.
        Fragment history = fragments.findFragmentByTag("android:switcher:" + R.id.confirmationViewPager + ":1");
        // Detaching and attaching again destroys and rebuilds the fragment's view. commitNow runs
        // each step at once, so the list checked below is the rebuilt one.
        fragments.beginTransaction().detach(history).commitNow();
        fragments.beginTransaction().attach(history).commitNow();

        ExpandableListView list = history.getView().findViewById(R.id.historyMilestonesList);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The one log saved by the first screen must appear as exactly one group in the rebuilt
        // list.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void emptyMandatoryFieldStopsSaveAndBackAsksOnlyAfterChanges() {
        LogMilestoneActivity activity = open(intent("m-log", null));
        // Confirming with the mandatory text field T empty must show the validation dialog, stay
        // open and save nothing.
        confirm(activity);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("VALIDATION_DIALOG_TAG"));
        assertFalse(activity.isFinishing());
        assertTrue(stored().isEmpty());
        // No value has been changed yet, so back closes the screen without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        LogMilestoneActivity changed = open(intent("m-log", null));
        // Typing into row 1 (the LONG field) counts as a change, so back now shows a confirmation
        // dialog. Its positive button closes the screen and discards the log.
        type(changed, 1, "3");
        changed.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(changed.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(changed.isFinishing());
        assertTrue(stored().isEmpty());
    }

    /** Runs the child screen started by the parent and hands its result back. */
    private Intent childScreen(LogMilestoneActivity parent, String line) {
        // The parent started the child screen for a result. This helper opens it with that same
        // intent, so the child receives whatever extras the parent set.
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        LogMilestoneActivity child = open(started);
        // Row 0 of m-kid is its only field, the search text field N.
        type(child, 0, line);
        confirm(child);
        assertEquals(LogMilestoneActivity.RESULT_SAVE_CARD, shadowOf(child).getResultCode());
        // The child's result code and data are handed back as if the child had finished, so the
        // parent can update its card list.
        shadowOf(parent).receiveResult(started, LogMilestoneActivity.RESULT_SAVE_CARD, shadowOf(child).getResultIntent());
        idle();
        // The started intent is returned so the caller can read the parent id extra the parent
        // passed on.
        return started;
    }

    @Test
    public void childLogsAreAddedUpdatedAndRemovedThroughActivityResults() {
        LogMilestoneActivity parent = open(intent("m-parent", null));
        // Before any child exists, card 0 of the K field holds the add button.
        cards(parent, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_button).performClick();
        // The parent log id travels to the child screen in the intent, so it exists before the
        // parent itself is confirmed.
        String parentId = childScreen(parent, "Bow").getStringExtra(parent.getString(R.string.milestone_log__parent_id_extra));
        List<MilestoneLog> children = logs.getChildren(parentId);
        assertEquals(1, children.size());
        assertEquals("Bow", value(children.get(0), "N").getFieldStringValue());
        // The card list keeps one entry besides the children: 2 entries with one child, and 1 once
        // the child is removed.
        assertEquals(2, cards(parent, 0).getAdapter().getItemCount());

        // Tapping the header of the child card opens the same child again. Saving "Stern" replaces
        // "Bow" rather than adding a second child, as the unchanged count shows.
        cards(parent, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_header).performClick();
        childScreen(parent, "Stern");
        assertEquals("Stern", value(logs.getChildren(parentId).get(0), "N").getFieldStringValue());
        assertEquals(2, cards(parent, 0).getAdapter().getItemCount());

        // Removing the card deletes the child log from storage straight away, without confirming
        // the parent.
        cards(parent, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_button).performClick();
        idle();
        assertTrue(logs.getChildren(parentId).isEmpty());
        assertEquals(1, cards(parent, 0).getAdapter().getItemCount());
    }

    @Test
    public void checkCardCyclesAndItsStateIsSavedAndShownAgain() {
        LogMilestoneActivity activity = open(intent("m-parent", null));
        View lashing = cards(activity, 1).findViewHolderForAdapterPosition(0).itemView;
        // Card 0 of the check list Q is "Lashing". Two taps on its description leave it in the
        // state that is stored as NO.
        lashing.findViewById(R.id.arl_field_description).performClick();
        lashing.findViewById(R.id.arl_field_description).performClick();
        idle();
        confirm(activity);
        MilestoneLog log = stored().get(0);
        // A check-list value is stored as the item name, then "_=_", then its state.
        assertEquals("Lashing_=_NO", value(log, "Q").getFieldStringValue());

        LogMilestoneActivity edit = open(intent("m-parent", log.getId()));
        ArlCheckBoxThreeStates box = cards(edit, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.arl_field_check_box);
        // On reopening, the stored NO shows as a three-state box whose state is Boolean.FALSE.
        assertEquals(Boolean.FALSE, box.getState());
    }

    private static void choosePlan(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_text)).setText(text);
        ListView results = activity.findViewById(R.id.search_results);
        // Each search word in the tests matches exactly one plan, so a different count fails here
        // before the click.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        idle();
    }

    @Test
    public void logFromPlanKeepsPlanIdAndFlagsChangedValues() {
        LogMilestoneActivity equal = open(intent("m-log", null));
        // The plan search area is expected to be visible for m-log, which has plans for the
        // current port call.
        assertEquals(View.VISIBLE, equal.findViewById(R.id.log_search_container).getVisibility());
        choosePlan(equal, "one");
        // Choosing "Plan one" fills field T from the plan's value.
        assertEquals("Alpha", field(equal, 0).getInputView().getText().toString());
        confirm(equal);

        LogMilestoneActivity changed = open(intent("m-log", null));
        choosePlan(changed, "two");
        // Overwriting the "Beta" that p2 filled in should mark that log as changed from its plan.
        type(changed, 0, "Gamma");
        confirm(changed);

        List<MilestoneLog> both = stored();
        // The order of stored() is not relied on, so each log is picked by its plan id.
        MilestoneLog fromOne = both.get(0).getPlannedMilestoneLogId().equals("p1") ? both.get(0) : both.get(1);
        MilestoneLog fromTwo = fromOne == both.get(0) ? both.get(1) : both.get(0);
        assertEquals(Long.valueOf(12), value(fromOne, "L").getFieldLongValue());
        assertFalse(fromOne.getIsPlannedChanged());
        assertEquals("p2", fromTwo.getPlannedMilestoneLogId());
        assertTrue(fromTwo.getIsPlannedChanged());
        // both plans are confirmed, so none is offered any more
        assertTrue(new PlannedMilestoneLogService(new PlannedMilestoneLogDBRepository())
                .searchPlannedMilestoneLogs("m-log", null, "c1", "Plan", "Plan", null).isEmpty());
    }

    /** Taps a comment control, types the comment on the comments screen and hands its result back. */
    private static void comment(LogMilestoneActivity activity, View control, String text) {
        control.performClick();
        // The tap starts the comments screen for a result. It is built from that intent so it gets
        // the field or card it belongs to.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArlCommentsActivity screen = Robolectric.buildActivity(ArlCommentsActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.arl_comment_edit_text)).setText(text);
        screen.findViewById(R.id.arl_comment_save_button).performClick();
        // The comments screen's own result code and data are passed back unchanged to the logging
        // screen.
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void commentsOnAFieldAndACheckCardAreSavedAndShownAgain() {
        LogMilestoneActivity activity = open(intent("m-parent", null));
        // Row 1 of m-parent is the check list Q, and this control comments on the field as a
        // whole.
        comment(activity, field(activity, 1).findViewById(R.id.arl_field_comment_control), "Field note");
        // Card 1 of Q is the "Doors" item, so this comment belongs to that card and not to the
        // field.
        comment(activity, cards(activity, 1).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comment_control), "Door note");
        confirm(activity);

        MilestoneLog log = stored().get(0);
        assertEquals(2, log.getCommentList().size());
        CommentItem onField = log.getCommentList().get(0);
        CommentItem onCard = log.getCommentList().get(1);
        assertEquals("Field note", onField.getText());
        assertEquals("Q", onField.getFieldCode());
        // A comment on the whole field has no card key, while a comment on a check card carries
        // one.
        assertEquals(null, onField.getCardKey());
        assertEquals("Door note", onCard.getText());
        assertEquals("Q", onCard.getFieldCode());
        assertNotNull(onCard.getCardKey());

        LogMilestoneActivity edit = open(intent("m-parent", log.getId()));
        TextView fieldCounter = field(edit, 1).findViewById(R.id.arl_comment_counter);
        TextView cardCounter = cards(edit, 1).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.arl_comment_counter);
        // On reopening, each counter shows how many comments belong to its own field or card, here
        // one each.
        assertEquals("1", fieldCounter.getText().toString());
        assertEquals("1", cardCounter.getText().toString());
    }

    @Test
    public void pictureTakenAndDrawnIsAttachedToTheLog() throws Exception {
        LogMilestoneActivity activity = open(intent("m-log", null));
        ArlPhotoLoggingControl photos = activity.findViewById(R.id.log_photo_control);
        // Tapping the camera icon starts a camera activity for a result and sets the path where
        // the picture is expected.
        photos.findViewById(R.id.arl_camera_image_view).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Stands in for the camera app: a 40 by 30 JPEG is written to the pending path before the
        // result comes back.
        try (FileOutputStream out = new FileOutputStream(photos.getPendingPhotoPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, because the picture is read from the pending path.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        Intent drawing = shadowOf(activity).getNextStartedActivityForResult().intent;
        // After the camera, the drawing screen is started on the same file.
        assertEquals(photos.getPendingPhotoPath(), drawing.getStringExtra("in_image_path"));
        DrawingActivity drawer = Robolectric.buildActivity(DrawingActivity.class, drawing).setup().get();
        drawer.onSavePhotoClick(drawer.findViewById(R.id.drawingView));
        shadowOf(activity).receiveResult(drawing, shadowOf(drawer).getResultCode(), shadowOf(drawer).getResultIntent());
        idle();
        // Field T is mandatory and must be filled, or confirm would stop at the validation dialog.
        type(activity, 0, "Alpha");
        confirm(activity);

        List<LogPhoto> pending = new LogPhotoService(new LogPhotoDBRepository()).getPendingForSync();
        assertEquals(1, pending.size());
        // One photo is waiting for sync, its file is not empty, and it is linked to the saved log.
        assertTrue(LogPhotoService.getPhotoFile(pending.get(0)).length() > 0);
        assertEquals(1, new LogPhotoService(new LogPhotoDBRepository()).getPhotosByMilestoneLogId(stored().get(0).getId()).size());
    }
}
