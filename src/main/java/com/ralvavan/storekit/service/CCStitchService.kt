/*
 * Implements StitchService by forwarding each keyed stitch lookup to the injected ConnectionHelper
 * and passing the caller's StitchInfoListener along unchanged.
 */
package com.ralvavan.storekit.service

import com.ralvavan.dp.connection.ConnectionHelper
import com.ralvavan.stitch.domain.model.info.StitchInfo
import com.ralvavan.stitch.domain.service.interfaces.StitchService
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener
import io.reactivex.Single
import java.util.Locale

class CCStitchService(
    private val connectionHelper: ConnectionHelper
) : StitchService {

    override fun getStitches(): Single<List<StitchInfo>> {
        TODO("not implemented")
    }

    /**
     * With an expression body, the return type is whatever ConnectionHelper returns for this call.
     */
    override fun getStitchWithKeyAndLocale(
        stitchId: String,
        locale: Locale,
        stitchListener: StitchInfoListener
    ) = connectionHelper.getStitchWithKeyAndLocale(stitchId, locale, stitchListener)

    /**
     * This declares Unit, so the helper call must also return Unit, and any result reaches the
     * caller only through stitchListener.
     */
    override fun getLocalizedStitchWithKey(stitchId: String, stitchListener: StitchInfoListener) {
        return connectionHelper.getLocalizedStitchWithKey(stitchId, stitchListener)
    }

}
