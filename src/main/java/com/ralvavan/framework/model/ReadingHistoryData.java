package com.ralvavan.framework.model;

import android.support.annotation.NonNull;

import com.ralvavan.framework.utils.datetime.DateTimeUtils;

import java.io.Serializable;

/**
 * Information on a user reading.
 *
 */
public class ReadingHistoryData implements Serializable {
    private String _issueID;
    private String _sourceID;
    private LocationInfos _location;
    private String _crossLocation;
    private long _readStart;
    private float _progress;
    /**
     * Offset applied to UTC when resetReadStart computes a new start time. It is only set by
     * prepareForReaderLaunch and stays 0 until then.
     */
    private long _serverTimeOffset;

    /**
     * Informations to save before launching reader.
     *
     * @param aIssueID        current issue ID
     * @param aSourceID       current source ID
     * @param aReadStart      reading start time
     * @param aServerTimeOffset current server time offset
     * @param aLocation       current location
     * @param aCrossLocation  current cross location
     */
    public void prepareForReaderLaunch(String aIssueID, String aSourceID, long aReadStart, long aServerTimeOffset,
                                       @NonNull LocationInfos aLocation, String aCrossLocation) {
        // This overwrites the whole launch state but leaves _progress at its value from the
        // previous reading.
        _issueID = aIssueID;
        _sourceID = aSourceID;
        _readStart = aReadStart;
        _location = aLocation;
        _crossLocation = aCrossLocation;
        _serverTimeOffset = aServerTimeOffset;
    }

    /**
     * Information to save once the user has left the reader.
     *
     * @param aLocation      current location
     * @param aCrossLocation Current cross location
     * @param aProgress      Reading progression
     */
    public void prepareForReaderFinish(@NonNull LocationInfos aLocation, String aCrossLocation, float aProgress) {
        // Issue, source and start time set at launch are kept; only location, cross location and
        // progress change.
        _location = aLocation;
        _crossLocation = aCrossLocation;
        _progress = aProgress;
    }

    /**
     * Getter for issueID field.
     *
     * @return issueID
     */
    public String getIssueID() {
        return _issueID;
    }

    /**
     * Getter for sourceID field.
     *
     * @return sourceID
     */
    public String getSourceID() {
        return _sourceID;
    }

    /**
     * Getter for location field.
     *
     * @return LocationInfos
     */
    public LocationInfos getLocation() {
        return _location;
    }

    /**
     * Cross location getter.
     *
     * @return Cross location
     */
    public String getCrossLocation() {
        return _crossLocation;
    }

    /**
     * Getter for readStart field.
     *
     * @return ReadStart
     */
    public long getReadStart() {
        return _readStart;
    }

    /**
     * Reading progress getter.
     *
     * @return Reading progress
     */
    public float getProgress() {
        return _progress;
    }

    /**
     * Resets the reading start time to the current UTC time, corrected by the server time offset.
     */
    public void resetReadStart() {
        // Depends on prepareForReaderLaunch having set the offset; with no launch it uses an
        // offset of 0.
        _readStart = DateTimeUtils.getUTCTimeWithOffset(_serverTimeOffset);
    }
    
    /**
     * Serializable, so a whole ReadingHistoryData, including its location, can be serialized.
     */
    public static class LocationInfos implements Serializable {
        public String _reader;
        public String _type;
        public String _location;
    }
}
