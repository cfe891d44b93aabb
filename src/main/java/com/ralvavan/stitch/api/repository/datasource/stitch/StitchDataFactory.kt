package com.ralvavan.stitch.api.repository.datasource.stitch

import com.ralvavan.stitch.api.RestApi

/**
 * Makes the data stores of the repository, over the REST API of the store-front server.
 */
internal class StitchDataFactory(private val api: RestApi) {

    /**
     * Returns a new store on each call, all sharing the one api.
     */
    fun createCloudDataStore(): StitchDataStore = StitchCloudDataStore(api)
}
