/*
 * Entry screen that waits for the location permission decision, starts the application's services
 * once per process, and then either sends the user to pairing or builds two lists. showStartScreen
 * checks the stored token and sets up the layout and click handlers. loadLists fills both adapters
 * from the database, and it runs again after each successful sync once the layout exists. The port
 * call list marks the application's current port call as checked. The cluster list keeps parallel
 * lists, clusters and milestones, so that click positions map back to entities.
 */
package arl.terminal.marinelogger.ui.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.db.MilestoneDBRepository;
import arl.terminal.marinelogger.db.PortCallDBRepository;
import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.MilestoneCluster;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.services.MilestoneService;
import arl.terminal.marinelogger.domain.services.PortCallService;
import arl.terminal.marinelogger.ui.view.logMilestone.LogMilestoneActivity;

import com.zaldalor.shipping.android.sync.SyncType;
import com.zaldalor.shipping.ui.controls.activities.pairing.ArlPairActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Launcher: asks for the location permission, starts the time and location services, and shows
 * the pairing screen while there is no token. Otherwise it lists the port calls (when the settings
 * enable them; tapping one makes it current) and the clusters with their milestones by level;
 * tapping a milestone opens LogMilestoneActivity for it.
 */
public class MainActivity extends ActivityBase {
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * One map key both fills the adapter rows and binds them to text1.
     */
    private static final String NAME_KEY = "name";

    /**
     * The application whose services were started, so they start once per process.
     */
    private static MarineLoggerApplication servicesStartedFor;

    private ListView portCallList;
    private ExpandableListView clusterList;
    /**
     * loadLists reassigns these, and the click listeners read them at click time, so positions
     * always index the current adapter contents.
     */
    private List<PortCall> portCalls = new ArrayList<>();
    private List<MilestoneCluster> clusters = new ArrayList<>();
    /**
     * milestones.get(i) holds the milestones of clusters.get(i) in level order, matching group i
     * of the expandable list.
     */
    private List<List<Milestone>> milestones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the permission already granted, the screen is built at once; otherwise nothing is
        // shown until onRequestPermissionsResult runs.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startServicesOnce();
            showStartScreen();
        } else {
            // Both fine and coarse location are requested, but only the first result, fine,
            // decides whether the services start.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this activity's request is handled. Only grantResults[0] is checked, and an empty
        // array, as on a cancelled request, counts as denied.
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        // The location services need the permission; without it the app runs without them.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startServicesOnce();
        }
        showStartScreen();
    }

    @Override
    public void onSyncSuccessfully(SyncType syncType) {
        super.onSyncSuccessfully(syncType);
        // A sync can finish before the layout exists, for example while the permission dialog is
        // up, so the lists reload only after showStartScreen has set clusterList.
        if (clusterList != null) {
            loadLists();
        }
    }

    /**
     * The static field outlives this activity, so rotating or reopening the screen does not start
     * the services a second time.
     */
    private static void startServicesOnce() {
        MarineLoggerApplication application = MarineLoggerApplication.getInstance();
        if (servicesStartedFor != application) {
            servicesStartedFor = application;
            application.startServices();
        }
    }

    private void showStartScreen() {
        // A null token means the device is not paired; any non-null token lets the screen build.
        String token = MarineLoggerApplication.getInstance().getArlComponent().provideAuthenticationService().getToken();
        if (token == null) {
            startActivity(new Intent(this, ArlPairActivity.class));
            // Finishing keeps this screen from being left under the pairing screen.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        portCallList = findViewById(R.id.port_call_list);
        clusterList = findViewById(R.id.cluster_list);
        portCallList.setOnItemClickListener((parent, view, position, id) ->
                MarineLoggerApplication.getInstance().setCurrentPortCall(portCalls.get(position)));
        clusterList.setOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {
            // groupPosition and childPosition index the parallel lists built in loadLists.
            openLogMilestone(clusters.get(groupPosition), milestones.get(groupPosition).get(childPosition));
            return true;
        });
        loadLists();
    }

    private void loadLists() {
        MarineLoggerApplication application = MarineLoggerApplication.getInstance();
        // When port calls are off, the caption and list are hidden and the list gets an empty
        // adapter, which drops entries from an earlier load.
        boolean isPortCallsEnabled = application.isEnablePortCalls();
        findViewById(R.id.port_calls_caption).setVisibility(isPortCallsEnabled ? View.VISIBLE : View.GONE);
        portCallList.setVisibility(isPortCallsEnabled ? View.VISIBLE : View.GONE);

        portCalls = isPortCallsEnabled
                ? new PortCallService(new PortCallDBRepository()).getPortCalls()
                : new ArrayList<>();
        List<String> portCallNames = new ArrayList<>();
        for (PortCall portCall : portCalls) {
            // Example: a port call named A with vessel B shows as "A – B"; with no vessel it shows
            // as just A.
            portCallNames.add(portCall.getVesselName() == null
                    ? portCall.getName()
                    : portCall.getName() + " – " + portCall.getVesselName());
        }
        portCallList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, portCallNames));
        PortCall current = application.getCurrentPortCall();
        // The current port call is matched by id, because the application's copy need not be the
        // same object as the ones just loaded; with no current port call the loop does not run.
        for (int i = 0; current != null && i < portCalls.size(); i++) {
            if (portCalls.get(i).getId().equals(current.getId())) {
                portCallList.setItemChecked(i, true);
            }
        }

        MilestoneService milestoneService = new MilestoneService(new MilestoneDBRepository());
        clusters = milestoneService.getNotDeletedClustersOrderedByName();
        milestones = new ArrayList<>();
        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        for (MilestoneCluster cluster : clusters) {
            List<Milestone> clusterMilestones = milestoneService.getMilestonesByClusterIdOrderedByLevel(cluster.getId());
            milestones.add(clusterMilestones);
            groupData.add(Collections.singletonMap(NAME_KEY, cluster.getName()));
            List<Map<String, String>> children = new ArrayList<>();
            for (Milestone milestone : clusterMilestones) {
                children.add(Collections.singletonMap(NAME_KEY, milestone.getName()));
            }
            childData.add(children);
        }
        String[] from = {NAME_KEY};
        int[] to = {android.R.id.text1};
        // Groups use the expandable item layout and children the plain list item, and both bind
        // NAME_KEY to text1.
        clusterList.setAdapter(new SimpleExpandableListAdapter(this,
                groupData, android.R.layout.simple_expandable_list_item_1, from, to,
                childData, android.R.layout.simple_list_item_1, from, to));
    }

    private void openLogMilestone(MilestoneCluster cluster, Milestone milestone) {
        Intent intent = new Intent(this, LogMilestoneActivity.class);
        // The ids go in extras keyed by string resources; LogMilestoneFragment uses the same keys
        // when it opens child logs.
        intent.putExtra(getString(R.string.milestone_cluster_id_extra), cluster.getId());
        intent.putExtra(getString(R.string.milestone_id_extra), milestone.getId());
        startActivity(intent);
    }
}
