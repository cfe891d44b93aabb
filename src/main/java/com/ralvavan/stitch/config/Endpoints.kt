/*
 * Endpoint strings Gson reads from the config's "endpoints" object; absent keys stay empty.
 */
package com.ralvavan.stitch.config

import com.google.gson.annotations.SerializedName

data class Endpoints(
        @SerializedName("kyashu") val kyashu: String = "",
        @SerializedName("stitch") val stitch: String = ""
)
