/*
 * Copies the five port call fields of a DTO into a new PortCall; a null DTO throws
 * NullPointerException.
 */
package arl.terminal.marinelogger.infrastructure.mappers;

import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.dto.PortCallDTO;

public class PortCallDtoToPortCallMapper {

    public PortCall map(PortCallDTO dto) {
        return new PortCall(dto.id, dto.name, dto.vesselName, dto.arrival, dto.departure);
    }
}
