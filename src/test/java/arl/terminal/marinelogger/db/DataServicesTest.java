/*
 * Exercises the milestone, planned-log, port-call, settings, milestone-log and photo services
 * against their SQLite repositories under Robolectric, feeding them DTOs parsed from compact JSON.
 * Small builders produce the milestone, plan, port-call, settings and log fixtures. Each test
 * syncs or saves these through a service and then checks ordering, filtering, replacement and
 * deletion rules through the read methods. Several tests sync milestones first, because later
 * services look up clusters and milestones from what that sync stored.
 */
package arl.terminal.marinelogger.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.data.MilestoneImageHelper;
import arl.terminal.marinelogger.domain.entities.LogPhoto;
import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.MilestoneCluster;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLog;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneIconDTO;
import arl.terminal.marinelogger.domain.entities.dto.LogPhotoResultDTO;
import arl.terminal.marinelogger.domain.entities.dto.PlannedMilestoneLogDTO;
import arl.terminal.marinelogger.domain.entities.dto.PortCallSetDTO;
import arl.terminal.marinelogger.domain.entities.dto.SettingDTO;
import arl.terminal.marinelogger.domain.services.LogPhotoService;
import arl.terminal.marinelogger.domain.services.MilestoneLogService;
import arl.terminal.marinelogger.domain.services.MilestoneService;
import arl.terminal.marinelogger.domain.services.PlannedMilestoneLogService;
import arl.terminal.marinelogger.domain.services.PortCallService;
import arl.terminal.marinelogger.domain.services.SettingsService;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data services through the real SQLite repositories. */
@RunWith(RobolectricTestRunner.class)
public class DataServicesTest {
    /**
     * Gson with the Joda converters, so DateTime fields parse from and serialize to the same text;
     * plan and portCalls embed gson.toJson of a DateTime for that reason.
     */
    private final Gson gson = Converters.registerDateTime(new GsonBuilder()).create();

    /**
     * Fixtures are written with single quotes, and every one is turned into a double quote before
     * parsing, so fixture text cannot contain a literal apostrophe.
     */
    private <T> T json(String text, java.lang.reflect.Type type) {
        return gson.fromJson(text.replace('\'', '"'), type);
    }

    /**
     * Builds one milestone JSON object whose name equals its id and whose image identifier is "i-"
     * plus the id. A null parentId becomes a JSON null, and clusters is pasted raw as the array
     * body.
     */
    private static String milestone(String id, int level, String parentId, String clusters) {
        return "{'id':'" + id + "','name':'" + id + "','level':" + level + ",'colour':'#00FF00','imageIdentifier':'i-" + id
                + "','behaviourType':'Durational','parentId':" + (parentId == null ? "null" : "'" + parentId + "'")
                + ",'clusters':[" + clusters + "]}";
    }

    /**
     * Berth lists field 2 before field 1 but gives them order 2 and 1, so the expected result [1,
     * 2] from getConfigurationFields shows sorting by order rather than by list position.
     */
    private static final String BERTH = "{'id':'c1','name':'Berth','isDeleted':false,'configurationFields':["
            + "{'fieldCode':'2','fieldName':'Second','valueType':'TEXT','order':2},"
            + "{'fieldCode':'1','fieldName':'Kids','valueType':'CHILD_MILESTONE_LIST','order':1}]}";
    private static final String ANCHOR = "{'id':'c0','name':'Anchor','isDeleted':false}";
    /**
     * The only deleted cluster, used to check which cluster queries skip it.
     */
    private static final String OLD = "{'id':'c2','name':'Old','isDeleted':true}";

    /**
     * Three milestones listed as m3, m1, m2 so that level ordering is visible. All three are in
     * Berth, m1 is also in the deleted Old cluster, and m2, a child of m1, is also in Anchor.
     */
    private List<MilestoneDTO> milestones() {
        return json("[" + milestone("m3", 3, null, BERTH) + "," + milestone("m1", 1, null, BERTH + "," + OLD) + ","
                + milestone("m2", 2, "m1", BERTH + "," + ANCHOR) + "]", new TypeToken<List<MilestoneDTO>>() {}.getType());
    }

    private static List<String> ids(List<Milestone> milestones) {
        List<String> ids = new ArrayList<>();
        for (Milestone m : milestones) ids.add(m.getId());
        return ids;
    }

    @Test
    public void milestonesByLevelAndClustersByName() throws Exception {
        MilestoneService service = new MilestoneService(new MilestoneDBRepository());
        assertTrue(service.syncWith(milestones()));

        // Stored in the order m3, m1, m2 yet returned as m1, m2, m3, by level.
        assertEquals(Arrays.asList("m1", "m2", "m3"), ids(service.getMilestonesByClusterIdOrderedByLevel("c1")));
        // m2 is found under its parent m1 through Anchor, a cluster that m1 itself does not belong
        // to.
        assertEquals(Arrays.asList("m2"), ids(service.getMilestonesByParentIdOrderedByLevel("m1", "c0")));
        List<MilestoneCluster> clusters = service.getNotDeletedClustersOrderedByName();
        // Old is deleted, so only Anchor and Berth remain, sorted by name; the next line counts
        // all three.
        assertEquals(Arrays.asList("Anchor", "Berth"), Arrays.asList(clusters.get(0).getName(), clusters.get(1).getName()));
        assertEquals(3, service.getAllClustersIncludingDeleted().size());
        assertEquals("Berth", service.getFirstOrDefaultMilestoneClusterNameById("c1"));

        Milestone m1 = service.getMilestone("m1");
        assertEquals(Arrays.asList("1", "2"), new ArrayList<>(service.getConfigurationFields(m1, "c1")));
        // True for Berth, where m1 and its child m2 both belong, and false for Anchor, which m1 is
        // not in.
        assertTrue(service.isMilestoneParent(m1, "c1"));
        assertFalse(service.isMilestoneParent(m1, "c0"));
        // Every fixture milestone has the Durational behaviour type.
        assertTrue(service.IsExistDurationMilestoneInApplication());
        // Syncing the same DTOs again reports no new milestones.
        assertFalse(service.areNewMilestonesArrivedInDTO(milestones()));
    }

    @Test
    public void iconIsNewOnlyWhenLaterThanStoredVersion() throws Exception {
        MilestoneService service = new MilestoneService(new MilestoneDBRepository());
        List<MilestoneDTO> dtos = milestones();
        DateTime stored = new DateTime(2024, 5, 1, 0, 0);
        assertEquals(3, service.getNewImageIdentifiers(dtos).size()); // nothing stored yet

        MilestoneIconDTO icon = new MilestoneIconDTO();
        icon.imageIdentifier = "i-m1";
        icon.version = stored;
        service.setMilestoneImageVersion(icon);

        // The dtos are m3, m1, m2 in that order. m3 at the stored time is not reported, m1 one
        // second later is, and m2 without a version is reported too.
        dtos.get(0).version = stored;
        dtos.get(1).version = stored.plusSeconds(1);
        dtos.get(2).version = null;
        assertEquals(Arrays.asList("i-m1", "i-m2"), service.getNewImageIdentifiers(dtos));
    }

    @Test
    public void iconsAreStoredAsFiles() throws Exception {
        MilestoneService service = new MilestoneService(new MilestoneDBRepository());
        service.syncWith(milestones());
        // Each identifier without an icon file is listed, in the order of the synced DTOs.
        assertEquals(Arrays.asList("i-m3", "i-m1", "i-m2"), MilestoneImageHelper.getSkippedMilestoneImages(service.getAllImageIdentifiers()));
        assertNull(service.getMilestone("m1").getBitmap(null));

        MilestoneIconDTO icon = new MilestoneIconDTO();
        icon.imageIdentifier = "i-m1";
        icon.image = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        // Writes the icon file for i-m1, which takes it off the skipped list and lets getBitmap
        // load it.
        MilestoneImageHelper.saveNewMilestoneImage(icon);
        assertEquals(Arrays.asList("i-m3", "i-m2"), MilestoneImageHelper.getSkippedMilestoneImages(service.getAllImageIdentifiers()));
        assertNotNull(service.getMilestone("m1").getBitmap(null));
    }

    /**
     * Builds a plan for milestone m1 with note tug, level 1 and one BOOLEAN field with code 2 set
     * to true. The planned time goes through gson so that its format matches what the DTO parser
     * expects.
     */
    private PlannedMilestoneLogDTO plan(String id, String portCall, String cluster, String version, DateTime planned) {
        return json("{'id':'" + id + "','portCallId':'" + portCall + "','milestoneId':'m1','milestoneClusterId':'" + cluster
                + "','name':'Plan " + id + "','note':'tug','level':1,'version':'" + version + "','plannedTime':"
                + gson.toJson(planned) + ",'fields':[{'fieldCode':'2','fieldType':'BOOLEAN','fieldBooleanValue':true}]}",
                PlannedMilestoneLogDTO.class);
    }

    @Test
    public void plannedLogsPerPortCall() throws Exception {
        MilestoneService milestoneService = new MilestoneService(new MilestoneDBRepository());
        milestoneService.syncWith(milestones());
        PlannedMilestoneLogService service = new PlannedMilestoneLogService(new PlannedMilestoneLogDBRepository());
        DateTime now = DateTime.now();
        // px names the unknown cluster nope, so the sync drops it, and its version 2099 never
        // affects pc1.
        service.syncWith(Arrays.asList(plan("p1", "pc1", "c1", "2024-01-02", now), plan("p2", "pc1", "c1", "2024-01-03", now.minusDays(10)),
                plan("p3", "pc2", "c1", "2024-01-09", now), plan("px", "pc1", "nope", "2099", now)),
                milestoneService.getAllClustersIncludingDeleted(), milestoneService.getAllMilestones());

        // This is p2's version, the newer of the two stored plans of pc1.
        assertEquals("2024-01-03", service.getVersion("pc1"));
        // A port call without plans yields an empty string, not null.
        assertEquals("", service.getVersion("pc9"));
        assertNull(service.getPlannedMilestoneLog("px"));
        // The true boolean field is shown as YES.
        assertEquals("YES", service.getPlannedMilestoneLog("p1").getPlannedFields().get(0).getValue(null));

        MarineLoggerApplication.getInstance().setCurrentPortCall(new PortCall("pc1", "PC 1", null, null, null));
        // With pc1 current, only p1 and p2 match; p3 belongs to pc2.
        assertEquals(2, service.searchPlannedMilestoneLogs("m1", null, "c1", "PLAN", null, 1).size());
        assertEquals(0, service.searchPlannedMilestoneLogs("m9", null, null, null, null, null).size());
        service.confirmPlannedMilestoneLog("p1");
        // After p1 is confirmed, a search by the note tug returns p2 alone, so confirmed plans
        // leave the results.
        List<PlannedMilestoneLog> found = service.searchPlannedMilestoneLogs(null, Collections.singletonList("m1"), null, null, "tug", null);
        assertEquals(1, found.size());
        assertEquals("p2", found.get(0).getId());
        assertTrue(service.isExistPlans("m1", "c1", "pc2", null));

        // p2 was planned ten days back, which is older than the one-day cutoff, so it is removed.
        service.deleteOldPlannedMilestoneLogs(now.minusDays(1));
        assertNull(service.getPlannedMilestoneLog("p2"));
        PlannedMilestoneLogDTO remove = plan("p3", "pc2", "c1", "x", now);
        // A DTO flagged as deleted removes the stored p3 when it is synced.
        remove.isDeleted = true;
        service.syncWith(Collections.singletonList(remove), milestoneService.getAllClustersIncludingDeleted(), milestoneService.getAllMilestones());
        assertFalse(service.isExistPlans("m1", "c1", "pc2", null));

        // A plan for no particular milestone is kept, also while no milestones are stored.
        PlannedMilestoneLogDTO any = plan("p4", "pc2", "c1", "x", now);
        any.milestoneId = null;
        service.syncWith(Collections.singletonList(any), milestoneService.getAllClustersIncludingDeleted(), Collections.emptyList());
        assertNotNull(service.getPlannedMilestoneLog("p4"));
    }

    /**
     * Builds a port-call set whose arrivals rise by one day per position, so later arguments
     * arrive later.
     */
    private PortCallSetDTO portCalls(String... ids) {
        StringBuilder s = new StringBuilder("{'portCalls':[");
        for (int i = 0; i < ids.length; i++) {
            s.append(i == 0 ? "" : ",").append("{'id':'").append(ids[i]).append("','name':'").append(ids[i])
                    .append("','arrival':").append(gson.toJson(new DateTime(2024, 1, 1 + i, 0, 0))).append("}");
        }
        return json(s + "]}", PortCallSetDTO.class);
    }

    @Test
    public void portCallRefreshCarriesResetFlag() {
        PortCallService service = new PortCallService(new PortCallDBRepository());
        service.refreshWith(portCalls("a", "b"));
        service.setPortCallsForPlannedLogReset();
        // The second refresh replaces the set: b disappears, c is added and a is kept.
        service.refreshWith(portCalls("c", "a"));

        assertEquals(2, service.getPortCalls().size());
        // a keeps the reset flag that was set before the refresh, while the new c starts without
        // it.
        assertTrue(service.getPortCall("a").getIsNeedPlannedLogReset());
        assertFalse(service.getPortCall("c").getIsNeedPlannedLogReset());
        assertFalse(service.isPortCallExist("b"));
        // In the last refresh a sits at position 1 and so has the later arrival of the two, which
        // makes it the last port call.
        assertEquals("a", service.getLastPortCall().getId());

        // Clearing a's flag survives the next refresh.
        service.resetCurrentPortCallForPlannedLogReset("a");
        service.refreshWith(portCalls("a"));
        assertFalse(service.getPortCall("a").getIsNeedPlannedLogReset());
        service.removeAll();
        assertFalse(service.hasPortCalls());
    }

    /**
     * Settings with photo logging allowed and a chunk size of 10; the expiration days may be null.
     */
    private static SettingDTO settings(String version, Integer expirationDays) {
        SettingDTO dto = new SettingDTO();
        dto.version = version;
        dto.allowPhotoLogging = true;
        dto.logChunkSize = 10;
        dto.dataExpirationPeriodInDays = expirationDays;
        return dto;
    }

    @Test
    public void settingsAddReplaces() {
        SettingsService service = new SettingsService(new SettingsDBRepository());
        // With nothing stored, the getters give null and a chunk size of 0.
        assertNull(service.getSettings());
        assertEquals(0, service.getLogChunkSize());
        service.add(settings("1", null).getSettingsFromDTO());
        // The second add replaces the first, so version 2 and 30 days are read back.
        service.add(settings("2", 30).getSettingsFromDTO());
        Setting setting = service.getSettings();
        assertEquals("2", service.getVersion());
        assertEquals(Integer.valueOf(30), service.getDataExpirationPeriodInDays());
        assertTrue(setting.isAllowPhotoLogging() && setting.getAllowPhotoLogging());
        // Port calls were never set in the DTO and read back as disabled.
        assertFalse(setting.isEnablePortCalls() || setting.getEnablePortCalls());
        service.truncate();
        assertNull(service.getSettings());
    }

    /**
     * A log for milestone m1 in Berth; the port call and the time are the only parts that vary.
     */
    private static MilestoneLog log(String portCall, DateTime time) {
        MilestoneLog log = new MilestoneLog();
        log.setMilestoneId("m1");
        log.setMilestoneClusterId("c1");
        log.setPortCallId(portCall);
        log.setTimeValue(time);
        return log;
    }

    @Test
    public void logsStayNotSyncedUntilSentAndOldSyncedOnesAreDropped() throws Exception {
        new MilestoneService(new MilestoneDBRepository()).syncWith(milestones());
        LogPhotoDBRepository photos = new LogPhotoDBRepository();
        MilestoneLogService service = new MilestoneLogService(new MilestoneLogDBRepository(), photos);
        DateTime now = DateTime.now();
        // recent and old belong to pc1 and are five days apart; oldUnsent has no port call and is
        // six days old.
        MilestoneLog recent = log("pc1", now), old = log("pc1", now.minusDays(5)), oldUnsent = log(null, now.minusDays(6));
        for (MilestoneLog l : Arrays.asList(recent, old, oldUnsent)) service.save(l);

        List<MilestoneLog> inPortCall = service.getByPortCallId("pc1");
        // Returned by time, oldest first.
        assertEquals(Arrays.asList(old.getId(), recent.getId()), Arrays.asList(inPortCall.get(0).getId(), inPortCall.get(1).getId()));
        // Cluster and milestone are filled in from the milestone data synced at the top of the
        // test.
        assertEquals("Berth", inPortCall.get(0).getCluster().getName());
        assertEquals("m1", inPortCall.get(0).getMilestone().getName());

        // A null id array marks nothing as sent.
        service.setAsSent(null);
        assertEquals(3, service.getNotSyncedMilestoneLogs().size());
        service.setAsSent(new String[]{recent.getId(), old.getId()});
        assertEquals(Collections.singletonList(oldUnsent.getId()), Arrays.asList(service.getNotSyncedMilestoneLogs().get(0).getId()));

        File file = File.createTempFile("photo", ".jpg");
        LogPhotoService photoService = new LogPhotoService(photos);
        // The photo stays pending until setAsSent receives a result with its id, and afterwards it
        // still belongs to the log.
        LogPhoto photo = photoService.addPendingPhoto(old.getId(), file);
        assertEquals(1, photoService.getPendingForSync().size());
        LogPhotoResultDTO result = new LogPhotoResultDTO();
        result.id = photo.getId();
        photoService.setAsSent(result);
        assertEquals(0, photoService.getPendingForSync().size());
        assertEquals(1, service.getById(old.getId()).getPhotos().size());

        service.deleteOldMilestoneLogs(); // no settings: nothing is dropped
        // Logs without a port call are counted through getByPortCallId(null).
        assertEquals(3, service.getByPortCallId("pc1").size() + service.getByPortCallId(null).size());
        new SettingsService(new SettingsDBRepository()).add(settings("1", 2).getSettingsFromDTO());
        // With a two-day expiration, the five-day-old synced log is removed together with its
        // photo file. The recent log stays, and the six-day-old log stays because it was never
        // sent.
        service.deleteOldMilestoneLogs();
        assertNull(service.getById(old.getId()));
        assertFalse(file.exists());
        assertEquals(recent.getId(), service.getById(recent.getId()).getId());
        assertEquals(oldUnsent.getId(), service.getById(oldUnsent.getId()).getId());
    }
}
