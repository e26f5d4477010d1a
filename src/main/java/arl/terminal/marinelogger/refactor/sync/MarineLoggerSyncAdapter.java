/*
 * Runs the app's background sync on the Android sync framework. onPerformSync reads from the
 * request bundle whether the run is automatic, manual or before logout, and gates automatic runs
 * on a token, stored settings and either pending logs or an elapsed sync period. performSync then
 * pushes unsent milestone logs and photos, and pulls settings, milestones with their icons, port
 * calls and planned milestone logs through a Retrofit web API. Each step records failures in
 * shared per-area message fields and two flags instead of throwing, so the later steps still run.
 * reportSyncResult turns that state into BaseSync messages. An HTTP 401 or 403 from any request
 * deletes the token and local data.
 */
package arl.terminal.marinelogger.refactor.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;

import arl.terminal.marinelogger.FlavorSettings;
import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.data.MilestoneImageHelper;
import arl.terminal.marinelogger.db.LogPhotoDBRepository;
import arl.terminal.marinelogger.db.MilestoneDBRepository;
import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.db.PlannedMilestoneLogDBRepository;
import arl.terminal.marinelogger.db.PortCallDBRepository;
import arl.terminal.marinelogger.db.SettingsDBRepository;
import arl.terminal.marinelogger.domain.entities.LogPhoto;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.domain.entities.dto.LogPhotoMetaDTO;
import arl.terminal.marinelogger.domain.entities.dto.LogPhotoResultDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneIconDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneLogDTO;
import arl.terminal.marinelogger.domain.entities.dto.PlannedMilestoneLogDTO;
import arl.terminal.marinelogger.domain.entities.dto.PortCallSetDTO;
import arl.terminal.marinelogger.domain.entities.dto.SettingDTO;
import arl.terminal.marinelogger.domain.services.LogPhotoService;
import arl.terminal.marinelogger.domain.services.MilestoneLogService;
import arl.terminal.marinelogger.domain.services.MilestoneService;
import arl.terminal.marinelogger.domain.services.PlannedMilestoneLogService;
import arl.terminal.marinelogger.domain.services.PortCallService;
import arl.terminal.marinelogger.domain.services.SettingsService;

import com.zaldalor.shipping.android.network.NetworkException;
import com.zaldalor.shipping.android.network.RemoteApiFactory;
import com.zaldalor.shipping.android.refactor.DateHelper;
import com.zaldalor.shipping.android.refactor.auth.AuthenticationService;
import com.zaldalor.shipping.android.sync.LastSyncKeyValueRepository;
import com.zaldalor.shipping.android.sync.LastSyncService;
import com.zaldalor.shipping.android.sync.SyncType;
import com.zaldalor.shipping.android.tools.NetworkHelper;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTimeProvider;
import com.zaldalor.shipping.general.tools.settings.ArlLocaleManager;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class MarineLoggerSyncAdapter extends AbstractThreadedSyncAdapter {

	/**
	 * Receives every status this adapter emits: in progress, errors, unauthorized, not synced and
	 * success.
	 */
	private final BaseSync									baseSync;
	private SettingsService settingsService;
	private LastSyncService lastSyncService;
	private MilestoneService								milestoneService;
	private MilestoneLogService								milestoneLogService;
	private PlannedMilestoneLogService						plannedMilestoneLogService;
	private LogPhotoService									logPhotoService;
	private PortCallService									portCallService;
	private AuthenticationService							authService;

	/**
	 * Each field holds the first message from its area in a run, because every catch writes only
	 * while the field is still empty. resetSyncErrorStatus clears them all at the start of
	 * performSync.
	 */
	private String logsSyncErrorMessage = "";
	private String settingsSyncErrorMessage = "";
	private String milestoneSyncErrorMessage = "";
	private String plannedMilestoneLogSyncErrorMessage = "";
	private String milestoneLogDownloadErrorMessage = "";
	private String portCallSyncErrorMessage = "";
	private String photoSyncErrorMessage = "";
	/**
	 * Fixed text written into logsSyncErrorMessage when an icon chunk fails, in place of the
	 * exception's own message.
	 */
	private String invalid_download_milestones_images = "Cannot download milestones images";

	/**
	 * hasSyncFinishedWithError decides whether reportSyncResult sends errors or a result, and
	 * whether the last-sync timestamp is written. hasSyncFinishedWithAuthError is set next to it
	 * whenever a token is rejected, and both are cleared on reset.
	 */
	private boolean hasSyncFinishedWithError = false;
	private boolean hasSyncFinishedWithAuthError = false;

	/**
	 * Kept in a field because it is set once per onPerformSync and read later by logSyncInfo and
	 * reportSyncResult, which passes it to sendSuccess.
	 */
	private SyncType syncType = SyncType.auto;
	private static final Logger logger = LoggerFactory.getLogger(MarineLoggerSyncAdapter.class);

	/**
	 * Each service gets its own DB repository, except that the milestone log service and the photo
	 * service share one LogPhotoDBRepository instance. The token source comes from the application
	 * component.
	 */
	public MarineLoggerSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);

		baseSync = new BaseSync(context);

		LogPhotoDBRepository photosDbRepository = new LogPhotoDBRepository();

		settingsService = new SettingsService(new SettingsDBRepository());
		lastSyncService = new LastSyncService(new LastSyncKeyValueRepository(context));
		milestoneService = new MilestoneService(new MilestoneDBRepository());
		milestoneLogService = new MilestoneLogService(new MilestoneLogDBRepository(), photosDbRepository);
		plannedMilestoneLogService = new PlannedMilestoneLogService(new PlannedMilestoneLogDBRepository());
		logPhotoService = new LogPhotoService(photosDbRepository);
		portCallService = new PortCallService(new PortCallDBRepository());
		authService = MarineLoggerApplication.getInstance().getArlComponent().provideAuthenticationService();
	}

	/**
	 * Returns true only when strictly more than the period has passed since the timestamp,
	 * measured against ArlTimeProvider time. For example, with a timestamp of 10:00 and a
	 * 15-minute period, at 10:20 the 20-minute interval beats 15 and the result is true; at
	 * exactly 10:15 isShorterThan is false. A null timestamp or a null current time gives true.
	 */
	public static boolean isPeriodExpired(Date timestamp, Period period) {
		if (timestamp == null) {
			return true;
		}

		try {
			DateTime dt = ArlTimeProvider.getInstance().get().getTime();
			if (dt == null) {
				return true;
			}

			long milis = dt.getMillis();

			// Joda's Interval throws when the end lies before the start, so a stored timestamp
			// later than the current time ends in the catch and returns false. A period with
			// months or years cannot become a standard duration and also lands there.
			final Interval interval = new Interval(timestamp.getTime(), milis);
			Duration standardDuration = period.toStandardDuration();
			Duration toDuration = interval.toDuration();

			return standardDuration.isShorterThan(toDuration);
		} catch (Exception e) {
			logger.error("Check for period expiration error", e);
			/*
			 * This situation should not happen however if exception is thrown
			 * return false to prevent sync.
			 */
			return false;
		}
	}

	/**
	 * Built fresh on every call, so each request reads the token as it stands at that moment.
	 */
	private RemoteApiFactory getApiFactory() {
		return new RemoteApiFactory(FlavorSettings.getServerApiPath(), this.authService.getToken());
	}

	@Override
	public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
		logger.info("Request SYNC");

		syncType = getSyncTypeFromBundle(bundle);
		if (syncType == SyncType.auto) {
			if (!isSyncAllowed()) {
				logger.info("Auto sync is not allowed");
				return;
			}
		}

		if (!NetworkHelper.isNetworkAvailable(getContext())) {
			baseSync.sendError(getContext().getString(R.string.network_offline));
			return;
		}

		baseSync.sendInProgress();
		logSyncInfo();

		boolean isFreeVersion = MarineLoggerApplication.getInstance().isFreeVersion();

		// A before-logout sync only pushes local data; performSync skips every download for it.
		boolean isLogOutSync = syncType == SyncType.before_logOut;
		performSync(isLogOutSync, isFreeVersion);
		startCleanupProcedure();
	}

	private void logSyncInfo() {
		if (syncType == SyncType.auto) {
			logger.info("Perform AUTO SYNC");
		} else if (syncType == SyncType.manual) {
			logger.info("Perform MANUAL SYNC");
		} else if (syncType == SyncType.before_logOut) {
			logger.info("Perform BEFORE LOGOUT SYNC");
		}
	}

	private SyncType getSyncTypeFromBundle(Bundle bundle) {
		// The manual flag is checked first, so a bundle carrying both flags counts as manual.
		// Bundle.getBoolean reads a missing key as false, so a bundle without either flag means
		// auto.
		boolean isManualSync = bundle.getBoolean(getContext().getResources().getString(R.string.manual_sync_flag_extra));

		if (isManualSync) {
			return SyncType.manual;
		}

		boolean isLogOutSync = bundle.getBoolean(getContext().getResources().getString(R.string.before_logout_sync_flag_extra));

		if (isLogOutSync) {
			return SyncType.before_logOut;
		}

		return SyncType.auto;
	}

	/**
	 * Gate for auto sync only; manual and before-logout syncs skip it. Returns false when there is
	 * no token or no stored settings. With a chunk size of zero or less it also returns false,
	 * because the chunk check is skipped and logChunkAllowsSync stays false.
	 */
	private boolean isSyncAllowed() {
		boolean isAuthorized = isAuthorized();
		if (!isAuthorized) {
			return false;
		}

		boolean logChunkAllowsSync = false;
		Setting settings = settingsService.getSettings();
		if (settings == null) {
			return false;
		}
		if (settings.getLogChunkSize() > 0) {
			List<MilestoneLog> milestoneList = new ArrayList<>();

			try {
				milestoneList = milestoneLogService.getNotSyncedMilestoneLogs();
			} catch (Exception ex) {
				logger.error("Error getting not synced milestone logs. Cause: {}", ex.getMessage());
			}

			// Worked case with a chunk size of 50: 120 unsent logs split into 50, 50 and 20,
			// giving three chunks, so the sync is allowed at once. 30 logs, or none at all, give
			// at most one chunk, so the decision falls to the sync-frequency period. A failed read
			// leaves the list empty and takes the same period path.
			List<List<MilestoneLog>> chunks = Lists.partition(milestoneList, settings.getLogChunkSize());

			boolean hasNonSentLogs = chunks.size() > 1;
			if (hasNonSentLogs) {
				logChunkAllowsSync = true;
			} else {
				String lastSyncString = lastSyncService.getFirstOrDefault();
				// no recorded sync yet counts as an expired period
				Date lastSuccessfulSync = lastSyncString != null ? DateHelper.parseUTCDate(lastSyncString) : null;

				return isPeriodExpired(lastSuccessfulSync, settings.getServerSyncFrequency());
			}
		}

		return logChunkAllowsSync;
	}

	/**
	 * Stores the current ArlTimeProvider time as a UTC string. If the time cannot be read, the
	 * failure is only logged, so the automatic gate keeps measuring from the previous stored
	 * value.
	 */
	private void updateLastSuccessfulSyncTimestamp() {
		try {
			ArlTimeProvider instance = ArlTimeProvider.getInstance();
			DateTime dateTime = instance.get().getTime();

			Date date = dateTime.toDate();
			lastSyncService.add(DateHelper.dateToUTCString(date));
		} catch (Exception e) {
			logger.info("Can not receive arl time");
		}
	}

	private void resetSyncErrorStatus() {
		logsSyncErrorMessage = "";
		settingsSyncErrorMessage = "";
		portCallSyncErrorMessage = "";
		photoSyncErrorMessage = "";
		milestoneSyncErrorMessage = "";
		milestoneLogDownloadErrorMessage = "";
		plannedMilestoneLogSyncErrorMessage = "";
		hasSyncFinishedWithError = false;
		hasSyncFinishedWithAuthError = false;
	}

	private IMarineLoggerWebApi getApi() {
		return this.getApiFactory().create(IMarineLoggerWebApi.class);
	}

	/**
	 * The order matters here. Settings are pulled before milestones because the icon chunking
	 * reads the stored log chunk size. Milestones come before port calls and planned logs because
	 * their result decides the planned-log reset, and planned logs are matched against the stored
	 * clusters and milestones. The free version skips every upload, and the downloads other than
	 * settings run only while the app is in the foreground.
	 */
	private void performSync(boolean isLogOutSync, boolean isFreeVersion) {
		resetSyncErrorStatus();
		if (!isFreeVersion) {
			syncMilestoneLogs();
			syncLogPhotos();
		}

		if (!isLogOutSync) {
			syncSettings();

			boolean isAppInForeground = MarineLoggerApplication.getInstance().isAppInForeground(getContext());
			if (isAppInForeground) {
				boolean areNewMilestonesArrived = syncMilestones();
				syncPortCalls();
				// Reached only when syncMilestones saw new milestones or clusters for the current
				// port call. syncPlannedMilestoneLogs, which runs next, reads
				// getIsNeedPlannedLogReset to choose between an empty version and the stored one.
				if (areNewMilestonesArrived) {
					portCallService.setPortCallsForPlannedLogReset();
				}
				syncPlannedMilestoneLogs();
			}
		}

		reportSyncResult();

		// A failed run leaves the stored timestamp at the last run without errors, so the
		// automatic period keeps counting from there.
		if (!hasSyncFinishedWithError) {
			updateLastSuccessfulSyncTimestamp();
		}
	}

	private void downloadMilestoneLogs() {
		try {
			Call<List<MilestoneLog>> downloadMilestoneLogs = getApi().downloadMilestoneLogs();
			Response<List<MilestoneLog>> response = downloadMilestoneLogs.execute();
			List<MilestoneLog> milestoneLogs = null;
			if (response.isSuccessful()) {
				milestoneLogs = response.body();
			}
		} catch (NetworkException e) {
			hasSyncFinishedWithError = true;
			if (Strings.isNullOrEmpty(milestoneLogDownloadErrorMessage)) {
				milestoneLogDownloadErrorMessage = e.getMessage();
			}

			if (isAuthTokenRejected(e)) {
				hasSyncFinishedWithAuthError = true;
				removeAuthInfo();
			}
		} catch (Exception e) {
			hasSyncFinishedWithError = true;
			if (Strings.isNullOrEmpty(milestoneLogDownloadErrorMessage)) {
				milestoneLogDownloadErrorMessage = e.getMessage();
			}
		}
	}

	private void syncPortCalls() {
		// Only exceptions set the error flag here. A response that returns unsuccessfully without
		// throwing leaves local port calls and the flags untouched.
		try {
			Call<PortCallSetDTO> getPortCallDtoCall = getApi().getPortCalls();
			Response<PortCallSetDTO> response = getPortCallDtoCall.execute();

			PortCallSetDTO dto;
			if (response.isSuccessful()) {
				dto = response.body();
				portCallService.refreshWith(dto);
			}
		} catch (NetworkException e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(portCallSyncErrorMessage)) {
				portCallSyncErrorMessage = e.getMessage();
			}

			if (isAuthTokenRejected(e)) {
				hasSyncFinishedWithAuthError = true;
				removeAuthInfo();
			}
		} catch (Exception e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(portCallSyncErrorMessage)) {
				portCallSyncErrorMessage = e.getMessage();
			}
		}
	}

	private void syncSettings() {
		try {
			// A missing stored version is sent as an empty string. A successful reply with no body
			// stores nothing.
			String settingsVersion = settingsService.getVersion();

			if (settingsVersion == null) {
				settingsVersion = "";
			}

			Call<SettingDTO> downloadSettings = getApi().getSettings(settingsVersion);
			Response<SettingDTO> response = downloadSettings.execute();
			SettingDTO dto;
			Setting setting;
			if (response.isSuccessful()) {
				dto = response.body();
				if (dto != null) {
					setting = dto.getSettingsFromDTO();
					settingsService.add(setting);
				}
			}
		} catch (NetworkException e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(settingsSyncErrorMessage)) {
				settingsSyncErrorMessage = e.getMessage();
			}

			if (isAuthTokenRejected(e)) {
				hasSyncFinishedWithAuthError = true;
				removeAuthInfo();
			}
		} catch (Exception e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(settingsSyncErrorMessage)) {
				settingsSyncErrorMessage = e.getMessage();
			}
		}
	}

	private boolean syncMilestones() {
		// The return value is true only when a current port call exists and the reply carries new
		// clusters or milestones. It stays false on any failure and on an unsuccessful or empty
		// reply.
		boolean areNewMilestonesArrived = false;
		try {
			String appName = FlavorSettings.getAppName();
			String portCallUUID = "";
			if (MarineLoggerApplication.getInstance().getCurrentPortCall() != null)
				portCallUUID = MarineLoggerApplication.getInstance().getCurrentPortCall().getId();
			Call<List<MilestoneDTO>> call;
			String lang = getLang();

			// With no current port call, milestones are requested by app name and language alone.
			// Otherwise the port call id selects the port-call endpoint.
			if (portCallUUID.equals("")) {
				call = getApi().getMilestonesByAppNameLang(appName, lang);
			} else {
				call = getApi().getMilestonesLang(portCallUUID, appName, lang);
			}

			Response<List<MilestoneDTO>> response = call.execute();

			if (!response.isSuccessful()) {
				return areNewMilestonesArrived;
			}

			List<MilestoneDTO> milestoneDTOList = response.body();

			if (milestoneDTOList == null) {
				return areNewMilestonesArrived;
			}

			// These checks and getNewImageIdentifiers run before syncWith stores the downloaded
			// list, so they see the local milestones as they were before this download.
			if (!portCallUUID.isEmpty()) {
				boolean areNewClustersArrivedInDTO = milestoneService.areNewClustersArrivedInDTO(milestoneDTOList);
				boolean areNewMilestonesArrivedInDTO = milestoneService.areNewMilestonesArrivedInDTO(milestoneDTOList);

				if (areNewClustersArrivedInDTO || areNewMilestonesArrivedInDTO) {
					areNewMilestonesArrived = true;
				}
			}

			List<String> imagesToDownload = milestoneService.getNewImageIdentifiers(milestoneDTOList);

			// A false result sets the error flag without a message. reportSyncResult then
			// withholds success and the timestamp but sends no text for this step.
			if (!milestoneService.syncWith(milestoneDTOList)) {
				hasSyncFinishedWithError = true;
			}

			// Icons are fetched in two passes: first for the new identifiers, then for every
			// stored identifier that MilestoneImageHelper.getSkippedMilestoneImages returns.
			getMilestonesIcons(imagesToDownload);
			List<String> remainingMilestones = milestoneService.getAllImageIdentifiers();
			List<String> skippedImages = MilestoneImageHelper.getSkippedMilestoneImages(remainingMilestones);
			getMilestonesIcons(skippedImages);

		} catch (NetworkException e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(milestoneSyncErrorMessage)) {
				milestoneSyncErrorMessage = e.getMessage();
			}

			if (isAuthTokenRejected(e)) {
				hasSyncFinishedWithAuthError = true;
				removeAuthInfo();
			}
		} catch (Exception e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(milestoneSyncErrorMessage)) {
				milestoneSyncErrorMessage = e.getMessage();
			}
		}

		return areNewMilestonesArrived;
	}

	private void syncPlannedMilestoneLogs() {
		// Needs a current port call that also exists in local storage. Otherwise it returns
		// without a request and without an error.
		try {
			String appName = FlavorSettings.getAppName();
			PortCall currentPortCall = MarineLoggerApplication.getInstance().getCurrentPortCall();
			String portCallUUID = currentPortCall != null ? MarineLoggerApplication.getInstance().getCurrentPortCall().getId() : "";
			if (portCallUUID.isEmpty()) {
				return;
			}

			Call<List<PlannedMilestoneLogDTO>> call;

			PortCall portCall = portCallService.getPortCall(portCallUUID);

			if (portCall == null) {
				return;
			}

			String version = "";
			// A port call marked for reset sends an empty version. Otherwise the version stored
			// for that port call is sent.
			if (!portCall.getIsNeedPlannedLogReset()) {
				version = plannedMilestoneLogService.getVersion(portCallUUID);
			}

			call = getApi().getPlannedMilestoneLogsByAppName(appName, portCallUUID, version);
			Response<List<PlannedMilestoneLogDTO>> response = call.execute();
			// The reset mark is cleared as soon as the request returns, before the response is
			// checked.
			portCallService.resetCurrentPortCallForPlannedLogReset(portCallUUID);

			if (response.isSuccessful()) {
				List<PlannedMilestoneLogDTO> plannedMilestoneLogDTOList = response.body();
				// An empty or missing list stores nothing. An unsuccessful response, unlike in the
				// other pull steps, sets the error flag with a fixed message.
				if (plannedMilestoneLogDTOList == null || plannedMilestoneLogDTOList.isEmpty()) {
					return;
				}

				plannedMilestoneLogService.syncWith(plannedMilestoneLogDTOList, milestoneService.getAllClustersIncludingDeleted(), milestoneService.getAllMilestones());
			} else {
				hasSyncFinishedWithError = true;

				if (Strings.isNullOrEmpty(plannedMilestoneLogSyncErrorMessage)) {
					plannedMilestoneLogSyncErrorMessage = "Response is not successful";
				}
			}

		} catch (NetworkException e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(plannedMilestoneLogSyncErrorMessage)) {
				plannedMilestoneLogSyncErrorMessage = e.getMessage();
			}

			if (isAuthTokenRejected(e)) {
				hasSyncFinishedWithAuthError = true;
				removeAuthInfo();
			}
		} catch (Exception e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(plannedMilestoneLogSyncErrorMessage)) {
				plannedMilestoneLogSyncErrorMessage = e.getMessage();
			}
		}
	}

	/**
	 * The stored setting "default" falls back to the device locale's language. Exceptions are
	 * rethrown so that syncMilestones records them as a milestone error.
	 */
	private String getLang() throws Exception {
		try {
			String lang = ArlLocaleManager.getLanguage(this.getContext());
			if (lang.equals("default")) {
				Locale current = getCurrentLocale(this.getContext());
				lang = current.getLanguage();
			}
			return lang;
		} catch (Exception e) {
			logger.error("getLang error", e);
			throw e;
		}
	}

	/**
	 * From Android N onward the first entry of the configuration's locale list is used; older
	 * versions read the single locale field. Any exception returns the JVM default locale.
	 */
	Locale getCurrentLocale(Context context) {
		try {
			Locale locale;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				locale = context.getResources().getConfiguration().getLocales().get(0);
			} else {
				locale = context.getResources().getConfiguration().locale;
			}
			return locale;
		} catch (Exception e) {
			logger.error("getCurrentLocale error", e);
			return Locale.getDefault();
		}
	}

	/**
	 * Each chunk is a separate request, so a failing chunk does not stop the following ones. An
	 * empty list with a positive chunk size yields no chunks and so no request.
	 */
	private void getMilestonesIcons(List<String> milestonesImages) {
		List<List<String>> chunksMilestoneImages = getChunksMilestoneIcon(milestonesImages);

		for (List<String> chunksMilestoneImage : chunksMilestoneImages) {
			sendChunkMilestoneIcon(chunksMilestoneImage);
		}
	}

	/**
	 * With a chunk size of zero or less every identifier goes in one chunk, as the logs do in
	 * getChunks.
	 */
	private List<List<String>> getChunksMilestoneIcon(List<String> milestonesImage) {
		int logChunkSize = settingsService.getLogChunkSize();
		if (logChunkSize <= 0) {
			return Collections.singletonList(milestonesImage);
		}

		// Example with a chunk size of 3: seven identifiers become chunks of 3, 3 and 1, giving
		// three requests. Lists.partition returns views of the given list.
		return Lists.partition(milestonesImage, logChunkSize);
	}

	private void sendChunkMilestoneIcon(List<String> milestonesChunkImagesUrl) {
		try {
			Call<List<MilestoneIconDTO>> extractMilestoneIcons = getApi().getMilestoneIcons(milestonesChunkImagesUrl);
			Response<List<MilestoneIconDTO>> response = extractMilestoneIcons.execute();

			// An unsuccessful response is skipped without setting the error flag.
			if (response.isSuccessful()) {
				List<MilestoneIconDTO> result = response.body();
				saveNewMilestoneImages(result);
			}
		} catch (NetworkException e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(logsSyncErrorMessage)) {
				logsSyncErrorMessage = invalid_download_milestones_images;
			}

			if (isAuthTokenRejected(e)) {
				hasSyncFinishedWithAuthError = true;
				removeAuthInfo();
			}
		} catch (Exception e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(logsSyncErrorMessage)) {
				logsSyncErrorMessage = invalid_download_milestones_images;
			}
		}
	}

	/**
	 * Each image is saved before its version is recorded. An exception stops the loop, leaving
	 * earlier images saved, and reaches the catches in sendChunkMilestoneIcon. A null list fails
	 * there too.
	 */
	private void saveNewMilestoneImages(List<MilestoneIconDTO> result) throws Exception {
		for (MilestoneIconDTO dto : result) {
			MilestoneImageHelper.saveNewMilestoneImage(dto);
			milestoneService.setMilestoneImageVersion(dto);
		}
	}

	private void syncMilestoneLogs() {
		// If reading the pending logs throws, the list stays empty and the method returns without
		// setting any error.
		List<MilestoneLog> milestoneLogs = new ArrayList<>();

		try {
			milestoneLogs = milestoneLogService.getNotSyncedMilestoneLogs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (milestoneLogs.isEmpty()) {
			return;
		}

		List<List<MilestoneLog>> chunks = getChunks(milestoneLogs);
		// Chunks are sent one by one. A failing chunk records the error while the remaining chunks
		// are still sent.
		for (List<MilestoneLog> chunk : chunks) {
			sendChunk(chunk);
		}
	}

	private void sendChunk(List<MilestoneLog> chunk) {
		try {
			List<MilestoneLogDTO> milestoneLogDTOList = MilestoneLogDTO.Convert(chunk);
			Call<String[]> call = getApi().sendMilestoneLogs(milestoneLogDTOList);
			Response<String[]> response = call.execute();
			// Only the entries named in the server's String[] reply go to setAsSent, so logs left
			// out of the reply are not marked.
			String[] sentLogs = response.body();
			milestoneLogService.setAsSent(sentLogs);

		} catch (NetworkException e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(logsSyncErrorMessage)) {
				logsSyncErrorMessage = e.getMessage();
			}

			if (isAuthTokenRejected(e)) {
				hasSyncFinishedWithAuthError = true;
				removeAuthInfo();
			}
		} catch (Exception e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(logsSyncErrorMessage)) {
				logsSyncErrorMessage = e.getMessage();
			}
		}
	}

	/**
	 * Example: five logs with a chunk size of 2 give chunks of 2, 2 and 1. A size of zero or less
	 * sends all five in one request.
	 */
	private List<List<MilestoneLog>> getChunks(List<MilestoneLog> milestoneLogs) {
		int logChunkSize = settingsService.getLogChunkSize();
		if (logChunkSize <= 0) {
			return Collections.singletonList(milestoneLogs);
		}

		return Lists.partition(milestoneLogs, logChunkSize);
	}

	private void syncLogPhotos() {
		// Each pending photo gets its own request. A record whose file cannot be obtained is
		// removed instead of sent.
		List<LogPhoto> photos = logPhotoService.getPendingForSync();

		boolean photosNotExists = photos == null || photos.size() == 0;
		if (photosNotExists) {
			return;
		}

		for (LogPhoto logPhoto : photos) {
			File currentPhoto = LogPhotoService.getPhotoFile(logPhoto);
			if (currentPhoto == null) {
				logPhotoService.remove(logPhoto);
				continue;
			}

			LogPhotoMetaDTO photoDTO = LogPhotoService.getMovePhotoDTO(logPhoto);

			sendMovePhotos(photoDTO, currentPhoto);
		}
	}

	private void sendMovePhotos(LogPhotoMetaDTO meta, File photo) {
		try {
			// The photo travels as a multipart request: the file goes in part "photo" under its
			// own name, and the metadata goes as Gson JSON in part "meta".
			RequestBody requestBody = RequestBody.create(MediaType.parse("octet/stream"), photo);
			RequestBody metaReqBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(meta));

			MultipartBody.Part photoBody = MultipartBody.Part.createFormData("photo", photo.getName(), requestBody);
			MultipartBody.Part metaBody = MultipartBody.Part.createFormData("meta", "meta", metaReqBody);

			Call<LogPhotoResultDTO> call = getApi().sendMovePhotos(metaBody, photoBody);
			Response<LogPhotoResultDTO> response = call.execute();

			// Any non-null body counts as synced and is handed to setAsSent. A null body is
			// neither marked nor treated as an error.
			boolean photoIsSynced = response.body() != null;
			if (photoIsSynced) {
				logPhotoService.setAsSent(response.body());
			}

		} catch (NetworkException e) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(photoSyncErrorMessage)) {
				photoSyncErrorMessage = e.getMessage();
			}

			if (isAuthTokenRejected(e)) {
				hasSyncFinishedWithAuthError = true;
				removeAuthInfo();
			}
		} catch (Exception ex) {
			hasSyncFinishedWithError = true;

			if (Strings.isNullOrEmpty(photoSyncErrorMessage)) {
				photoSyncErrorMessage = ex.getMessage();
			}
		}
	}

	private void reportSyncResult() {
		// Every non-empty message is sent separately, in this fixed order. An error raised without
		// a message, as when milestone syncWith fails, sends nothing here.
		if (hasSyncFinishedWithError) {
			if (!Strings.isNullOrEmpty(logsSyncErrorMessage)) {
				baseSync.sendError(logsSyncErrorMessage);
			}

			if (!Strings.isNullOrEmpty(photoSyncErrorMessage)) {
				baseSync.sendError(photoSyncErrorMessage);
			}

			if (!Strings.isNullOrEmpty(settingsSyncErrorMessage)) {
				baseSync.sendError(settingsSyncErrorMessage);
			}

			if (!Strings.isNullOrEmpty(milestoneSyncErrorMessage)) {
				baseSync.sendError(milestoneSyncErrorMessage);
			}

			if (!Strings.isNullOrEmpty(milestoneLogDownloadErrorMessage)) {
				baseSync.sendError(milestoneLogDownloadErrorMessage);
			}

			if (!Strings.isNullOrEmpty(portCallSyncErrorMessage)) {
				baseSync.sendError(portCallSyncErrorMessage);
			}

			if (!Strings.isNullOrEmpty(plannedMilestoneLogSyncErrorMessage)) {
				baseSync.sendError(plannedMilestoneLogSyncErrorMessage);
			}
		} else {
			try {
				// If reading the pending logs throws, only the stack trace is printed, and neither
				// not-synced nor success is sent.
				boolean isFreeVersion = MarineLoggerApplication.getInstance().isFreeVersion();
				/*
				 * outside the free version, milestone logs still waiting to be
				 * sent are reported as not synced instead of success
				 */
				if (!isFreeVersion && milestoneLogService.getNotSyncedMilestoneLogs().size() > 0) {
					baseSync.sendNotSynced();
				} else {
					baseSync.sendSuccess(syncType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Boolean isAuthorized() {
		// Only a null token counts as unauthorized.
		String token = authService.getToken();
		return token != null;
	}

	private boolean isAuthTokenRejected(NetworkException exception) {
		// Only 401 and 403 count as a rejected token. An exception without a code never triggers
		// the wipe.
		Integer code = exception.getCode();
		return code != null && (code.equals(HttpURLConnection.HTTP_UNAUTHORIZED) || code.equals(HttpURLConnection.HTTP_FORBIDDEN));
	}

	private void removeAuthInfo() {
		// Listeners are told first, then the token, photos, port calls, settings and milestone
		// logs are removed and the application's current port call and settings are reset. The
		// remaining steps of the same run still execute afterwards.
		baseSync.sendUnauthorized();
		authService.deleteToken();
		logPhotoService.removeAllPhotos();
		portCallService.removeAll();
		settingsService.truncate();
		milestoneLogService.truncate();

		MarineLoggerApplication.getInstance().resetCurrentPortCall();

		MarineLoggerApplication.getInstance().resetSettings();
	}

	private void startCleanupProcedure() {
		// The cutoff is computed first but is passed only to the planned-log cleanup. The
		// milestone log cleanup takes no date.
		DateTime dataExpirationDate = getOldDataExpirationDate();
		milestoneLogService.deleteOldMilestoneLogs();
		plannedMilestoneLogService.deleteOldPlannedMilestoneLogs(dataExpirationDate);
	}

	private DateTime getOldDataExpirationDate() {
		ArlTimeProvider timeProvider = ArlTimeProvider.getInstance();
		DateTime time = timeProvider.get().getTime();

		Integer maxPendingLogsAge = settingsService.getDataExpirationPeriodInDays();

		// With no configured period, the cutoff is the earliest instant DateTime can hold. With 14
		// days, it is the current ArlTimeProvider time minus 14 days.
		if (maxPendingLogsAge == null) {
			return new DateTime(Long.MIN_VALUE);
		}

		return time.minusDays(maxPendingLogsAge);
	}
}
