/*
 * Holds process-wide state shared by the game's activities: the settings preferences with one
 * shared Editor, the premium and sound flags, the ads helper and a connectivity check. onCreate
 * opens the APP_SETTINGS preferences, creates the Editor once and initialises ads, so activities
 * created afterwards can read these members directly. Every write from an activity goes through
 * the same Editor instance that preferencesEditor returns.
 */
package com.belveren.twopiconewordmatching

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import app.common.support.AdsHelper

import com.google.android.gms.ads.MobileAds

import android.app.Application

import java.util.ArrayList

@Suppress("PropertyName")
class MainTTSApplication : Application() {

    var labelPartT = "a"
    var labelPartU = "B"
    var labelPartV = "N"
    var labelPartW = "r"
    var labelPartX = "K"
    var labelPartY = "E"
    var labelPartZ = "s"
    var labelPartA = "a"
    var labelPartB = "E"
    var labelPartC = "g"
    var labelPartD = "t"
    var labelPartE = "i"
    var labelPartF = "L"
    var labelPartG = "E"
    var labelPartH = "L"
    var labelPartI = "A"

    var spareCount: Int = 0
    /**
     * In-memory flag that MainMenu overwrites from preferences and from billing callbacks.
     */
    var premiumUnlocked: Boolean = true
    var ttsSoundOn = true
    @JvmField var matchedPositions = ArrayList<Int>()

    lateinit var sharedPreferences: SharedPreferences
    lateinit var sharedPreferencesEditor: SharedPreferences.Editor

    var adsHelper: AdsHelper? = null

    val preferences: SharedPreferences
        get() = sharedPreferences

    /**
     * Returns the same Editor on every call, so pending edits from different callers collect in
     * one object until apply or commit runs.
     */
    val preferencesEditor: SharedPreferences.Editor
        get() = sharedPreferencesEditor

    /**
     * adsHelper stays null until this runs, which is why MainMenu uses ?. on it.
     */
    fun initAds() {
        MobileAds.initialize(this)
        adsHelper = AdsHelper(this)
    }

    fun isOnline(): Boolean {
        val connectivityManager = baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 23 and above, checks the active network's capabilities for a Wi-Fi, cellular or
        // Ethernet transport. This reports a connected transport, not whether the internet can be
        // reached. Older versions check only for the Wi-Fi or mobile type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        } else {
            @Suppress("DEPRECATION")
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any activity is created, since Application.onCreate runs first. These
        // lateinit fields would throw if read earlier.
        sharedPreferences = getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences.edit()
        // Ads start last, after preferences are ready.
        initAds()
    }
}
