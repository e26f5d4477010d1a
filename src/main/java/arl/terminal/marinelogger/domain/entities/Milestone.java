/*
 * Domain milestone built from a MilestoneDTO, with lookups over its per-cluster configuration.
 * getConfigurationFieldsForCluster picks the first cluster whose id matches and has fields, then
 * sorts those fields by order. getBitmap loads the icon file that MilestoneImageHelper maps from
 * imageIdentifier.
 */
package arl.terminal.marinelogger.domain.entities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import arl.terminal.marinelogger.common.enums.BehaviourType;
import arl.terminal.marinelogger.data.MilestoneImageHelper;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneClusterDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class Milestone {
    private String id;
    private String name;
    private Integer level;
    private String colour;
    private String imageIdentifier;
    private DateTime version;
    private BehaviourType behaviourType;
    private String groupName;
    private String parentId;
    /**
     * The DTO's own list, assigned without copying, so changes made through either object show in
     * both.
     */
    private List<MilestoneClusterDTO> clusters;

    public Milestone(MilestoneDTO dto) {
        id = dto.id;
        name = dto.name;
        level = dto.level;
        colour = dto.colour;
        imageIdentifier = dto.imageIdentifier;
        version = dto.version;
        behaviourType = dto.behaviourType;
        groupName = dto.groupName;
        parentId = dto.parentId;
        // Only the reference is taken here; the list entries are the DTO's cluster objects.
        clusters = dto.clusters;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getLevel() {
        return level;
    }

    public String getColour() {
        return colour;
    }

    public String getImageIdentifier() {
        return imageIdentifier;
    }

    public BehaviourType getBehaviourType() {
        return behaviourType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getParentId() {
        return parentId;
    }

    public List<MilestoneClusterDTO> getClusters() {
        return clusters;
    }

    /**
     * The fields for the cluster in configuration order (by order, nulls last); empty when the
     * milestone is not in that cluster.
     */
    public List<ConfigurationField> getConfigurationFieldsForCluster(String clusterId) {
        List<ConfigurationField> fields = new ArrayList<>();
        if (clusters != null) {
            for (MilestoneClusterDTO cluster : clusters) {
                // A null clusterId never matches. A matching cluster with null fields is passed
                // over, and the search goes on to later clusters with that id.
                if (cluster.id != null && cluster.id.equals(clusterId) && cluster.configurationFields != null) {
                    fields.addAll(cluster.configurationFields);
                    // Only the first usable match counts; later clusters with the same id are
                    // ignored.
                    break;
                }
            }
        }
        // Orders 3, null, 1 become 1, 3, null, since a null order compares after any number.
        // Collections.sort is stable, so fields tied on order, or both null, keep their configured
        // order.
        Collections.sort(fields, (f1, f2) -> {
            if (f1.getOrder() == null || f2.getOrder() == null) {
                return f1.getOrder() == null ? (f2.getOrder() == null ? 0 : 1) : -1;
            }
            return f1.getOrder().compareTo(f2.getOrder());
        });
        return fields;
    }

    /**
     * The stored icon, or null when it has not been downloaded.
     */
    public Bitmap getBitmap(Resources resources) {
        File file = MilestoneImageHelper.getMilestoneImageFile(imageIdentifier);
        // A null file or one not on disk means the icon is not stored, so there is nothing to
        // decode.
        if (file == null || !file.exists()) {
            return null;
        }
        // BitmapFactory also returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
