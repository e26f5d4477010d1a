/*
 * Carries one port call: its id, name, vessel name, arrival and departure.
 */
package arl.terminal.marinelogger.domain.entities.dto;

import org.joda.time.DateTime;

public class PortCallDTO {
    public String id;
    public String name;
    public String vesselName;
    public DateTime arrival;
    public DateTime departure;
}
