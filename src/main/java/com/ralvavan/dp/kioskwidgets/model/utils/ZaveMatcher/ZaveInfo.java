/*
 * Immutable value describing one downloadable source: its density, diagonal, kind, page
 * resolution, smallest width, format and type. It is made through the nested Builder, whose
 * setters chain and whose build passes the builder to the constructor, which copies every field.
 * Fields left unset stay at 0 or null, which the getters treat as unknown. Equality and hashing
 * cover all seven fields, so infos can serve as members of a Set or keys of a map.
 */
package com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher;

import android.graphics.Point;

import com.ralvavan.dp.connection.model.SourceInfo;

/**
 * What a matcher knows of one downloadable source: its content type, packing, format and the
 * screen it was made for. Two infos with the same values are equal.
 */
public class ZaveInfo {

    private final int _density;
    private final float _diagonal;
    private final SourceInfo.SourceKind _kind;
    private final Point _resolution;
    private final int _size;
    private final SourceInfo.SourceFormatType _sourceFormatType;
    private final SourceInfo.SourceType _sourceType;

    /**
     * Protected, so instances come only from the builder or from a subclass passing its own
     * builder. The builder's values are read once here, so later builder calls do not change an
     * info already built.
     */
    protected ZaveInfo(Builder<?> builder) {
        _density = builder._density;
        _diagonal = builder._diagonal;
        _kind = builder._kind;
        // The Point is kept as given, not copied. Changing it after building changes this info's
        // equality and hash, so it must stay unchanged while the info is in a set.
        _resolution = builder._resolution;
        _size = builder._size;
        _sourceFormatType = builder._sourceFormatType;
        _sourceType = builder._sourceType;
    }

    /**
     * @return the screen density in dpi, 0 if unknown
     */
    public int getDensity() {
        return _density;
    }

    /**
     * @return the screen diagonal in inches, 0 if unknown
     */
    public float getDiagonal() {
        return _diagonal;
    }

    public SourceInfo.SourceKind getKind() {
        return _kind;
    }

    /**
     * @return the page size in pixels, null if unknown
     */
    public Point getResolution() {
        return _resolution;
    }

    /**
     * @return the smallest screen width in dp, 0 if unknown
     */
    public int getSize() {
        return _size;
    }

    public SourceInfo.SourceFormatType getSourceFormatType() {
        return _sourceFormatType;
    }

    public SourceInfo.SourceType getType() {
        return _sourceType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an info never equals an instance of a subclass,
        // even with the same values.
        if (o == null || getClass() != o.getClass()) return false;
        ZaveInfo that = (ZaveInfo) o;
        // Float.compare treats NaN diagonals as equal and 0.0 as unequal to -0.0. This matches the
        // floatToIntBits used in hashCode, so equal infos always hash alike.
        return _density == that._density
                && Float.compare(_diagonal, that._diagonal) == 0
                && _size == that._size
                && _kind == that._kind
                && (_resolution != null ? _resolution.equals(that._resolution) : that._resolution == null)
                && _sourceFormatType == that._sourceFormatType
                && _sourceType == that._sourceType;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier of 31; a null kind, resolution, format or
        // type each adds 0.
        int result = _density;
        result = 31 * result + Float.floatToIntBits(_diagonal);
        result = 31 * result + (_kind != null ? _kind.hashCode() : 0);
        result = 31 * result + (_resolution != null ? _resolution.hashCode() : 0);
        result = 31 * result + _size;
        result = 31 * result + (_sourceFormatType != null ? _sourceFormatType.hashCode() : 0);
        result = 31 * result + (_sourceType != null ? _sourceType.hashCode() : 0);
        return result;
    }

    public static class Builder<T extends ZaveInfo> {

        private int _density;
        private float _diagonal;
        private SourceInfo.SourceKind _kind;
        private Point _resolution;
        private int _size;
        private SourceInfo.SourceFormatType _sourceFormatType;
        private SourceInfo.SourceType _sourceType;

        public Builder<T> setDensity(int density) {
            _density = density;
            return this;
        }

        public Builder<T> setDiagonal(float diagonal) {
            _diagonal = diagonal;
            return this;
        }

        public Builder<T> setKind(SourceInfo.SourceKind kind) {
            _kind = kind;
            return this;
        }

        public Builder<T> setResolution(Point resolution) {
            _resolution = resolution;
            return this;
        }

        public Builder<T> setSize(int size) {
            _size = size;
            return this;
        }

        public Builder<T> setSourceFormatType(SourceInfo.SourceFormatType sourceFormatType) {
            _sourceFormatType = sourceFormatType;
            return this;
        }

        public Builder<T> setSourceType(SourceInfo.SourceType sourceType) {
            _sourceType = sourceType;
            return this;
        }

        @SuppressWarnings("unchecked")
        public T build() {
            // Creates a plain ZaveInfo; T only types the result for the caller.
            return (T) new ZaveInfo(this);
        }
    }
}
