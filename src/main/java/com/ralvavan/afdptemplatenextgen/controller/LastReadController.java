/*
 * Builds the list of recently read issues and opens one issue for reading. getLocalLastReadings
 * fetches the stored history ids and passes them to getIssuesByIds, which chains asynchronous
 * steps: fetch the issues, fetch the titles named by their bundle ids, attach titles and restore
 * history order on a background task, then fetch each issue's last access time and build the DTO
 * list handed to the listener. read looks up one issue, records it in the reading history and
 * launches it from its best content source.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadItemDto;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LastReadController implements LastReadControllerInterface {

    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;
    private ReadingHistoryService _readHistoryService;

    /**
     * Set by the first issue callback that finds a content source, so a later callback for the
     * same read call does not launch the reader a second time; read clears it before each request.
     */
    private boolean _launched;

    public LastReadController(Context context) {
        _issueManager = NextGen.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleManager = NextGen.getInstance().getKioskKitManagerFactory().getTitleManager();
        _readHistoryService = NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService();
    }

    @Override
    public void getLocalLastReadings(final LastReadListener listener) {
        final ReadingHistoryService.OnHistoryIdsRetrieveListener listenerReadingHistory = new ReadingHistoryService.OnHistoryIdsRetrieveListener() {
            @Override
            public void onIdsRetrieved(List<String> idList) {
                // A missing or empty history reports (null, null) to the listener: no list and no
                // error object, rather than an empty list.
                if (idList == null || idList.isEmpty()) {
                    if (listener != null) {
                        listener.onLastReadListGot(null, null);
                    }
                    return;
                }
                getIssuesByIds(idList, listener);
            }
        };
        _readHistoryService.getReadingHistoryIds(listenerReadingHistory);
    }

    @Override
    public void getIssuesByIds(final List<String> ids, final LastReadListener listener) {
        _issueManager.retrieveIssueKioskList(ids, 259, new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable List<IssueKiosk> issueKiosks, int flags, @NonNull ConnectionError connectionError) {
                // An empty answer with 0x10000 set is skipped because another answer follows it;
                // an empty non-null list without that bit still goes through the title step and
                // ends as an empty result.
                if ((issueKiosks == null || issueKiosks.size() <= 0) && (flags & 0x10000) != 0) {
                    return;
                }

                if (issueKiosks != null) {
                    // Issues without a bundle id are left out of the title request, so they end up
                    // with no title attached.
                    List<String> bundleIds = new ArrayList<>();
                    for (IssueKiosk issueKiosk : issueKiosks) {
                        if (!TextUtils.isEmpty(issueKiosk.getTitleBundleId())) {
                            bundleIds.add(issueKiosk.getTitleBundleId());
                        }
                    }

                    _titleManager.retrieveTitlesByBundleIDs(bundleIds, 259, false, -1, -1, new Callback<List<Title>>() {
                        @Override
                        public void callback(@Nullable final List<Title> titleList, int flags, @NonNull ConnectionError connectionError) {
                            // Same rule as for issues: an empty title answer that another answer
                            // will follow is ignored.
                            if ((titleList == null || titleList.size() <= 0) && (flags & 0x10000) != 0) {
                                return;
                            }

                            // Title matching and reordering run off the main thread; onPostExecute
                            // runs on the main thread and starts the history lookup from there.
                            new AsyncTask<Void, Void, List<IssueKiosk>>() {
                                @Override
                                protected List<IssueKiosk> doInBackground(Void... params) {

                                    if (titleList != null) {
                                        // Nested scan is issues times titles; each issue takes the
                                        // first title whose id equals its bundle id, an issue with
                                        // none takes no title.
                                        for (IssueKiosk issueKiosk : issueKiosks) {
                                            for (Title title : titleList) {
                                                if (title.getId().equals(issueKiosk.getTitleBundleId())) {
                                                    issueKiosk.setTitle(title);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Reached even when titleList is null, so issues are still put
                                    // in history order and returned, just without titles.
                                    return filterList(ids, issueKiosks);
                                }

                                @Override
                                protected void onPostExecute(final List<IssueKiosk> issues) {

                                    // Ids come from the filtered list, so only issues that were in
                                    // the requested ids are asked for their last access.
                                    List<String> idIssues = new ArrayList<>();
                                    for (IssueKiosk issueKiosk : issues) {
                                        idIssues.add(issueKiosk.getId());
                                    }

                                    _readHistoryService.getReadingHistory(idIssues, new ReadingHistoryService.OnHistoryRetrieveListener() {
                                        @Override
                                        public void onHistoryRetrieved(Map<String, String> map) {
                                            List<LastReadItemDto> result = new ArrayList<>();

                                            for (IssueKiosk issueKiosk : issues) {

                                                LastReadItemDto lastReadItemDto = new LastReadItemDto(issueKiosk);

                                                // Issues with no stored last access are dropped, so
                                                // the result can be shorter than ids; for ids [a, b,
                                                // c] with access times only for a and c, the
                                                // listener gets two items, a then c.
                                                String lastAccess = map.get(issueKiosk.getId());
                                                if (!TextUtils.isEmpty(lastAccess)) {
                                                    lastReadItemDto.setLastAccess(lastAccess);
                                                    result.add(lastReadItemDto);
                                                }
                                            }
                                            if (listener != null) {
                                                // The error passed on is the one from the title
                                                // request, not from the issue request.
                                                listener.onLastReadListGot(result, connectionError);
                                            }
                                        }
                                    });
                                }
                            }.execute();

                        }
                    });
                } else {
                    if (listener != null) {
                        // A null issue list ends the chain here with the issue request's error and
                        // no list.
                        listener.onLastReadListGot(null, connectionError);
                    }
                }
            }
        });
    }

    @Override
    public void read(final Activity activity, String issueId, KioskDialogListener listener) {
        _launched = false;
        // The dialog listener is handed to the issue manager before the request, so it is in place
        // when read is called from the callback.
        _issueManager.setReadDialogListener(listener);
        _issueManager.retrieveIssueKiosk(issueId, 259, new Callback<IssueKiosk>() {
            @Override
            public void callback(@Nullable IssueKiosk issue, int flags, @NonNull ConnectionError error) {
                // Nothing is launched and nothing is reported when the issue is missing, not
                // acquired, or has no content source.
                if (issue != null) {
                    if (issue.isAcquired()) {
                        final SourceKiosk bestSource = IssueKioskUtils.getBestSource(activity, issue, SourceInfo.SourceType.CONTENT);
                        if (bestSource != null) {
                            if (_launched) {
                                return;
                            }
                            _launched = true;

                            // The history entry is written before the reader is started, so the
                            // issue shows up in the last readings list.
                            _readHistoryService.saveReadingHistory(issue.getId());
                            _issueManager.read(activity, issue, bestSource.getId(), null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the issues in the order of ids, each id taking at most one issue. Matched issues are
     * removed from a working copy, so a duplicate id only matches another issue with that same id,
     * and ids with no issue are skipped. For ids [b, a] and issues [a, c, b] the result is [b, a];
     * c is dropped. Cost is ids times issues.
     */
    private List<IssueKiosk> filterList(@NonNull List<String> ids, @NonNull List<IssueKiosk> issues) {
        List<IssueKiosk> result = new ArrayList<>(ids.size());

        List<IssueKiosk> draft = new ArrayList<>(issues);
        for (String id : ids) {
            Iterator<IssueKiosk> it = draft.iterator();

            while (it.hasNext()) {
                IssueKiosk issue = it.next();
                if (id.equals(issue.getId())) {
                    result.add(issue);
                    it.remove();
                    break;
                }
            }
        }

        return result;
    }


}
