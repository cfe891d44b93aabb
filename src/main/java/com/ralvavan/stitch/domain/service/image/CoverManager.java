/*
 * Builds cover image urls and caches them per manager, keyed first by the cover ids joined into
 * one string and then by requested size. Callers get a fresh UrlProvider, set ids, size, version
 * and options on it, then ask for a url. getImageUrl reuses a cached url of similar size or builds
 * one with ImageUrlBuilder and caches it, while getCacheImageUrl only reads the cache. Every
 * lookup first records the version for the id key, and a version higher than the stored one
 * empties that key's cached urls. The getImageUrl and getImageUrlFromCache overloads chain a
 * provider in one call.
 */
package com.ralvavan.stitch.domain.service.image;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.stitch.domain.model.service.CoverParams;
import com.ralvavan.stitch.domain.model.service.CoverUrl;
import com.ralvavan.stitch.domain.model.service.Kyashu;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CoverManager implements ImageServiceInterface {

    /**
     * Threshold based on closest in size
     */
    private static final float RQ_THRESHOLD = 0.08f;

    /**
     * Joined-id key to a map from requested size to url; a key's map is replaced with an empty one
     * when a newer version is seen.
     */
    private final Map<String, Map<Point, String>> _coverUrls;
    /**
     * Highest version seen per joined-id key; setVersion only ever raises it.
     */
    private final Map<String, Integer> _versions;
    private final String _baseUrl;

    /**
     * Instantiates a new Cover manager.
     *
     * @param baseUrl the base url
     */
    public CoverManager(String baseUrl) {
        this._coverUrls = new HashMap<>();
        this._versions = new HashMap<>();
        this._baseUrl = baseUrl;
    }

    /**
     * Returns a new url provider.
     */
    @Override
    @NonNull
    public CoverManager.UrlProvider getUrlProvider() {
        // Each provider starts with version 0, JPG format, no scale type and no color, but shares
        // this manager's cache.
        return new CoverManager.UrlProvider();
    }

    @Override
    public void removeImageUrl(@NonNull Point size, String coverId) {
        // Wrapped in a one-element list so the key matches the one setId builds.
        removeImageUrl(size, Collections.singletonList(coverId));
    }

    @Override
    public void removeImageUrl(@NonNull Point size, List<String> coverIds) {
        String globalId = getGlobalId(coverIds);
        Map<Point, String> urls = _coverUrls.get(globalId);
        if (urls != null) {
            // Removes only the entry stored under exactly this size; similar sizes stay cached.
            urls.remove(size);
        }
    }

    @Override
    public void removeImageUrl(String coverUrl) {
        if (coverUrl == null) {
            return;
        }
        for (Map.Entry<String, Map<Point, String>> entry : _coverUrls.entrySet()) {
            Map<Point, String> coverUrls = entry.getValue();
            if (coverUrls == null) {
                continue;
            }
            // Removing through the iterator lets the map change while it is walked; every size of
            // every id that maps to this url is dropped.
            for (Iterator<Map.Entry<Point, String>> iterator = coverUrls.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Point, String> coverUrlEntry = iterator.next();
                if (coverUrlEntry.getValue().equals(coverUrl)) {
                    iterator.remove();
                }
            }
        }
    }

    private String getGlobalId(List<String> coverIds) {
        // The list order is part of the key: ["a","b"] gives "a;b", and ["b","a"] gives a
        // different key.
        return TextUtils.join(";", coverIds);
    }

    /**
     * A first sighting only records the version; a higher one empties the key's cached urls and
     * records it; an equal or lower one changes nothing. Example: with 2 stored, a request with 3
     * empties the cache and stores 3; a later request with 1 leaves 3 and the cache as they are.
     */
    private void setVersion(@NonNull String globalId, int version) {
        Integer currentVersion = _versions.get(globalId);
        if (currentVersion == null) {
            _versions.put(globalId, version);
        } else if (currentVersion < version) {
            clearCachedUrls(globalId);
            _versions.put(globalId, version);
        }
    }

    private void clearCachedUrls(@NonNull String globalId) {
        _coverUrls.put(globalId, new HashMap<Point, String>());
    }

    private void cacheUrl(@NonNull String globalId, @NonNull Point imageSize, @NonNull String coverUrl) {
        Map<Point, String> cachedSizes = _coverUrls.get(globalId);
        // Creates the size map on first use; caching again for the same size replaces the old url.
        if (cachedSizes == null) {
            cachedSizes = new HashMap<>();
            _coverUrls.put(globalId, cachedSizes);
        }
        cachedSizes.put(imageSize, coverUrl);
    }

    @Nullable
    private String getCachedUrl(@NonNull String globalId, @NonNull Point imageSize) {
        Map<Point, String> cachedSizes = _coverUrls.get(globalId);
        if (cachedSizes != null) {
            return cachedSizes.get(imageSize);
        }

        return null;
    }

    /**
     * Keeps the cached sizes of this key whose measure falls within a band around the wanted
     * measure, and among those returns the one with the smallest measure. With both sides positive
     * the measure is the area with a ±4% band; with one side it is that side with ±8%, and the
     * other side of cached sizes is ignored. Example: wanted width 500 and height 0 give the band
     * 460 to 540; cached widths 470 and 530 both fit, and 470 wins.
     */
    private String findClosestImageUrlBySize(String id, @NonNull Point wantedSize) {
        float threshold;
        final Dimension dimension;

        int searchedWidth = wantedSize.x;
        int searchedHeight = wantedSize.y;

        if (searchedWidth > 0 && searchedHeight > 0) {
            dimension = Dimension.SURFACE;
            threshold = RQ_THRESHOLD / 2;
        } else if (searchedWidth > 0) {
            dimension = Dimension.WIDTH;
            threshold = RQ_THRESHOLD;
        } else if (searchedHeight > 0) {
            dimension = Dimension.HEIGHT;
            threshold = RQ_THRESHOLD;
        } else {
            // Neither side is positive, so there is nothing to compare and the caller builds a new
            // url.
            return null;
        }

        // The band limits are the wanted measure scaled by 1 minus and 1 plus the threshold, then
        // truncated to int.
        final int minDelta = computeDelta(wantedSize, dimension, -threshold);
        final int maxDelta = computeDelta(wantedSize, dimension, threshold);
        int bestDelta = Integer.MAX_VALUE;
        String bestUrl = null;

        Map<Point, String> imageUrls = _coverUrls.get(id);
        if (imageUrls != null) {
            for (Map.Entry<Point, String> entry : imageUrls.entrySet()) {
                // A threshold of 0 gives the cached size's own measure.
                int delta = computeDelta(entry.getKey(), dimension, 0F);
                if (delta >= minDelta && delta <= maxDelta && delta < bestDelta) {
                    bestDelta = delta;
                    bestUrl = entry.getValue();
                }
            }
        }
        return bestUrl;
    }

    private int computeDelta(Point size, Dimension dimension, float threshold) {
        switch (dimension) {
            case SURFACE:
                // The area is multiplied in int before being scaled by the float factor.
                return (int) (size.x * size.y * (1 + threshold));
            case WIDTH:
                return (int) (size.x * (1 + threshold));
            case HEIGHT:
                return (int) (size.y * (1 + threshold));
            default:
                // Not reached with the three Dimension values.
                return Integer.MAX_VALUE;
        }
    }

    @Nullable
    public String getImageUrl(Point coverSize, List<String> coverIdList) {
        return new UrlProvider().setIds(coverIdList).setSize(coverSize).getImageUrl();
    }

    @Nullable
    public String getImageUrl(Point coverSize, List<String> coverIdList, int coverVersion) {
        return new UrlProvider().setIds(coverIdList).setSize(coverSize).setVersion(coverVersion).getImageUrl();
    }

    @Nullable
    public String getImageUrl(Point coverSize, List<String> coverIdList, int coverVersion, @Nullable Kyashu.ScaleType scaleType) {
        return new UrlProvider().setIds(coverIdList).setSize(coverSize).setVersion(coverVersion).setScaleType(scaleType).getImageUrl();
    }

    @Nullable
    public String getImageUrl(Point coverSize, List<String> coverIdList, int coverVersion, boolean findAnother, @Nullable Kyashu.ScaleType scaleType, @Nullable Kyashu.Format format) {
        // With findAnother false the similar-size search is skipped and a url is always built; a
        // null format leaves the builder without a format, and a null scale type is left out.
        return new UrlProvider().setIds(coverIdList).setSize(coverSize).setVersion(coverVersion).setScaleType(scaleType).setFormat(format).getImageUrl(findAnother);
    }

    public CoverUrl getCoverUrlWithDimensions(CoverParams coverParams, Point dimensions) {
        // Ids and version come from the params; the result holds both the cached url and the url
        // for this request.
        return new UrlProvider().setCoverParams(coverParams).setSize(dimensions).getCoverUrl();
    }

    @Nullable
    public String getImageUrlFromCache(Point coverSize, String coverId, int coverVersion) {
        // Reads only the cache and never builds, so it returns null when nothing is cached for
        // this id.
        return new UrlProvider().setId(coverId).setSize(coverSize).setVersion(coverVersion).getCacheImageUrl();
    }

    @Nullable
    public String getImageUrlFromCache(Point coverSize, List<String> coverIdList, int coverVersion) {
        return new UrlProvider().setIds(coverIdList).setSize(coverSize).setVersion(coverVersion).getCacheImageUrl();
    }

    /**
     * Which measure findClosestImageUrlBySize compares: one side or the area.
     */
    private enum Dimension {
        WIDTH,
        HEIGHT,
        SURFACE
    }

    /**
     * An url provider that build image urls.
     */
    public class UrlProvider implements UrlProviderInterface {
        /**
         * Joined into the cache key, so it must be set before any url getter runs.
         */
        private List<String> _ids;
        private Point _size;
        /**
         * Passed to the builder only when non-empty.
         */
        private String _color;
        /**
         * Stays 0 when unset; 0 is still recorded as a version but is not put into the url.
         */
        private int _version;
        private Kyashu.ScaleType _scaleType;
        /**
         * JPG unless setFormat changes it; null leaves the builder without a format.
         */
        private Kyashu.Format _format = Kyashu.Format.JPG;

        /**
         * Package-private, so outside code gets providers through getUrlProvider.
         */
        UrlProvider() {
        }

        /**
         * Set the cover id
         *
         * @param coverId the cover id
         */
        @Override
        public CoverManager.UrlProvider setId(String coverId) {
            // A one-element list that cannot be changed, giving the same key as the single-id
            // removeImageUrl.
            _ids = Collections.singletonList(coverId);
            return this;
        }

        /**
         * Set the list of cover ids
         *
         * @param coverIdList the list of cover ids
         */
        @Override
        public CoverManager.UrlProvider setIds(List<String> coverIdList) {
            // Keeps the caller's list, so changing it later changes the key this provider uses.
            _ids = coverIdList;
            return this;
        }

        /**
         * Set the requested image size
         *
         * @param size the requested image size
         */
        @Override
        public CoverManager.UrlProvider setSize(@NonNull Point size) {
            _size = size;
            return this;
        }

        /**
         * Set the requested image format (JPG by default)
         *
         * @param format the requested kyashu format
         */
        @Override
        public CoverManager.UrlProvider setFormat(@NonNull Kyashu.Format format) {
            _format = format;
            return this;
        }

        /**
         * Set the requested color
         *
         * @param color the requested color
         */
        @Override
        public CoverManager.UrlProvider setColor(String color) {
            // A null color is ignored, and any color set earlier stays.
            if (color != null) {
                _color = color;
            }
            return this;
        }

        /**
         * Sets the requested kyashu scale type (optional)
         *
         * @param scaleType optional kyashu scale type
         */
        @Override
        public CoverManager.UrlProvider setScaleType(@NonNull Kyashu.ScaleType scaleType) {
            _scaleType = scaleType;
            return this;
        }

        /**
         * Set the cover version
         *
         * @param version the cover version
         */
        @Override
        public CoverManager.UrlProvider setVersion(int version) {
            _version = version;
            return this;
        }

        @Override
        public UrlProvider setCoverParams(@NonNull CoverParams params) {
            // Replaces both ids and version, so a setVersion call must come after this one to
            // override the version.
            _ids = params.getCoverIdList();
            _version = params.getVersion();
            return this;
        }

        /**
         * Returns the requested image url.
         *
         * @return the image url or null if an error occurred
         */
        @Override
        @Nullable
        public String getImageUrl() {
            // Tries a cached url of similar size before building.
            return getImageUrl(true);
        }

        @Override
        @Nullable
        public String getImageUrl(boolean searchClosest) {
            String globalId = getGlobalId(_ids);
            // Recording the version first means a higher version empties the cache before the
            // search, so a url cached under an older version is not returned.
            CoverManager.this.setVersion(globalId, _version);

            String imageUrl = null;
            if (searchClosest) {
                // A size must be set when searching, as the search reads its sides.
                imageUrl = findClosestImageUrlBySize(globalId, _size);
            }

            // No similar cached url, or the search was skipped, so a fresh url is built from every
            // option that was set.
            if (imageUrl == null) {
                final ImageUrlBuilder builder = new ImageUrlBuilder(_baseUrl).setIds(_ids);
                if (_size != null) {
                    builder.setSize(_size);
                }
                // Version 0 counts as unset and is left out of the url.
                if (_version != 0) {
                    builder.setVersion(_version);
                }
                if (_format != null) {
                    builder.setFormat(_format);
                }
                if (!TextUtils.isEmpty(_color)) {
                    builder.setColor(_color);
                }
                if (_scaleType != null) {
                    builder.setScaleType(_scaleType);
                }
                imageUrl = builder.build();

                if (imageUrl != null && _size != null) {
                    // Cached under the exact requested size; a url built without a size is not
                    // cached, as the lookups read the sides of each cached size.
                    cacheUrl(globalId, _size, imageUrl);
                }
            }

            return imageUrl;
        }

        @Override
        @Nullable
        public String getCacheImageUrl() {
            String globalId = getGlobalId(_ids);
            // Even this read-only lookup records the version and can empty the cache when the
            // version rose.
            CoverManager.this.setVersion(globalId, _version);

            String currentUrl = getCachedUrl(globalId, _size);
            // An exact size match wins; an empty or missing value falls through to the
            // nearest-width search.
            if (!TextUtils.isEmpty(currentUrl)) {
                return currentUrl;
            }

            Map<Point, String> cachedUrls = _coverUrls.get(globalId);
            if (cachedUrls != null) {
                // keep the cached urls whose width is closest, then pick among them by height
                Map<Point, String> closestXImageUrls = new HashMap<>();
                int xPoint = -1;
                int yDelta = Integer.MAX_VALUE;
                int xDelta = Integer.MAX_VALUE;

                for (Map.Entry<Point, String> imageUrlEntry : cachedUrls.entrySet()) {
                    int currentXPoint = imageUrlEntry.getKey().x;
                    int currentXDelta = Math.abs(currentXPoint - _size.x);
                    // With <=, an equally close width found later replaces the kept set, so of two
                    // different widths at the same distance the one iterated last wins. Example:
                    // with wanted 300x400 and cached 320x400, 320x450 and 200x400, both 320
                    // entries are kept (delta 20) and 200 is not (delta 100).
                    if (currentXDelta <= xDelta) {
                        currentUrl = imageUrlEntry.getValue();
                        if (xPoint != currentXPoint && !closestXImageUrls.isEmpty()) {
                            closestXImageUrls.clear();
                        }
                        xPoint = currentXPoint;
                        xDelta = currentXDelta;
                        closestXImageUrls.put(imageUrlEntry.getKey(), imageUrlEntry.getValue());
                    }
                }

                // Height decides only when several sizes share the kept width; in the example,
                // 320x400 (delta 0) beats 320x450 (delta 50). With a single kept size, its url is
                // already currentUrl.
                if (closestXImageUrls.size() > 1) {
                    for (Map.Entry<Point, String> imageUrlEntry : closestXImageUrls.entrySet()) {
                        int currentYDelta = Math.abs(imageUrlEntry.getKey().y - _size.y);
                        if (currentYDelta <= yDelta) {
                            currentUrl = imageUrlEntry.getValue();
                            yDelta = currentYDelta;
                        }
                    }
                }
            }

            // Null when this key has no cached sizes.
            return currentUrl;
        }

        @Override
        @NonNull
        public CoverUrl getCoverUrl() {
            // The cache is read before getImageUrl runs, so cachedUrl shows what was cached before
            // this request; in the other order it could return the url that getImageUrl had just
            // cached for this exact size.
            String cachedUrl = getCacheImageUrl();
            String requestedUrl = getImageUrl();
            return new CoverUrl(cachedUrl, requestedUrl);
        }
    }
}
