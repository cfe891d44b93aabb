package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.zave.ZavePart;

import java.util.List;

/**
 * Callback after the source zip has been downloaded, and unzipped when needed. localFilePath
 * points to the file on disk, and parts lists the parts of that file.
 */
public interface SourceIssueListener {

    /**
     * Callback when the source zip file has been downloaded and unzipped if need
     * @param issueId issue identifier
     * @param categoryUrl location of the category
     * @param sourceURLParameter url of the source file
     * @param localFilePath path of the source file
     * @param connectionError ConnectionError, could be null
     * @param parts list of the parts of the file (GDE)
     */
    void onIssueSourceFinished(String issueId, String categoryUrl, String sourceURLParameter, String localFilePath, ConnectionError connectionError, List<ZavePart> parts);
}
