/*
 * Holds a port call's id, name, vessel and arrival and departure times, plus a flag marking that
 * its planned logs need a reset. PortCallDBRepository stores the whole object as JSON and also
 * copies the id, arrival and flag into columns.
 */
package arl.terminal.marinelogger.domain.entities;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Serializable: the current port call is kept in SharedPreferences through Base64Serializer.
 */
public class PortCall implements Serializable {
    /**
     * Fixed so that bytes saved earlier still deserialize after compatible changes; changing it
     * makes those stored bytes fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String vesselName;
    private DateTime arrival;
    private DateTime departure;
    /**
     * Not a constructor argument, so it starts false. PortCallDBRepository stores it as 1 or 0 and
     * getPortCallsForReset selects the rows holding 1.
     */
    private boolean isNeedPlannedLogReset;

    public PortCall(String id, String name, String vesselName, DateTime arrival, DateTime departure) {
        this.id = id;
        this.name = name;
        this.vesselName = vesselName;
        this.arrival = arrival;
        this.departure = departure;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVesselName() {
        return vesselName;
    }

    public DateTime getArrival() {
        return arrival;
    }

    public DateTime getDeparture() {
        return departure;
    }

    public boolean getIsNeedPlannedLogReset() {
        return isNeedPlannedLogReset;
    }

    public void setIsNeedPlannedLogReset(boolean isNeedPlannedLogReset) {
        this.isNeedPlannedLogReset = isNeedPlannedLogReset;
    }
}
