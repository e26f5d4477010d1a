/*
 * Keeps the milestone list in SQLite. refreshWith replaces all rows of milestone,
 * milestone_cluster_link and milestone_cluster in one transaction. It stores each milestone as
 * JSON with id and parentId columns, links it to its non-deleted clusters and writes one record
 * per cluster. The cluster-based reads join through the link table, so only milestones linked to
 * that cluster are returned. Icon versions live in milestone_icon, where setVersion writes them
 * and getMilestoneVersion reads the latest.
 */
package arl.terminal.marinelogger.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import arl.terminal.marinelogger.common.enums.BehaviourType;
import arl.terminal.marinelogger.db.source.DatabaseManager;
import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.MilestoneCluster;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneClusterDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneIconDTO;
import arl.terminal.marinelogger.domain.repository.IMilestoneRepository;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Milestones (JSON), the clusters taken from them, and the versions of the stored icons.
 */
public class MilestoneDBRepository implements IMilestoneRepository {
    /**
     * Gson with Joda DateTime converters registered, used both to write and to read the JSON
     * column.
     */
    private final Gson gson = Converters.registerDateTime(new GsonBuilder()).create();

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance().openDatabase();
    }

    private List<Milestone> query(String sql, String... args) {
        List<Milestone> milestones = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                milestones.add(gson.fromJson(c.getString(0), Milestone.class));
            }
        }
        return milestones;
    }

    @Override
    public List<Milestone> getMilestonesByClusterId(String clusterId) {
        return query("SELECT m.json FROM milestone m JOIN milestone_cluster_link l ON l.milestoneId = m.id"
                + " WHERE l.clusterId = ? ORDER BY m.rowid", clusterId);
    }

    @Override
    public List<Milestone> getMilestonesByParentId(String parentId, String clusterId) {
        // Both parentId and a link to clusterId must match, so a child not linked to that cluster
        // is left out.
        return query("SELECT m.json FROM milestone m JOIN milestone_cluster_link l ON l.milestoneId = m.id"
                + " WHERE m.parentId = ? AND l.clusterId = ? ORDER BY m.rowid", parentId, clusterId);
    }

    @Override
    public boolean refreshWith(List<Milestone> milestones) {
        // A null list returns false without touching the tables, while an empty list clears all
        // three tables and returns true.
        if (milestones == null) {
            return false;
        }
        // A cluster counts as deleted only when every milestone lists it as deleted.
        Map<String, MilestoneClusterDTO> clusters = new LinkedHashMap<>();
        SQLiteDatabase db = db();
        // If any insert throws, endTransaction runs without setTransactionSuccessful, so
        // everything is rolled back and the old rows stay.
        db.beginTransaction();
        try {
            db.delete("milestone", null, null);
            db.delete("milestone_cluster_link", null, null);
            db.delete("milestone_cluster", null, null);
            for (Milestone milestone : milestones) {
                ContentValues values = new ContentValues();
                values.put("id", milestone.getId());
                values.put("parentId", milestone.getParentId());
                values.put("json", gson.toJson(milestone));
                // insertOrThrow raises an SQLException on a constraint failure, which aborts and
                // rolls back the whole refresh.
                db.insertOrThrow("milestone", null, values);
                // A milestone without clusters is still stored but is not returned by the
                // cluster-based queries.
                if (milestone.getClusters() == null) {
                    continue;
                }
                for (MilestoneClusterDTO cluster : milestone.getClusters()) {
                    MilestoneClusterDTO known = clusters.get(cluster.id);
                    // Example: cluster X listed as deleted by M1 and then as not deleted by M2;
                    // the stored record is deleted, the new one is not, so M2's record replaces it
                    // and X is saved with isDeleted 0. In the reverse order, the first non-deleted
                    // record is kept, and its name is the one stored.
                    if (known == null || (known.isDeleted && !cluster.isDeleted)) {
                        clusters.put(cluster.id, cluster);
                    }
                    // Deleted cluster entries give no link, so the milestone is not found under
                    // that cluster.
                    if (!cluster.isDeleted) {
                        ContentValues link = new ContentValues();
                        link.put("milestoneId", milestone.getId());
                        link.put("clusterId", cluster.id);
                        db.insertOrThrow("milestone_cluster_link", null, link);
                    }
                }
            }
            // Written after the loop, once each cluster's final record is known, so each cluster
            // id is inserted once.
            for (MilestoneClusterDTO cluster : clusters.values()) {
                ContentValues values = new ContentValues();
                values.put("id", cluster.id);
                values.put("name", cluster.name);
                values.put("isDeleted", cluster.isDeleted ? 1 : 0);
                db.insertOrThrow("milestone_cluster", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public Milestone getFirstOrDefaultById(String milestoneId) {
        List<Milestone> milestones = query("SELECT json FROM milestone WHERE id = ?", milestoneId);
        return milestones.isEmpty() ? null : milestones.get(0);
    }

    @Override
    public List<Milestone> getAllMilestones() {
        return query("SELECT json FROM milestone ORDER BY rowid");
    }

    @Override
    public Boolean IsExistDurationMilestoneInApplication() {
        // Loads and parses every milestone and stops at the first Durational one.
        for (Milestone milestone : getAllMilestones()) {
            if (milestone.getBehaviourType() == BehaviourType.Durational) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DateTime getMilestoneVersion() {
        try (Cursor c = db().rawQuery("SELECT MAX(version) FROM milestone_icon", null)) {
            // MAX over an empty table, or over only NULL versions, yields one NULL row, so the
            // result is null; otherwise the stored epoch millis are turned back into a DateTime.
            return c.moveToFirst() && !c.isNull(0) ? new DateTime(c.getLong(0)) : null;
        }
    }

    @Override
    public void setVersion(MilestoneIconDTO dto) {
        ContentValues values = new ContentValues();
        values.put("imageIdentifier", dto.imageIdentifier);
        // A null version is stored as NULL, which MAX ignores.
        values.put("version", dto.version == null ? null : dto.version.getMillis());
        // CONFLICT_REPLACE replaces a row that clashes with a uniqueness constraint instead of
        // failing.
        db().insertWithOnConflict("milestone_icon", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<MilestoneCluster> queryClusters(String sql, String... args) {
        List<MilestoneCluster> clusters = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // Reads isDeleted as stored by refreshWith, where any nonzero value counts as
                // deleted.
                clusters.add(new MilestoneCluster(c.getString(0), c.getString(1), c.getInt(2) != 0));
            }
        }
        return clusters;
    }

    @Override
    public List<MilestoneCluster> getNotDeletedClustersOrderedByName() {
        return queryClusters("SELECT id, name, isDeleted FROM milestone_cluster WHERE isDeleted = 0 ORDER BY name");
    }

    @Override
    public List<MilestoneCluster> getAllClustersIncludingDeleted() {
        return queryClusters("SELECT id, name, isDeleted FROM milestone_cluster ORDER BY name");
    }

    /** Null when not found. */
    public MilestoneCluster getClusterById(String clusterId) {
        List<MilestoneCluster> clusters = queryClusters("SELECT id, name, isDeleted FROM milestone_cluster WHERE id = ?", clusterId);
        return clusters.isEmpty() ? null : clusters.get(0);
    }

    @Override
    public String getFirstOrDefaultMilestoneClusterNameById(String clusterId) {
        // Returns null both when the cluster is missing and when its name is null.
        MilestoneCluster cluster = getClusterById(clusterId);
        return cluster == null ? null : cluster.getName();
    }
}
