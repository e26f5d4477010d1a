package arl.terminal.marinelogger.domain.repository;

import arl.terminal.marinelogger.domain.entities.PortCall;

import java.util.List;

/**
 * Port calls stored on the device; refreshWith and deleteAll both remove every stored record.
 */
public interface IPortCallRepository {
    /** Ordered by arrival. */
    List<PortCall> getAll() throws Exception;

    /** The port call with the latest arrival; null when none. */
    PortCall getLastPortCall() throws Exception;

    /** Null when not found. */
    PortCall getById(String id) throws Exception;

    /** The stored port calls whose reset flag is set; never null. */
    List<PortCall> getPortCallsForReset() throws Exception;

    /** Replaces all stored port calls. */
    void refreshWith(List<PortCall> portCalls) throws Exception;

    void update(PortCall portCall) throws Exception;

    PortCall getFirstOrDefault() throws Exception;

    void deleteAll() throws Exception;
}
