/*
 * Holds what a no-content view shows: an optional error text, an icon id and a connection error,
 * with setters to change each. Two instances are equal when all three fields match, and hashCode
 * mixes the same three fields.
 */
package com.ralvavan.stitch.presentation.view.generic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public class NoContentDto {

    /**
     * Stays -1 unless the three-argument constructor or setIconId supplies a value.
     */
    private int _iconId = -1;

    /**
     * Starts as NO_ERROR, but the one-argument constructor can still store null, which equals and
     * hashCode both allow for.
     */
    private ConnectionError _connectionError = ConnectionError.NO_ERROR;
    private String _noContentErrorText;


    public NoContentDto() {
    }

    public NoContentDto(ConnectionError connectionError) {
        this._connectionError = connectionError;
    }

    public NoContentDto(@Nullable String noContentErrorText, int iconId, @NonNull ConnectionError connectionError) {
        this._noContentErrorText = noContentErrorText;
        this._iconId = iconId;
        this._connectionError = connectionError;
    }

    public String getNoContentErrorText() {
        return _noContentErrorText;
    }

    public void setNoContentErrorText(String noContentErrorText) {
        this._noContentErrorText = noContentErrorText;
    }

    public int getIconId() {
        return _iconId;
    }

    public void setIconId(int iconId) {
        this._iconId = iconId;
    }

    public ConnectionError getConnectionError() {
        return _connectionError;
    }

    public void setConnectionError(@NonNull ConnectionError connectionError) {
        _connectionError = connectionError;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		NoContentDto that = (NoContentDto) o;
		
		if (_iconId != that._iconId) return false;
		// Two null texts count as equal.
		if (_noContentErrorText != null ? !_noContentErrorText.equals(that._noContentErrorText) : that._noContentErrorText != null)
			return false;
		return _connectionError != null ? _connectionError.equals(that._connectionError) : that._connectionError == null;
	}

	@Override
	public int hashCode() {
		// A null text hashes to 0, so with icon 5 the result is 31*0+5 = 5, then 31*5 plus the
		// error's hash.
		int result = _noContentErrorText != null ? _noContentErrorText.hashCode() : 0;
		result = 31 * result + _iconId;
		result = 31 * result + (_connectionError != null ? _connectionError.hashCode() : 0);
		return result;
	}
}
