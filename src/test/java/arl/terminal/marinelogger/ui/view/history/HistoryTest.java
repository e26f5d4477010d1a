/*
 * Robolectric tests of HistoryActivity and its adapters. Before each test, storeData saves
 * settings that allow comments, photos and mobile edits for 60 minutes, the four milestones parsed
 * from MILESTONES, and pc-1 as the current port call. It then saves five logs: a pilot log, a
 * berthing parent with two line children, and a pilot log of port call pc-2. The tests open the
 * history and check row contents and order, the reload on resume, the expanded detail rows, the
 * edit window and comment entry. Rows are read through the adapter rather than from the list on
 * screen.
 */
package arl.terminal.marinelogger.ui.view.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.adapters.MilestoneHistoryAdapter;
import arl.terminal.marinelogger.common.ArlMessageDialog;
import arl.terminal.marinelogger.common.enums.ActivityMode;
import arl.terminal.marinelogger.common.enums.ValueType;
import arl.terminal.marinelogger.db.LogPhotoDBRepository;
import arl.terminal.marinelogger.db.MilestoneDBRepository;
import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.db.SettingsDBRepository;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.MilestoneLogAdditionalField;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneDTO;
import arl.terminal.marinelogger.domain.entities.dto.SettingDTO;
import arl.terminal.marinelogger.domain.services.MilestoneLogService;
import arl.terminal.marinelogger.domain.services.MilestoneService;
import arl.terminal.marinelogger.domain.services.SettingsService;
import arl.terminal.marinelogger.ui.view.history.loggedMilestoneDetails.LoggedMilestoneDetails;
import arl.terminal.marinelogger.ui.view.history.loggedMilestoneDetails.LoggedMilestoneDetailsAdapter;
import arl.terminal.marinelogger.ui.view.logMilestone.LogMilestoneActivity;

import com.google.gson.Gson;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTimeProvider;
import com.zaldalor.shipping.ui.controls.activities.arlComments.ArlCommentsActivity;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Gson parses leniently, so the single quotes and unquoted names are accepted. All four
     * milestones share cluster c1. Field F3 of m-berth is a child-milestone list pointing at
     * m-line, whose parentId is m-berth. The groupName 'Lines' reappears in the parent row's group
     * count.
     */
    private static final String MILESTONES = "["
            + "{id:'m-berth',name:'Berthing',level:1,colour:'#1565C0',behaviourType:'Durational',groupName:'Lines',"
            + " clusters:[{id:'c1',name:'Berth',configurationFields:["
            + "  {fieldCode:'F1',fieldName:'Vessel',isSearchField:true,valueType:'TEXT',order:1},"
            + "  {fieldCode:'F2',fieldName:'Remark',valueType:'TEXT',order:2},"
            + "  {fieldCode:'F3',fieldName:'Lines',valueType:'CHILD_MILESTONE_LIST',order:3,childMilestoneId:'m-line'}]}]},"
            + "{id:'m-line',name:'Line fast',level:2,colour:'#2E7D32',behaviourType:'Simple',parentId:'m-berth',"
            + " clusters:[{id:'c1',name:'Berth',configurationFields:[{fieldCode:'L1',fieldName:'Line',isSearchField:true,valueType:'TEXT',order:1}]}]},"
            + "{id:'m-pilot',name:'Pilot on board',level:1,colour:'#6A1B9A',behaviourType:'Simple',"
            + " clusters:[{id:'c1',name:'Berth',configurationFields:[{fieldCode:'P1',fieldName:'Pilot',valueType:'TEXT',order:1}]}]},"
            + "{id:'m-code',name:'Coded',level:1,colour:'#00838F',behaviourType:'Simple',"
            + " clusters:[{id:'c1',name:'Berth',configurationFields:[{fieldCode:'325',fieldName:'Code',valueType:'TEXT',order:1}]}]}]";

    /**
     * Shared by storeData and the tests to save logs and read them back.
     */
    private final MilestoneLogService logs = new MilestoneLogService(new MilestoneLogDBRepository(), new LogPhotoDBRepository());
    /**
     * Kept so tests can compare ids and comments with what the screen shows.
     */
    private MilestoneLog parent, firstChild, secondChild, plain;

    @Before
    public void storeData() throws Exception {
        SettingDTO setting = new SettingDTO();
        setting.allowMilestonesComments = true;
        setting.allowPhotoLogging = true;
        setting.allowEditOnMobile = true;
        setting.expirationPeriodForEditOnMobileMinutes = 60;
        // The 60-minute edit window decides the edit icon: the parent, 30 minutes old, is inside
        // it, and a log two hours old is not.
        new SettingsService(new SettingsDBRepository()).add(setting.getSettingsFromDTO());
        new MilestoneService(new MilestoneDBRepository())
                .syncWith(Arrays.asList(new Gson().fromJson(MILESTONES, MilestoneDTO[].class)));
        Robolectric.buildService(ArlTimeProvider.class).create();
        // Only logs of this port call are listed: five logs are saved, but the history shows four
        // groups.
        MarineLoggerApplication.getInstance().setCurrentPortCall(new PortCall("pc-1", "Call 1", "Nordic Star", null, null));

        DateTime now = DateTime.now();
        // Times before now: pilot 45 minutes, first child 40, second child 35, parent 30, other
        // call 15. The rows expected are pilot at 0, parent at 1 and the children at 2 and 3, even
        // though by time alone the parent would follow its children.
        plain = log("m-pilot", now.minusMinutes(45), null, "P1", "J. Smith");
        // The children were logged from the parent's screen, before the parent was confirmed.
        parent = log("m-berth", now.minusMinutes(30), null, "F1", "Nordic Star", "F2", "Port side");
        parent.setIsParent(true);
        // Children point at the parent through the parent log id taken from the parent object.
        firstChild = log("m-line", now.minusMinutes(40), parent.getId(), "L1", "Bow");
        secondChild = log("m-line", now.minusMinutes(35), parent.getId(), "L1", "Stern");
        // Only the second child gets a post timestamp, so only row 3 shows it.
        secondChild.setPostTimestamp(now);
        // One comment stored in setup makes the pilot row's counter read "1".
        plain.setIsPlannedChanged(true);
        plain.getCommentList().add(new CommentItem("Pilot late"));
        MilestoneLog otherCall = log("m-pilot", now.minusMinutes(15), null, "P1", "Other call");
        for (MilestoneLog log : Arrays.asList(parent, firstChild, secondChild, plain, otherCall)) {
            // The port call id is assigned just before each save; the log of the other call goes
            // to pc-2.
            log.setPortCallId(log == otherCall ? "pc-2" : "pc-1");
            logs.save(log);
        }
    }

    /**
     * codeValues alternate field code and value, e.g. ("F1", v1, "F2", v2) adds two TEXT fields;
     * an odd count throws when reading the missing value. The occurred time and the time value are
     * the same instant.
     */
    private static MilestoneLog log(String milestoneId, DateTime time, String parentLogId, String... codeValues) {
        MilestoneLog log = new MilestoneLog();
        log.setMilestoneId(milestoneId);
        log.setMilestoneClusterId("c1");
        log.setParentGroupLogId(parentLogId);
        log.setTimeValue(time);
        log.setOccurred(time);
        for (int i = 0; i < codeValues.length; i += 2) {
            MilestoneLogAdditionalField field = new MilestoneLogAdditionalField(codeValues[i], ValueType.TEXT);
            field.setFieldStringValue(codeValues[i + 1]);
            log.getAdditionalFields().add(field);
        }
        return log;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static ExpandableListView list(Activity activity) {
        return activity.findViewById(R.id.historyMilestonesList);
    }

    /**
     * Binds a fresh collapsed group view through the adapter with no view to reuse, so each call
     * reflects the adapter's current data; after a change the row is fetched again.
     */
    private static View row(Activity activity, int position) {
        ExpandableListView list = list(activity);
        return list.getExpandableListAdapter().getGroupView(position, false, null, list);
    }

    @Test
    public void historyShowsParentWithChildrenAndPlainLog() {
        try (ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup()) {
            HistoryActivity activity = controller.get();
            // Setup alone is enough for loading to finish: the progress bar is hidden and the list
            // is shown.
            assertEquals(View.GONE, activity.findViewById(R.id.history_progress_bar).getVisibility());
            assertEquals(View.VISIBLE, list(activity).getVisibility());
            ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
            assertEquals(4, adapter.getGroupCount());

            // The current port call's logs by time, each parent directly followed by its children.
            View parentRow = row(activity, 1);
            // The parent row shows cluster and milestone joined by a colon, while child and pilot
            // rows show the milestone name alone.
            assertEquals("Berth:Berthing", text(parentRow, R.id.historyMilestone));
            // Group name followed by the number of child logs, here the two line logs.
            assertEquals("Lines: 2", text(parentRow, R.id.historyGroups));
            assertEquals(View.VISIBLE, visibility(parentRow, R.id.historyGroups));
            // "0:10" matches the 10 minutes from the first child (40 minutes ago) to the parent
            // (30 minutes ago), in h:mm form.
            assertEquals("0:10", text(parentRow, R.id.loggedMilestone_duration));
            assertEquals(View.VISIBLE, visibility(parentRow, R.id.loggedMilestone_label_duration));
            assertEquals(parent.getOccurred().toString("yyyy-MM-dd HH:mm"), text(parentRow, R.id.historyOccurredTime));
            // F1, the first field and a search field, is the parent's header field.
            assertEquals("Vessel", text(parentRow, R.id.logged_milestone_field_name));
            assertEquals("Nordic Star", text(parentRow, R.id.logged_milestone_field_value));
            assertEquals(View.VISIBLE, visibility(parentRow, R.id.explication_icon));
            assertEquals(View.VISIBLE, visibility(parentRow, R.id.iconEditMilestoneLog));
            assertEquals(View.GONE, visibility(parentRow, R.id.border_left));
            assertFalse(parentRow.isClickable());

            View childRow = row(activity, 2);
            // Child rows are built from the card item layout, not the group layout.
            assertEquals(R.id.arl_card_item, childRow.getId());
            assertEquals("Line fast", text(childRow, R.id.historyMilestone));
            assertEquals("Bow", text(childRow, R.id.logged_milestone_field_value));
            assertEquals(View.GONE, visibility(childRow, R.id.historyPostTimestamp));
            assertEquals("Stern", text(row(activity, 3), R.id.logged_milestone_field_value));
            assertEquals(View.VISIBLE, visibility(row(activity, 3), R.id.historyPostTimestamp));

            View plainRow = row(activity, 0);
            assertEquals("Pilot on board", text(plainRow, R.id.historyMilestone));
            assertEquals(View.GONE, visibility(plainRow, R.id.historyGroups));
            assertEquals(View.GONE, visibility(plainRow, R.id.loggedMilestone_duration));
            assertEquals(View.VISIBLE, visibility(plainRow, R.id.border_left));
            assertTrue("only the header field: the row does not expand", plainRow.isClickable());
            ArlCommentConfiguration comments = plainRow.findViewById(R.id.iconComment);
            // The counter shows the one comment stored in setup.
            assertEquals("1", text(comments, R.id.arl_comment_counter));
            // Read-only in the history: a tap opens nothing.
            comments.performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Expanded, the parent lists its fields except the header field, which is collapsed.
            View details = adapter.getChildView(1, 0, true, null, list(activity));
            RecyclerView fields = details.findViewById(R.id.logged_milestone_item_fields_recyclerView);
            // The count of 2 includes the header row: it stays in the adapter and is only bound at
            // zero height, as the adapter check in expandedDetailsShowEveryValueRow shows.
            assertEquals(2, fields.getAdapter().getItemCount());
        }
    }

    @Test
    public void logStoredWhileTheHistoryIsOpenIsListedAfterTheRefresh() {
        try (ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup()) {
            HistoryActivity activity = controller.get();
            // Saved after the screen loaded and newer than every other log, so after the reload it
            // becomes the last row, index 4.
            MilestoneLog late = log("m-pilot", DateTime.now().minusMinutes(1), null, "P1", "Late");
            late.setPortCallId("pc-1");
            logs.save(late);

            ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
            // The open screen does not notice the new log by itself.
            assertEquals(4, adapter.getGroupCount());
            MarineLoggerApplication.getInstance().setIsNeedHistoryRefresh(true);
            // With the refresh flag set, pausing and resuming reloads the data into the same
            // adapter object, which now reports 5 groups.
            controller.pause().resume();
            assertEquals(5, adapter.getGroupCount());
            assertEquals("Late", text(row(activity, 4), R.id.logged_milestone_field_value));
        }
    }

    @Test
    public void expandedDetailsShowEveryValueRow() {
        // The only configured field is the one never taken as the header.
        MilestoneLog coded = log("m-code", DateTime.now().minusMinutes(5), null, "325", "X1");
        // Five minutes old, it is the newest log and is listed last, at index 4.
        coded.setPortCallId("pc-1");
        logs.save(coded);
        try (ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup()) {
            HistoryActivity activity = controller.get();
            assertEquals("Coded", text(row(activity, 4), R.id.historyMilestone));
            View details = list(activity).getExpandableListAdapter().getChildView(4, 0, true, null, list(activity));
            RecyclerView fields = details.findViewById(R.id.logged_milestone_item_fields_recyclerView);
            // The one value row is listed and not collapsed as a header.
            assertEquals(1, fields.getAdapter().getItemCount());

            // A row holder collapsed for the header field and recycled for a value row shows again.
            LoggedMilestoneDetailsAdapter rows = new LoggedMilestoneDetailsAdapter(activity, Arrays.asList(
                    new LoggedMilestoneDetails("Vessel", "Nordic Star"), new LoggedMilestoneDetails("Remark", "Port side")), "Vessel");
            // Created with the real RecyclerView as parent, so the inflated row gets its layout
            // params.
            LoggedMilestoneDetailsAdapter.ViewHolder holder = rows.onCreateViewHolder(fields, 0);
            // Position 0 is the header field "Vessel", so its row is bound at height 0.
            rows.onBindViewHolder(holder, 0);
            assertEquals(0, holder.itemView.getLayoutParams().height);
            // Rebinding the same holder to a value row must restore WRAP_CONTENT, or a recycled
            // holder would stay hidden.
            rows.onBindViewHolder(holder, 1);
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, holder.itemView.getLayoutParams().height);
        }
    }

    @Test
    public void editIconOpensEditorWhileTheEditWindowIsOpenElseWarns() {
        // Two hours old, outside the 60-minute edit window, and the oldest log, so it is row 0;
        // this moves the pilot log to 1 and the parent to 2.
        MilestoneLog old = log("m-pilot", DateTime.now().minusHours(2), null, "P1", "Old");
        old.setPortCallId("pc-1");
        logs.save(old);
        try (ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup()) {
            HistoryActivity activity = controller.get();
            ShadowActivity shadow = shadowOf(activity);

            // Row 2 is the parent, still inside the window, so the editor opens with its log id
            // and the fields edit mode.
            row(activity, 2).findViewById(R.id.iconEditMilestoneLog).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(LogMilestoneActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(parent.getId(), intent.getStringExtra(activity.getString(R.string.milestone_log_id_extra)));
            assertEquals(ActivityMode.EDIT_MILISTONE_ACTIVITY_MODE_FIELDS.getValue(),
                    intent.getIntExtra(activity.getString(R.string.milestone_activity_mode_extra), -1));

            View oldRow = row(activity, 0);
            // The icon is hidden, yet performClick still runs its listener; the result must be a
            // warning dialog rather than an editor.
            assertEquals(View.GONE, visibility(oldRow, R.id.iconEditMilestoneLog));
            oldRow.findViewById(R.id.iconEditMilestoneLog).performClick();
            // The dialog is added by a fragment transaction that only completes once the main
            // looper runs.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadow.getNextStartedActivity());
            assertNotNull(activity.getFragmentManager().findFragmentByTag(ArlMessageDialog.TAG));
        }
    }

    @Test
    public void commentEnteredForALogIsSavedAndCounted() {
        try (ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup()) {
            HistoryActivity activity = controller.get();
            // The adapter's comment callback is called directly with a log id.
            MilestoneHistoryAdapter adapter = (MilestoneHistoryAdapter) list(activity).getExpandableListAdapter();

            // Whitespace-only input is dropped, leaving the single comment from setup.
            adapter.onValueEntered(plain.getId(), "   ");
            assertEquals(1, logs.getById(plain.getId()).getCommentList().size());

            // A real comment is appended after the existing one, and the saved log is marked as
            // not synced.
            adapter.onValueEntered(plain.getId(), "Second tug ordered");
            MilestoneLog saved = logs.getById(plain.getId());
            assertEquals(2, saved.getCommentList().size());
            assertEquals("Second tug ordered", saved.getCommentList().get(1).getText());
            assertFalse(saved.getIsSynced());
            // The row is bound again, so the counter reflects the saved count of 2.
            assertEquals("2", text(row(activity, 0), R.id.arl_comment_counter));
        }
    }

    @Test
    public void commentControlOpensTheCommentsScreenWhichReturnsOnlyATypedComment() {
        try (ActivityController<HistoryActivity> host = Robolectric.buildActivity(HistoryActivity.class).setup()) {
            // A standalone control on the history activity; with parameters built from false, a
            // click starts nothing.
            ArlCommentConfiguration control = new ArlCommentConfiguration(host.get());
            control.setCommentParameters(new com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters(false));
            control.performClick();
            assertNull(shadowOf(host.get()).getNextStartedActivityForResult());

            // Once enabled, tapping the control's image starts the comments screen for a result
            // with REQUEST_ADD_COMMENT.
            control.setEnabled(true);
            control.findViewById(R.id.arl_comment_image_view).performClick();
            ShadowActivity.IntentForResult started = shadowOf(host.get()).getNextStartedActivityForResult();
            assertEquals(ArlCommentConfiguration.REQUEST_ADD_COMMENT, started.requestCode);
            assertEquals(ArlCommentsActivity.class.getName(), started.intent.getComponent().getClassName());
        }

        try (ActivityController<ArlCommentsActivity> screen = Robolectric.buildActivity(ArlCommentsActivity.class).setup()) {
            // Saving with no text returns RESULT_CANCELED.
            screen.get().findViewById(R.id.arl_comment_save_button).performClick();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        }
        try (ActivityController<ArlCommentsActivity> screen = Robolectric.buildActivity(ArlCommentsActivity.class).setup()) {
            ((EditText) screen.get().findViewById(R.id.arl_comment_edit_text)).setText(" Fender damaged ");
            screen.get().findViewById(R.id.arl_comment_save_button).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
            CommentItem comment = (CommentItem) shadowOf(screen.get()).getResultIntent()
                    .getSerializableExtra(ArlCommentConfiguration.EXTRA_COMMENT);
            assertEquals("Fender damaged", comment.getText());
            assertTrue(screen.get().isFinishing());
        }
    }
}
