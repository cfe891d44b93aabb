/*
 * Static helpers that turn an IssueKiosk and its SourceKiosk entries into download identifiers,
 * file paths, display states and cover URLs. Zave ids built by getZaveId are the key shared with
 * ZaveDownloadManager, and the two parsers below take those ids apart again. bindIssue reads the
 * download manager's state into every source's flags, and asyncBindIssue runs it off the UI thread
 * and then notifies observers. getBestSource picks one source per issue through ZaveMatcher, and
 * the download predicates read the flags that bindIssue sets.
 */
package com.ralvavan.dp.kioskwidgets.model.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.log.IssueLogMapper;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveInfo;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveMatcher;
import com.ralvavan.framework.event.LogEvent;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.CoverUrl;
import com.ralvavan.stitch.domain.model.service.Kyashu;
import com.ralvavan.stitch.domain.service.image.ImageServiceInterface;
import com.ralvavan.stitch.domain.service.image.UrlProviderInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Util class for all the {@link com.ralvavan.dp.kioskwidgets.model.IssueKiosk} based operations (not contains media operations)
 */
public class IssueKioskUtils {

    /**
     * Progress values in percent; bindIssue and the legacy check write DOWNLOAD_COMPLETED into
     * sources, and isDownloaded and isDownloadable compare against it.
     */
    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOAD_COMPLETED = 100;

    public static float _deviceRatio = -1;
    public static float _deviceDiagonalInches = -1;

    public static Point _targetDeviceSize;
    public static int _targetSmallestWidthWithDPCategory = -1, _targetSmallestWidthWithDP = -1;

    public static int[] _smallestWidthCategoryList = {320, 480, 600, 720};

    /**
     * Builds the id under which ZaveDownloadManager tracks one source of one issue; issue "42"
     * with source "7" gives "_42_7".
     */
    @NonNull
    public static String getZaveId(@NonNull Issue issue, @NonNull String sourceKioskId) {
        return "_" + issue.getId() + "_" + sourceKioskId;
    }

    /**
     * Returns the text between the first and second underscore; for "_42_7" the first underscore
     * is at 0, so the search restarts at 1, finds the next at 3, and substring(1, 3) yields "42".
     * Empty or null input, or input with no underscore, gives null.
     */
    public static String getIssueIdFromZaveId(String zaveId) {
        if (!TextUtils.isEmpty(zaveId)) {
            int beginIndexOfIssueId = zaveId.indexOf('_');
            if (beginIndexOfIssueId >= 0) {
                beginIndexOfIssueId += 1;
                int endIndexOfIssueId = zaveId.indexOf('_', beginIndexOfIssueId);
                return zaveId.substring(beginIndexOfIssueId, endIndexOfIssueId);
            }
        }
        return null;
    }

    /**
     * Uses the same index search as getIssueIdFromZaveId, but returns everything after the second
     * underscore; for "_42_7" that is substring(4), giving "7", and any further underscores stay
     * part of the source id.
     */
    public static String getSourceIdFromZaveId(String zaveId) {
        if (!TextUtils.isEmpty(zaveId)) {
            int beginIndexOfIssueId = zaveId.indexOf('_');
            if (beginIndexOfIssueId >= 0) {
                beginIndexOfIssueId += 1;
                int endIndexOfIssueId = zaveId.indexOf('_', beginIndexOfIssueId);
                return zaveId.substring(endIndexOfIssueId + 1, zaveId.length());
            }
        }
        return null;
    }

    /**
     * Chooses between the legacy file path and the current zave path for one source; the source id
     * must name an existing source, since its type and DRM are read directly.
     */
    @NonNull
    public static String getZavePath(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull String sourceKioskId, boolean checkIfIsDownloaded) {

        SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(sourceKioskId);
        // The legacy id is the bare issue id, with "-preview" appended for preview sources, unlike
        // the underscore form from getZaveId.
        String zaveId = issueKiosk.getId() + (sourceKiosk.getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");
        String legacyPath = KioskConstants.buildLegacyIssueFilePath(context, zaveId);

        String zavePath = KioskConstants.buildIssueFilePath(context, getZaveId(issueKiosk, sourceKioskId));

        boolean isLegacyFile = false;

        // Without the download check the current path is always returned; with it, a finished
        // legacy download under the legacy id takes precedence.
        if (checkIfIsDownloaded) {

            ZaveDownloadManager zaveDownloadManager = ZaveDownloadManager.getInstance(context);

            isLegacyFile = zaveDownloadManager.isDownloaded(zaveId, sourceKiosk.getDRM());

        }

        return isLegacyFile ? legacyPath : zavePath;

    }

    /**
     * Get the best SourceKiosk object of the Issue object
     *
     * @param context   the context.
     * @param issueKiosk   the issue.
     * @param sourceType The ressource type.
     * @return The source with the best match.
     */
    @Nullable
    public static SourceKiosk getBestSource(@NonNull final Context context, @NonNull IssueKiosk issueKiosk, @NonNull SourceInfo.SourceType sourceType) {

        // Keys each source by a ZaveInfo describing its screen and format traits, so the matcher
        // can compare them; if two sources yield equal keys, the later one replaces the earlier in
        // the map.
        Collection<SourceKiosk> sourcesKioskCollection = issueKiosk.getSourcesKiosk().values();

        Map<ZaveInfo, SourceKiosk> sourceInfoMap = new HashMap<>();

        for (SourceKiosk sourceKiosk : sourcesKioskCollection) {
            ZaveInfo zaveInfo = new ZaveInfo.Builder<>()
                    .setDensity(sourceKiosk.getScreenDensity())
                    .setDiagonal(sourceKiosk.getScreenDiagonal())
                    .setKind(sourceKiosk.getKind())
                    .setResolution(sourceKiosk.getResolution())
                    .setSize(sourceKiosk.getScreenSize())
                    .setSourceFormatType(sourceKiosk.getFormatType())
                    .setSourceType(sourceKiosk.getType())
                    .build();

            sourceInfoMap.put(zaveInfo, sourceKiosk);
        }

        // In forced streaming mode any single-part CONTENT source wins before matching; HashMap
        // iteration order is unspecified, so with several such sources the chosen one is not
        // fixed.
        if (KioskKitController.FORCE_STREAMING) {

            // streaming: if a SINGLE_PART CONTENT is found into the list of SourceKiosk, we return it
            for (ZaveInfo zaveInfo : sourceInfoMap.keySet()) {
                if (zaveInfo.getKind() == SourceInfo.SourceKind.SINGLE_PART
                        && zaveInfo.getType() == SourceInfo.SourceType.CONTENT) {
                    return sourceInfoMap.get(zaveInfo);
                }
            }
        }

        // The matcher is called with an UNKNOW format type, and its chosen key is mapped back to
        // the source it was built from.
        ZaveInfo bestSourceInfo = new ZaveMatcher<>().getBestZaveInfo(context, sourceInfoMap.keySet(), sourceType, SourceInfo.SourceFormatType.UNKNOW);
        return sourceInfoMap.get(bestSourceInfo);

    }

    /**
     * Get the localized State/Price of this issue according to its acquisition.
     *
     * @param context    the context.
     * @param issue      the issue.
     * @param sourceKiosk the selected source.
     * @return the state in case of purchased or the price.
     */
    public static String getIssueState(@NonNull Context context, @NonNull Issue issue, SourceKiosk sourceKiosk) {
        if (issue.isAcquired()) {
            // Already purchased : return the state.
            return sourceKiosk.isReadable() ? context.getResources().getString(R.string.read) :  context.getResources().getString(R.string.download);
        } else {
            // Not purchased : return the price amount
            return issue.getPrice();
        }
    }

    /**
     * The only predicate here that accepts a null source, returning false for it.
     */
    public static boolean isDownloading(SourceKiosk source) {
        return source != null && source.isDownloading();
    }

    /**
     * All three must hold: no download running, readable, and global progress exactly
     * DOWNLOAD_COMPLETED; a readable source at 40 percent is not counted as downloaded.
     */
    public static boolean isDownloaded(SourceKiosk source) {
        return !source.isDownloading() && source.isReadable() && source.getGlobalDownloadProgress() == DOWNLOAD_COMPLETED;
    }

    /**
     * True only while no download is running, and then either when nothing is readable yet or when
     * a readable source is below 100 percent, for example first part done at global progress 40; a
     * source at 100 gives false.
     */
    public static boolean isDownloadable(SourceKiosk source) {
        return (!source.isDownloading() && !source.isReadable())
                || (!source.isDownloading() && source.isReadable() && source.getGlobalDownloadProgress() < DOWNLOAD_COMPLETED);
    }

    /**
     * Configures the image service's URL provider with the issue id, size and scale type and asks
     * it for the combined cached and target cover URLs.
     */
    public static CoverUrl getIssuePreviewUrlsCachedAndNotCached(@NonNull Context context, @NonNull String issueID, @NonNull Point previewSize, @NonNull Kyashu.ScaleType scaleType) {

        UrlProviderInterface urlProviderInterface = ServiceLocator.getInstance().getService(ImageServiceInterface.class).getUrlProvider()
                                                                  .setId(issueID)
                                                                  .setSize(previewSize)
                                                                  .setScaleType(scaleType);

        return urlProviderInterface.getCoverUrl();
    }

    public static CoverUrl getIssuePreviewUrlsCachedAndNotCached(@NonNull Context context, @NonNull String issueID, @NonNull Point previewSize) {
        // Defaults the scale type to FILL.
        return getIssuePreviewUrlsCachedAndNotCached(context, issueID, previewSize, Kyashu.ScaleType.FILL);
    }

    /**
     * Generate the Cover/Preview Url from the Id of Issue
     *
     * @param context                Context
     * @param issueKiosk                Issue
     * @param issueCoverPreviewSize Point
     * @return CoverUrl
     */
    @NonNull
    public static CoverUrl getCoverURLFromBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull Point issueCoverPreviewSize) {
        // Always requests a default image URL.
        return getCoverURLFromBestSource(context, issueKiosk, issueCoverPreviewSize, true);
    }

    /**
     * Generate the Cover/Preview Url from the Id of Issue
     *
     * @param context                Context
     * @param issueKiosk                 Issue
     * @param issueCoverPreviewSize  Point
     * @param generateDefaultImageUrl boolean
     * @return CoverUrl
     */
    @NonNull
    public static CoverUrl getCoverURLFromBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull Point issueCoverPreviewSize, boolean generateDefaultImageUrl) {
        // Unlike the preview variant, this one passes the issue's list of cover ids and its
        // version to the URL provider instead of the issue id.
        List<String> coverIdList = getCoverIdentifierFromBestSource(context, issueKiosk);

        UrlProviderInterface urlProviderInterface = ServiceLocator.getInstance().getService(ImageServiceInterface.class).getUrlProvider()
                .setSize(issueCoverPreviewSize)
                .setScaleType(Kyashu.ScaleType.FILL)
                .setIds(coverIdList)
                .setVersion(issueKiosk.getVersion());

        // Two URLs are produced from the same provider: one for the cache and one for the target
        // image, the latter honouring generateDefaultImageUrl.
        String cacheUrl = urlProviderInterface.getCacheImageUrl();
        String targetUrl = urlProviderInterface.getImageUrl(generateDefaultImageUrl);
        return new CoverUrl(cacheUrl, targetUrl);
    }

    /**
     * Get the cover identifiers of the Issue
     *
     * @param context       Context
     * @param issueKiosk       IssueKiosk
     * @return the list of cover ids
     */
    public static List<String> getCoverIdentifierFromBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk) {
        return getCoverIdentifierFromBestSource(context, issueKiosk, false);
    }

    /**
     * Returns the issue's own cover id list as given; no source is consulted.
     */
    public static List<String> getCoverIdentifierFromBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, boolean checkIfAnySourceDownloaded) {
        return issueKiosk.getCoverIdList();
    }

    /**
     * Recomputes every source's download flags from ZaveDownloadManager; a null issue is ignored.
     */
    public static void bindIssue(Context context, @Nullable IssueKiosk issueKiosk) {
        if (issueKiosk != null) {

            // Binded stays false while the flags are being rewritten and is set back to true only
            // after every source and the legacy check are done.
            issueKiosk.setBinded(false);

            for (Map.Entry<String, SourceKiosk> entry : issueKiosk.getSourcesKiosk().entrySet()) {

                SourceKiosk sourceKiosk = entry.getValue();
                String zaveId = getZaveId(issueKiosk, sourceKiosk.getId());

                // Every flag is cleared first so that the checks below only ever raise state; a
                // source with no files and no task ends up fully reset.
                sourceKiosk.setDownloadStarted(false);
                sourceKiosk.setDownloading(false);
                sourceKiosk.setDownloaded(false);
                sourceKiosk.setDownloadCancelling(false);
                sourceKiosk.setGlobalDownloadProgress(0);
                sourceKiosk.setFirstPartDownloadProgress(0);
                sourceKiosk.setReadable(false);

                // A finished first part makes the source readable even while the rest is missing.
                if (ZaveDownloadManager.getInstance(context).isFirstPartDownloaded(zaveId)) {
                    sourceKiosk.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
                    sourceKiosk.setReadable(true);
                }

                if (ZaveDownloadManager.getInstance(context).isDownloaded(zaveId, sourceKiosk.getDRM())) {
                    sourceKiosk.setDownloaded(true);
                    sourceKiosk.setReadable(true);
                }

                // Issues whose name contains "streamable" in any letter case are treated as
                // downloaded and readable whatever the files say.
                if (issueKiosk.getName().toLowerCase().contains("streamable")) {
                    sourceKiosk.setDownloaded(true);
                    sourceKiosk.setReadable(true);
                }

                // An active task overrides the reset: the source is marked as downloading, and the
                // manager's progress values are copied, with -1 mapped to 0.
                if (ZaveDownloadManager.getInstance(context).getTaskFromZaveId(zaveId) != null) {

                    sourceKiosk.setDownloadStarted(true);
                    sourceKiosk.setDownloading(true);
                    sourceKiosk.setDownloadCancelling(false);

                    int globalProgress = ZaveDownloadManager.getInstance(context).getGlobalProgress(zaveId);
                    globalProgress = globalProgress == -1 ? 0 : globalProgress;
                    sourceKiosk.setGlobalDownloadProgress(globalProgress);

                    int firstPartProgress = ZaveDownloadManager.getInstance(context).getFirstPartProgress(zaveId);
                    firstPartProgress = firstPartProgress == -1 ? 0 : firstPartProgress;
                    sourceKiosk.setFirstPartDownloadProgress(firstPartProgress);

                }

            }

            // Global progress is still 0 here unless an active task reported more, so the legacy
            // lookup only runs for sources with no progress yet, and a hit marks both progress
            // values as complete.
            if (IssueManagerImpl.CHECK_LEGACY_FOLDER) {

                // Checking if some IDs are still existing into old folder => Applying legacy downloading id strategy
                SourceKiosk sourceKioskContent = issueKiosk.getSourceKiosk(SourceInfo.SourceType.CONTENT);
                SourceKiosk sourceKioskPreview = issueKiosk.getSourceKiosk(SourceInfo.SourceType.PREVIEW);

                if (sourceKioskContent != null && sourceKioskContent.getGlobalDownloadProgress() == 0) {

                    // The legacy check uses the bare issue id and its legacy path, matching the
                    // ids built in getZavePath.
                    if (ZaveDownloadManager.getInstance(context).isDownloaded(issueKiosk.getId(), KioskConstants.buildLegacyIssueFilePath(context, issueKiosk.getId()), sourceKioskContent.getDRM())) {
                        sourceKioskContent.setDownloaded(true);
                        sourceKioskContent.setReadable(true);
                        sourceKioskContent.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
                        sourceKioskContent.setGlobalDownloadProgress(DOWNLOAD_COMPLETED);
                    }

                }

                if (sourceKioskPreview != null && sourceKioskPreview.getGlobalDownloadProgress() == 0) {

                    // Preview files were kept under the issue id with "-preview" appended.
                    if (ZaveDownloadManager.getInstance(context).isDownloaded(issueKiosk.getId() + "-preview", KioskConstants.buildLegacyIssueFilePath(context, issueKiosk.getId() + "-preview"), sourceKioskPreview.getDRM())) {
                        sourceKioskPreview.setDownloaded(true);
                        sourceKioskPreview.setReadable(true);
                        sourceKioskPreview.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
                        sourceKioskPreview.setGlobalDownloadProgress(DOWNLOAD_COMPLETED);
                    }

                }

            }

            issueKiosk.setBinded(true);

        }
    }

    /**
     * Wraps a single issue in a list so both entry points share one background task.
     */
    public static void asyncBindIssue(Context context, @Nullable IssueKiosk issueKiosk) {
        if (issueKiosk != null) {
            List<IssueKiosk> issues = Arrays.asList(issueKiosk);
            asyncBindIssue(context, issues);
        }
    }

    public static void asyncBindIssue(final Context context, @Nullable List<IssueKiosk> issues) {
        if (issues != null && !issues.isEmpty()) {
            // The list is copied so that changes the caller makes to it later do not affect the
            // iteration in the background.
            final List<IssueKiosk> syncIssues = new ArrayList<>(issues);
            // Runs on the thread pool executor, so several bind requests can proceed in parallel
            // instead of queueing on the serial default executor.
            new AsyncTask<Void, IssueKiosk, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for (IssueKiosk issueKiosk : syncIssues) {
                        bindIssue(context, issueKiosk);
                        // Each issue is published right after it is bound, so its observers are
                        // notified on the UI thread one issue at a time.
                        publishProgress(issueKiosk);
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(IssueKiosk... values) {
                    super.onProgressUpdate(values);
                    // Exactly one issue is passed per publishProgress call, so only the first
                    // element is read.
                    values[0].notifyObservers();
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Once every issue is bound, posts an INFO log event tagged with data and
                    // bindIssue; the JSON of the bound issues is wrapped in a Callable rather than
                    // built here.
                    LogEvent logEvent = new LogEvent.LogEventBuilder(LogEvent.INFO).addTags("data", "bindIssue")
                                                                          .message(IssueKioskUtils.class.getSimpleName() + ".asyncBindIssue")
                                                                          .processData(new Callable<String>() {
                                                                              @Override
                                                                              public String call() throws Exception {
                                                                                  return IssueLogMapper.transformToJson(syncIssues);
                                                                              }
                                                                          })
                                                                          .build();
                    logEvent.post();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
