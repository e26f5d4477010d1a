/*
 * Wraps a list of port calls so they travel as one object.
 */
package arl.terminal.marinelogger.domain.entities.dto;

import java.util.List;

public class PortCallSetDTO {
    public List<PortCallDTO> portCalls;
}
