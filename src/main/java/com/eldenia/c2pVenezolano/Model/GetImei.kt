package com.eldenia.c2pVenezolano.Model

import android.annotation.SuppressLint
import android.app.Activity
import android.os.AsyncTask
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException

/**
 * Builds a 15-character device identifier from ANDROID_ID on API 29 and up, the hardware serial on
 * API 28 (Build.SERIAL without the phone-state permission), and Build.SERIAL below that.
 */
class GetImei() { //Clase que permite obtener el imei del dispositivo
    private lateinit var imei :String

    fun setuImei(activity: Activity):String{
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val androidId = Settings.Secure.getString(activity.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            val androidS = androidId.replace("-", "")
            Log.i("IMEI", "setuImei: Android Q")
            //Validamos que el imei obtenido tenga el formato correcto y sino lo convertimos
            if (androidId.length < 15) {
                // Left-pads with '2' to exactly 15 characters, so a 13-character id gets "22" in
                // front.
                val pad = 15 - androidId.length
                val sb = StringBuilder(androidId)
                for (i in 0 until pad) {
                    sb.insert(0, "2")
                }
                imei = sb.toString()
            }else if(androidId.length > 15){
                Log.i("Affiliate imei", "setuImei: "+androidId )
                // The cut point comes from the dash-free length; with no dashes, a 16-character id
                // keeps its last 15 characters.
                val imeivalidate = androidId.substring(androidS.length -15)
                Log.i("Affiliate imei", "setuImei: "+imeivalidate )
                imei = androidId.substring(androidS.length -15)
            }else imei = androidId
        }else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            Log.i("UBII", "dologout")
            Log.i("IMEI", "setuImei: Android P")
            // On API 28 this call needs the phone-state permission; without it the
            // SecurityException falls back to Build.SERIAL, as below API 28.
            val androidId: String = try { Build.getSerial() } catch (e: SecurityException) { Build.SERIAL }
            val android = androidId.replace("-", "")
            //Validamos que el imei obtenido tenga el formato correcto y sino lo convertimos
            if (androidId.length < 15) {
                val pad = 15 - androidId.length
                val sb = StringBuilder(androidId)
                for (i in 0 until pad) {
                    sb.insert(0, "2")
                }
                imei = sb.toString()
            }else if(androidId.length > 15){
                imei = androidId.substring(android.length -15)
            }else imei = androidId
        } else {
            Log.i("IMEI", "setuImei: Android Inferior a P")
            Log.i("UBII", "dologout: " + Build.SERIAL)
            val androidId: String = Build.SERIAL
            val android = androidId.replace("-", "")
            //Validamos que el imei obtenido tenga el formato correcto y sino lo convertimos
            if (androidId.length < 15) {
                val pad = 15 - androidId.length
                val sb = StringBuilder(androidId)
                for (i in 0 until pad) {
                    // Below API 28 the padding digit is '1' rather than '2', so the prefix shows
                    // which branch produced a short id.
                    sb.insert(0, "1")
                }
                imei = sb.toString()

            } else imei = androidId.substring(android.length -15)

        }
        return imei
    }

    @SuppressLint("StaticFieldLeak")
    private fun generateAdID(activity: Activity) {
        // The task is only created here, never executed
        val task1: AsyncTask<Void, Void, String> =
            object : AsyncTask<Void, Void, String>() {
                // Returns null when Play services is missing or fails, because the caught
                // exceptions leave the info null and the dereference below is then caught too.
                override fun doInBackground(vararg voids: Void): String? {
                    var advertisingIdInfo: AdvertisingIdClient.Info? = null
                    try {
                        advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.applicationContext)
                    } catch (e: GooglePlayServicesNotAvailableException) {
                        e.printStackTrace()
                    } catch (e: GooglePlayServicesRepairableException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    var advertId: String? = null
                    try {
                        advertId = advertisingIdInfo!!.id
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                    return advertId
                }

                override fun onPostExecute(advertId: String?) {}
            }
    }
}
