package arl.terminal.marinelogger.refactor.sync;

import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.dto.LogPhotoResultDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneIconDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneLogDTO;
import arl.terminal.marinelogger.domain.entities.dto.PlannedMilestoneLogDTO;
import arl.terminal.marinelogger.domain.entities.dto.PortCallSetDTO;
import arl.terminal.marinelogger.domain.entities.dto.SettingDTO;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's mobile API, relative to the server root (FlavorSettings.getServerApiPath()).
 */
public interface IMarineLoggerWebApi {
    /**
     * Parsed straight into the MilestoneLog entity, while the other calls answer DTOs. Each Call
     * runs once; clone it to retry.
     */
    @GET("api/mobile/milestoneLogs")
    Call<List<MilestoneLog>> downloadMilestoneLogs();

    @GET("api/mobile/portCalls")
    Call<PortCallSetDTO> getPortCalls();

    /** An empty version asks for the settings whatever their version; no content when up to date. */
    @GET("api/mobile/settings")
    Call<SettingDTO> getSettings(@Query("version") String version);

    /**
     * All milestones of the application in one language. The call below gives the same list for a
     * single port call.
     */
    @GET("api/mobile/milestones")
    Call<List<MilestoneDTO>> getMilestonesByAppNameLang(@Query("appName") String appName, @Query("lang") String lang);

    @GET("api/mobile/portCalls/{portCallId}/milestones")
    Call<List<MilestoneDTO>> getMilestonesLang(@Path("portCallId") String portCallUUID, @Query("appName") String appName, @Query("lang") String lang);

    /** Planned logs changed after version; an empty version gives them all. */
    @GET("api/mobile/plannedMilestoneLogs")
    Call<List<PlannedMilestoneLogDTO>> getPlannedMilestoneLogsByAppName(@Query("appName") String appName, @Query("portCallId") String portCallUUID, @Query("version") String version);

    /**
     * POST, because the list of image identifiers travels in the body.
     */
    @POST("api/mobile/milestones/icons")
    Call<List<MilestoneIconDTO>> getMilestoneIcons(@Body List<String> imageIdentifiers);

    /** Answers the ids of the logs the server stored. */
    @POST("api/mobile/milestoneLogs")
    Call<String[]> sendMilestoneLogs(@Body List<MilestoneLogDTO> logs);

    @Multipart
    @POST("api/mobile/photos")
    Call<LogPhotoResultDTO> sendMovePhotos(@Part MultipartBody.Part meta, @Part MultipartBody.Part photo);
}
