package com.ralvavan.stitch.config

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin gives the class a no-arg constructor and a JSON read by Gson
 * that lacks a field keeps it empty.
 */
data class StitchConfig(
        @SerializedName("endpoints") val endpoints: Endpoints = Endpoints(),
        @SerializedName("auth") val auth: Authentication = Authentication(),
        @SerializedName("appId") val appId: String = ""
)
