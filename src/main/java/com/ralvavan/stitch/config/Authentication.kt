/*
 * Credentials Gson reads from the config's "auth" object; absent keys stay empty.
 */
package com.ralvavan.stitch.config

import com.google.gson.annotations.SerializedName

data class Authentication(
        @SerializedName("apikey") val apiKey: String = "",
        @SerializedName("header") val header: String = ""
)
