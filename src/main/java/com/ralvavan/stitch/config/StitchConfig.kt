package com.ralvavan.stitch.config

import com.google.gson.annotations.SerializedName

/**
 * The endpoints and auth fields have no defaults, so they must be present in the JSON. appId falls
 * back to empty.
 */
data class StitchConfig(
        @SerializedName("endpoints") val endpoints: Endpoints,
        @SerializedName("auth") val auth: Authentication,
        @SerializedName("appId") val appId: String = ""
)
