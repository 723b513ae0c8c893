/*
 * Keeps a retained fragment that runs address lookups off the main thread with an AsyncTask and an
 * injected AddressLookup. It reports start, result and cancellation to the hosting activity
 * through Callbacks. geocode replaces the current task before cancelling the old one, so only the
 * newest task is referenced. A LatLng result goes to onGeocode and a String result goes to
 * onFindAddresses. retainInstance lets a running task outlive activity recreation, and onAttach
 * reconnects the listener.
 */
package com.ralnenex.handsfreetime.maps

import android.content.Context
import android.location.Address
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import javax.inject.Inject
import unnamed.AddressLookup
import unnamed.easyHours

class GeocodeTaskFragment : Fragment() {
    private var listener: Callbacks? = null
    var task: GeocodeTask? = null
    @Inject
    lateinit var completeGeocodeProvider: AddressLookup

    companion object {
        /**
         * This caps only forward lookups, because reverseGeocode is not passed a count.
         */
        private var maxResults = 5
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.easyHours.component.inject(this)
        // The cast throws ClassCastException if the activity does not implement Callbacks, and a
        // null activity leaves listener null.
        listener = activity as Callbacks?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        retainInstance = true
    }

    /**
     * Because task points to the new task before the old one is cancelled, the old task's
     * onCancelled sees a different task and stays silent.
     */
    fun geocode(latitude: Double, longitude: Double) {
        val oldTask = task
        task = GeocodeTask()
        if (oldTask != null) {
            if (!oldTask.isCancelled) {
                oldTask.cancel(true)
            }
        }
        task!!.execute(LatLng(latitude, longitude))
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface Callbacks {
        fun onGeocode(latitude: Double, longitude: Double, results: List<Address>?)

        fun onFindAddresses(results: List<Address>?)

        fun onGeocodeStart()

        fun onGeocodeCancelled()
    }

    inner class GeocodeTask : AsyncTask<Any?, Any?, Any?>() {
        /**
         * These are kept so that onPostExecute can route the result by the type of the first
         * argument.
         */
        private var params: Array<out Any>? = null

        override fun doInBackground(vararg params: Any?): Any? =
                geocodeInBackground(*params as Array<out Any>)

        /**
         * An IOException is swallowed and returns null, which still reaches the listener as a null
         * list.
         */
        private fun geocodeInBackground(vararg params: Any): List<Address>? {
            this.params = params
            if (params.isNotEmpty()) {
                if (params[0] is CharSequence) {
                    try {
                        return completeGeocodeProvider.geocode(params[0] as String, maxResults)
                    } catch (e: IOException) {
                    }
                } else if (params[0] is LatLng) {
                    try {
                        return completeGeocodeProvider.reverseGeocode(
                                (params[0] as LatLng).latitude, (params[0] as LatLng).longitude)
                    } catch (e: IOException) {
                    }
                }
            }
            return null
        }

        /**
         * task is cleared first, so a listener that calls geocode from its callback does not
         * cancel this finished task.
         */
        override fun onPostExecute(result: Any?) {
            val addresses: List<Address>? = result as List<Address>?
            task = null

            if (!isCancelled && params != null && params?.isNotEmpty() == true) {
                // For example, geocode(51.5, -0.1) passes LatLng(51.5, -0.1) here, which gives
                // onGeocode(51.5, -0.1, addresses).
                if (params!![0] is LatLng) listener?.onGeocode(
                        (params!![0] as LatLng).latitude,
                        (params!![0] as LatLng).longitude,
                        addresses)
                else if (params!![0] is String)
                    listener?.onFindAddresses(addresses)
            }
        }

        override fun onCancelled() {
            // Only the current task reports cancellation, so superseded tasks end without a
            // callback.
            if (this == task) listener?.onGeocodeCancelled()
        }

        /**
         * This runs on the main thread before doInBackground starts.
         */
        override fun onPreExecute() {
            listener?.onGeocodeStart()
        }
    }
}
