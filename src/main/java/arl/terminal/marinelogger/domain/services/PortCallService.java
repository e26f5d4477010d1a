/*
 * Maps incoming port call DTO sets to PortCall entities and refreshes the stored set, and manages
 * a per-port-call flag marking that planned logs need a reset. refreshWith reads the stored port
 * calls that need a reset before replacing data, so a raised flag survives a refresh for port
 * calls that arrive again. setPortCallsForPlannedLogReset raises the flag on every stored port
 * call, and resetCurrentPortCallForPlannedLogReset clears it for one port call; both write through
 * updatePortCalls. Public methods log failures and return defaults, except
 * resetCurrentPortCallForPlannedLogReset, which throws when the port call is not found.
 */
package arl.terminal.marinelogger.domain.services;

import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.dto.PortCallDTO;
import arl.terminal.marinelogger.domain.entities.dto.PortCallSetDTO;
import arl.terminal.marinelogger.domain.repository.IPortCallRepository;
import arl.terminal.marinelogger.infrastructure.mappers.PortCallDtoToPortCallMapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PortCallService
{
    private static final Logger logger = LoggerFactory.getLogger(PortCallService.class);
    /**
     * One mapper instance per service, reused for every DTO in mapPortCalls.
     */
    private final PortCallDtoToPortCallMapper mapper = new PortCallDtoToPortCallMapper();
    private IPortCallRepository repository;

    //####################START: CONSTRUCTORS SECTION####################
    public PortCallService(IPortCallRepository repository)
    {
        this.repository = repository;
    }
    //####################END: CONSTRUCTORS SECTION####################

    //####################START: PUBLIC METHODS SECTION####################
    public List<PortCall> getPortCalls()
    {
        try
        {
            return repository.getAll();
        }
        catch (Exception e)
        {
            logger.error("Error in getPortCalls(). Cause: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public PortCall getLastPortCall()
    {
        try
        {
            return repository.getLastPortCall();
        }
        catch (Exception e)
        {
            logger.error("Error in getLastPortCall(). Cause: " + e.getMessage());
            return null;
        }
    }

    public PortCall getPortCall(String portCallId)
    {
        try
        {
            return repository.getById(portCallId);
        }
        catch (Exception e)
        {
            logger.error("Error in getPortCall(). Cause: " + e.getMessage());
            return null;
        }
    }

    public void refreshWith(PortCallSetDTO dto)
    {
        try
        {
            // Mapping sits inside the try, so a failure while mapping is logged and nothing is
            // refreshed.
            List<PortCall> portCallsForSetting = mapPortCalls(dto);
            List<PortCall> portCallsFromReset = repository.getPortCallsForReset();

            List<PortCall> processedPortCalls;

            if (!portCallsFromReset.isEmpty())
            {
                processedPortCalls = new ArrayList<>();
                for (PortCall settingPortCall : portCallsForSetting)
                {
                    for (PortCall resetPortCall : portCallsFromReset)
                    {
                        // Each incoming port call is compared with every stored one by ID; for
                        // stored A flagged and incoming A and B, A gets the flag set and B keeps
                        // whatever the mapper gave it.
                        if (settingPortCall.getId().equals(resetPortCall.getId()))
                        {
                            if (resetPortCall.getIsNeedPlannedLogReset())
                            {
                                // The flag is only ever raised here, never cleared, so a stored
                                // true cannot be lost by a refresh.
                                settingPortCall.setIsNeedPlannedLogReset(true);
                            }
                        }
                    }

                    processedPortCalls.add(settingPortCall);
                }
            }
            else
            {
                // With no stored port calls awaiting a reset, the mapped list is used unchanged.
                processedPortCalls = portCallsForSetting;
            }

            repository.refreshWith(processedPortCalls);
        }
        catch (Exception e)
        {
            logger.error("Error in refreshWith(). Cause: " + e.getMessage());
        }
    }

    public void setPortCallsForPlannedLogReset()
    {
        // getPortCalls returns an empty list on failure, in which case nothing is updated.
        List<PortCall> existingPortCalls = getPortCalls();
        for (PortCall portCall : existingPortCalls)
        {
            portCall.setIsNeedPlannedLogReset(true);
        }
        updatePortCalls(existingPortCalls);
    }

    public void resetCurrentPortCallForPlannedLogReset(String currentPortCallId)
    {
        // getPortCall returns null when the port call is missing or the lookup fails, and
        // requireNonNull then throws a NullPointerException to the caller.
        PortCall portCall = Objects.requireNonNull(getPortCall(currentPortCallId));
        portCall.setIsNeedPlannedLogReset(false);
        ArrayList<PortCall> updatedPortCalls = new ArrayList<>();
        updatedPortCalls.add(portCall);
        updatePortCalls(updatedPortCalls);
    }

    private void updatePortCalls(List<PortCall> portCalls)
    {
        try
        {
            // Updates go one at a time; an exception stops the remaining ones, and earlier updates
            // are not undone here.
            for (PortCall portCall : portCalls)
            {
                repository.update(portCall);
            }
        }
        catch (Exception e)
        {
            logger.error("Error in updatePortCalls(). Cause: " + e.getMessage());
        }
    }

    private List<PortCall> mapPortCalls(PortCallSetDTO dto)
    {
        // Keeps the DTO order of port calls.
        List<PortCall> portCalls = new LinkedList<>();

        for (PortCallDTO portCallDto : dto.portCalls)
        {
            portCalls.add(mapper.map(portCallDto));
        }
        return portCalls;
    }

    public boolean hasPortCalls()
    {
        try
        {
            // Any stored port call makes this true; a lookup failure gives false.
            return repository.getFirstOrDefault() != null;
        }
        catch (Exception e)
        {
            logger.error("Error in hasPortCalls(). Cause: " + e.getMessage());
            return false;
        }
    }

    public boolean isPortCallExist(String id)
    {
        try
        {
            return repository.getById(id) != null;
        }
        catch (Exception e)
        {
            logger.error("Error in isPortCallExist(). Cause: " + e.getMessage());
            return false;
        }
    }

    public void removeAll()
    {
        try
        {
            repository.deleteAll();
        }
        catch (Exception e)
        {
            logger.error("Error in removeAll(). Cause: " + e.getMessage());
        }
    }
    //####################END: PUBLIC METHODS SECTION####################
}
