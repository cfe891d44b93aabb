/*
 * Assembles an image request url from a base url and chained settings. Each setter stores one
 * value and returns the builder, and build() checks the ids and the scale type/size pair before it
 * appends parameters in a fixed order. A failed check logs a warning and makes build() return null
 * instead of a url. Settings left unset keep their defaults, so only ids must be given: original
 * size, original format, FILL scaling, white color and version 0. State is never reset, so a
 * reused builder reflects every setter called so far.
 */
package com.ralvavan.stitch.domain.service.image

import android.graphics.Point
import android.text.TextUtils

import com.ralvavan.stitch.domain.model.service.Kyashu
import com.ralvavan.utils.Logger
import com.ralvavan.utils.LoggerInterface
import com.ralvavan.utils.types.StringUtils

/**
 * Utility class to build an image url.
 */
class ImageUrlBuilder(val baseUrl: String) {

    /**
     * Null until setId or setIds is called; build() needs at least one non-empty entry.
     */
    private var _ids: List<String>? = null
    /**
     * Defaults to ORIGINAL_SIZE (0,0), for which no width or height parameter is written.
     */
    private var _size: Point? = ORIGINAL_SIZE
    private var _format: Kyashu.Format = Kyashu.Format.ORIGINAL
    private var _scaleType: Kyashu.ScaleType = Kyashu.ScaleType.FILL
    private var _color: String = "#ffffff"
    private var _version: Int = 0

    companion object {
        private const val TAG = "ImageUrlBuilder"
        /**
         * Point() is (0,0), both sides non-positive, so addSizeParameters leaves size out of the
         * url.
         */
        val ORIGINAL_SIZE = Point()
        /**
         * Sent in place of a missing dimension when only the other one is positive.
         */
        val WRAP_CONTENT = -1

        /**
         * Every parameter starts with '&' and none adds '?', so baseUrl is appended as is,
         * followed by these fixed flags.
         */
        private fun addCommonParameters(builder: StringBuilder) =
            builder.append("&error=404&keepaspect=1&uselength=0&ratio_filter=0")

        private fun addSizeParameters(builder: StringBuilder, size: Point) {
            // Size is left out only when both sides are non-positive; if one side is set, the
            // other becomes WRAP_CONTENT, e.g. (200,0) gives &width=200&height=-1.
            val hasInvalidSize = (size.x <= 0 && size.y <= 0)
            if (hasInvalidSize) {
                return
            }
            if (size.x > 0) builder.append("&width=").append(size.x) else builder.append("&width=$WRAP_CONTENT")
            if (size.y > 0) builder.append("&height=").append(size.y) else builder.append("&height=$WRAP_CONTENT")
        }

        private fun addFormat(builder: StringBuilder, format: Kyashu.Format) {
            // ORIGINAL adds no format parameter; other formats are written with the enum's
            // toString().
            if (format != Kyashu.Format.ORIGINAL) {
                builder.append("&format=").append(format.toString())
            }
        }

        private fun addColor(builder: StringBuilder, color: String) {
            // Empty colors are skipped; otherwise '#' is stripped, so the default #ffffff is sent
            // as color=ffffff.
            if (TextUtils.isEmpty(color).not()) {
                builder.append("&color=").append(color.replace("#", ""))
            }
        }

        /**
         * Always written, with fixed upscale and stickyRatio flags, whatever the scale type.
         */
        private fun addScaleType(builder: StringBuilder, scaleType: Kyashu.ScaleType) =
            builder.append("&upscale=1&stickyRatio=desc&operation=").append(scaleType.toString())

        private fun addIdList(builder: StringBuilder, ids: List<String>) {
            // Empty entries reach the join too, since validation only needs one non-empty id.
            val strIds: String = StringUtils.join(ids.toTypedArray(), ";")
            builder.append("&ids=").append(strIds)
        }
    }

    private fun isIdListValid(): Boolean {
        // True as soon as one id is non-empty; a null list, an empty list or a list of only empty
        // ids fails.
        if (_ids != null && !_ids!!.isEmpty()) {
            for (id in _ids!!) {
                if (!TextUtils.isEmpty(id)) {
                    return true
                }
            }
        }
        return false
    }

    private fun isScaleTypeValid() =
        if (_scaleType == Kyashu.ScaleType.FIT && _size != null) {
            _size!!.x > 0 && _size!!.y > 0 && _size!!.x < Integer.MAX_VALUE && _size!!.y < Integer.MAX_VALUE
        } else {
            true
        }

    private fun addBaseUrl(builder: StringBuilder) {
        builder.append(baseUrl)
    }

    private fun addVersion(builder: StringBuilder, version: Int) =
        builder.append("&version=").append(version)

    /**
     * Replaces any earlier list with a one-element list.
     */
    fun setId(id: String): ImageUrlBuilder {
        _ids = listOf(id)
        return this
    }

    fun setIds(ids: List<String>): ImageUrlBuilder {
        _ids = ids
        return this
    }

    fun setSize(size: Point): ImageUrlBuilder {
        _size = size
        return this
    }

    fun setFormat(format: Kyashu.Format): ImageUrlBuilder {
        _format = format
        return this
    }

    fun setColor(color: String): ImageUrlBuilder {
        _color = color
        return this
    }

    fun setScaleType(scaleType: Kyashu.ScaleType): ImageUrlBuilder {
        _scaleType = scaleType
        return this
    }

    fun setVersion(version: Int): ImageUrlBuilder {
        _version = version
        return this
    }

    /**
     * Builds the url.
     * @return the url, or null if url parameters aren't correct.
     */
    fun build(): String? {
        if (!checkParameters()) {
            return null
        } else {
            val builder = StringBuilder()
            addBaseUrl(builder)
            addCommonParameters(builder)
            // Not null here, because setSize takes a non-null Point and the default is
            // ORIGINAL_SIZE.
            addSizeParameters(builder, _size!!)
            addFormat(builder, _format)
            // Color is sent only for JPG output.
            if (_format === Kyashu.Format.JPG) {
                addColor(builder, _color)
            }
            addScaleType(builder, _scaleType)
            // Not null here, because checkParameters already required a list with a non-empty id.
            addIdList(builder, _ids!!)
            addVersion(builder, _version)
            return builder.toString()
        }
    }

    private fun checkParameters(): Boolean {
        // Ids are checked first, so a missing id is reported even when the scale type/size pair is
        // also invalid.
        if (!isIdListValid()) {
            Logger.getInstance().log(LoggerInterface.Priority.WARN, TAG, "No id provided.")
            return false
        }

        if (!isScaleTypeValid()) {
            Logger.getInstance().log(LoggerInterface.Priority.WARN, TAG, "Invalid scaleType/size combination.")
            return false
        }

        return true
    }
}
