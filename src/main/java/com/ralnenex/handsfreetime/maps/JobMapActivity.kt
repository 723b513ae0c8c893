/*
 * Lets the user place a job's location on a Google Map with an optional circular fence, by
 * searching an address, picking a contact's postal address, tapping or long-pressing the map, or
 * using the device's current location. Geocoding runs through a GeocodeTaskFragment found or added
 * by tag; its callbacks (onGeocodeStart, onGeocode, onFindAddresses, onGeocodeCancelled) add
 * candidate markers that markerAddressMap pairs with their Address. Clicking a candidate's info
 * window calls applyAddress, which copies the address into the Job, saves it through jobStore and
 * redraws the job marker and circle, which also clears every candidate. Location fixes come from
 * the fused provider once checkLocationSettings succeeds and pass through onLocationChanged to the
 * map's LocationSource listener and to lastLocation. onMapReady sets map, and several methods use
 * map!! on the assumption that it has already run.
 */
package com.ralnenex.handsfreetime.maps

import android.Manifest.permission
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.app.LoaderManager
import android.app.SearchManager
import android.content.CursorLoader
import android.content.Intent
import android.content.IntentSender
import android.content.Loader
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Color
import android.location.Address
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract
import android.provider.Settings
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.common.collect.BiMap
import com.google.common.collect.HashBiMap
import com.google.maps.android.SphericalUtil
import com.ralnenex.handsfreetime.FlavorActivity
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.Job
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_job_map.*
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import unnamed.BusRegistrar
import unnamed.ColorHelper
import unnamed.ContactAddressQuery
import unnamed.IntParser
import unnamed.ActivityAction
import unnamed.JobActivityStore
import unnamed.ReminderSchema
import unnamed.Label
import unnamed.LauncherAdapter
import unnamed.LocationDao
import unnamed.LongParser
import unnamed.LifecycleCallbacks
import unnamed.NotificationEvent
import unnamed.RelativeDateFormatter
import unnamed.ConnectivityChecker
import unnamed.ShareTarget
import unnamed.SpeedOption
import unnamed.ThemeUtils
import unnamed.allZero
import unnamed.applyStatusBarColor
import unnamed.TextHelper
import unnamed.NullSafeText
import unnamed.hasPermissions
import unnamed.playResource
import unnamed.reveal
import unnamed.makeBundle
import unnamed.setupBottomSheet
import unnamed.BitmapUtils
import java.util.LinkedHashSet
import java.util.Locale
import javax.inject.Inject

/**
 * Acts as its own loader callback for the contact lookup, map click and marker listener, map
 * location source, and callback target for the two task fragments, so every event path ends in a
 * method of this class.
 */
class JobMapActivity : FlavorActivity(), LoaderManager.LoaderCallbacks<Any>, LocationListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerClickListener, LocationSource, OnMapReadyCallback,
        CurrentLocationTaskFragment.Host, GeocodeTaskFragment.Callbacks {


    /**
     * The four injected stores are filled by appComponent.inject at the top of onCreate, so they
     * are usable from loadJobState onward.
     */
    @Inject lateinit var jobStore: LocationDao
    @Inject lateinit var contactStore: ContactAddressQuery
    @Inject lateinit var busRegistrar: BusRegistrar
    @Inject lateinit var jobActivityStore: JobActivityStore
    /**
     * Camera target that onMapReady applies at once and animateCameraIfNeeded animates to; it
     * comes from the saved bundle, from the default location at zoom 15, or from moveCameraTo.
     */
    private var cameraPosition: CameraPosition? = null
    /**
     * One-shot flag: animateCameraIfNeeded animates only while it is true and then clears it, so a
     * restored camera position is applied without animation.
     */
    private var shouldAnimateCamera: Boolean = false
    /**
     * Job being edited; after loadJobState it is either the stored job or a new unsaved one with
     * id 0, so the button handlers use job!!.
     */
    private var job: Job? = null
    /**
     * Most recent dialog or bottom sheet; each new one replaces the reference, and the address
     * sheet's item click dismisses through it.
     */
    private var dialog: Dialog? = null
    private var started: Boolean = false
    /**
     * Listener the map hands over in activate; setCurrentLocation forwards fixes to it so the
     * my-location layer moves, and it is cleared in deactivate and onStop.
     */
    private var locationListener: LocationSource.OnLocationChangedListener? = null
    /**
     * Best recent fix, used for the geofence start check and the 25 m current-location tests;
     * onResume clears it so the next fix is always accepted.
     */
    private var lastLocation: Location? = null
    /**
     * Drives the toolbar progress bar in onPrepareOptionsMenu and, while true, stops
     * onCreateOptionsMenu from inflating the menu.
     */
    private var progressVisible: Boolean = false
    /**
     * Marker for the job's saved position; addJobMarker rebuilds it and addRadiusCircle centres
     * the fence on it.
     */
    private var locationMarker: Marker? = null
    private var radiusCircle: Circle? = null
    /**
     * Both task fragments are looked up by tag first, so after recreation the existing instances
     * are reused rather than added twice.
     */
    private var currentLocationFragment: CurrentLocationTaskFragment? = null
    private var geocodeFragment: GeocodeTaskFragment? = null
    private var map: GoogleMap? = null
    /**
     * Created in checkLocationSettings only when Play Services are available; until then location
     * calls on it do nothing.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var settingsClient: SettingsClient? = null
    /**
     * Pairs each candidate marker with its address in both directions: keys decide which markers
     * count as candidates (findMarkerNear, the info window's plus button), and inverse() lets the
     * address sheet find a marker; Guava's put rejects an address already bound to another marker.
     */
    private var markerAddressMap: BiMap<Marker, Address> = HashBiMap.create()
    /**
     * Receives updates requested in checkLocationSettings and removed in onPause, passing the last
     * location of each batch, possibly null, to onLocationChanged.
     */
    private val locationCallback: LocationCallback = object : LocationCallback() {

        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            val location = locationResult?.lastLocation
            onLocationChanged(location)

        }

    }

    /**
     * Picks a reaction to a failed settings check; any non-ApiException, including null, is
     * treated as INTERNAL_ERROR. Branch order matters: Play Services errors the user can fix get
     * Google's dialog, RESOLUTION_REQUIRED launches the system prompt whose result returns to
     * onActivityResult, an unexplained failure with airplane mode off and a provider on gets a
     * chime and dialog, and anything else falls to showLocationError.
     */
    private fun handleLocationError(error: Exception?) {
        val statusCode = if (error is ApiException) error.statusCode else CommonStatusCodes.INTERNAL_ERROR
        val googleApi = GoogleApiAvailability.getInstance()

        if (googleApi.isUserResolvableError(statusCode)) {
            googleApi.getErrorDialog(this@JobMapActivity, statusCode, RESOLUTION_REQUEST_CODE).show()
        } else if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            // A SendIntentException is caught and ignored, so no prompt or message follows in that
            // case.
            try {
                (error as ResolvableApiException).startResolutionForResult(this@JobMapActivity, RESOLUTION_REQUEST_CODE)
            } catch (e: IntentSender.SendIntentException) {
                // the settings resolution could not be started
            }
        } else if (!connectivity.isAirplaneModeOn() && connectivity.isLocationProviderEnabled()) {
            // Airplane mode is off and a provider is on, so no settings screen would help; only an
            // explanatory dialog is shown.
            playResource(R.raw.synth_chord)
            dialog = MaterialDialog.Builder(this).title(R.string.helpUsHelpYou).content(R.string.locationServicesNotDetermined).positiveText(R.string.done).show()
        } else {
            showLocationError()

        }
    }

    /**
     * A null location means no fix is known and is ignored; otherwise the camera moves there and a
     * reverse geocode puts a candidate marker on the spot.
     */
    private fun centerOnLocation(location: Location?) {
        if (location != null) {
            moveCameraTo(LatLng(location.latitude, location.longitude))
            geocodeFragment?.geocode(location.latitude, location.longitude)

        }

    }

    /**
     * addRadiusCircle assigns radiusCircle itself, so the removed circle's reference is replaced
     * rather than leaked.
     */
    private fun resetFenceCircle() {
        radiusCircle?.remove()
        addRadiusCircle()

    }

    /**
     * Computed once on first access and cached; onCreate first reads it after loadJobState, so it
     * reflects that job's color, falling back to the theme default when the job or its color is
     * null, and later color changes are not picked up.
     */
    private val jobColor: Int by lazy {
        job?.color?.let { ColorHelper.parseColor(it) }
                ?: ThemeUtils.getDefaultColor(this@JobMapActivity)

    }

    /**
     * Gets the cursor for the picked contact; reads the formatted postal address of the first row,
     * collapses whitespace runs such as line breaks into single spaces and geocodes it, doing
     * nothing for an empty cursor or a blank address.
     */
    override fun onLoadFinished(loader: Loader<Any>?, data: Any?) {
        (data as Cursor).let {
            if (it.moveToFirst()) (it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)))?.let {
                if (!TextUtils.isEmpty(it)) {
                    geocodeQuery(it.replace(Regex("\\s+"), " "))

                }
            }

        }
    }



    /**
     * Readiness rests on hasPermissions over storage and both location permissions.
     */
    override fun isActivityReady(): Boolean {
        return hasPermissions(*arrayOf(permission.WRITE_EXTERNAL_STORAGE, permission.ACCESS_FINE_LOCATION,
                permission.ACCESS_COARSE_LOCATION))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Injection and the lifecycleCallbacks assignment come before super.onCreate so they are
        // in place while the base class's onCreate runs.
        appComponent.inject(this)
        lifecycleCallbacks = busRegistrar as LifecycleCallbacks

        // The theme must be set before super.onCreate builds the views.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // The base class may already be finishing; setup is skipped, but the default result below
        // is still set.
        if (!isFinishing) {
            setupNavigation(this)

            val fragmentManager = supportFragmentManager
            // Adds a fragment only when none with this tag exists after a recreation.
            currentLocationFragment = fragmentManager.findFragmentByTag(currentLocationFragmentTag) as CurrentLocationTaskFragment?
            if (currentLocationFragment == null) {
                currentLocationFragment = CurrentLocationTaskFragment()
                fragmentManager.beginTransaction().add(currentLocationFragment!!, currentLocationFragmentTag).commit()

            }
            run {
                geocodeFragment = fragmentManager.findFragmentByTag(geocodeFragmentTag) as GeocodeTaskFragment?
                if (geocodeFragment == null) {
                    geocodeFragment = GeocodeTaskFragment()
                    fragmentManager.beginTransaction().add(geocodeFragment!!, geocodeFragmentTag).commit()

                }
            }
            // getMapAsync leads to onMapReady; the map fragment is retained only on first
            // creation.
            val mapFragment = fragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment
            mapFragment.let {
                it.getMapAsync(this@JobMapActivity)
                if (savedInstanceState == null) {
                    it.setRetainInstance(true)

                }
            }

            // The progress bar stays on until onMapReady; without Play Services the map cannot
            // load, so a user-fixable status gets Google's resolution dialog with a chime.
            if (ConnectivityChecker.isPlayServicesAvailable(this)) {
                setProgressVisible(true)

            } else {
                val googleApi = GoogleApiAvailability.getInstance()
                val status = googleApi.isGooglePlayServicesAvailable(this@JobMapActivity)
                if (googleApi.isUserResolvableError(status)) {
                    playResource(R.raw.synth_chord)
                    googleApi.getErrorDialog(this@JobMapActivity, status, RESOLUTION_REQUEST_CODE).show()

                }

            }
            // The search bar starts hidden; showSearchBar opens it from the menu or automatically
            // when the job has no coordinates.
            hideSearchBar()
            searchToolbar.onCloseListener = { hideSearchBar() }
            // Launches the contact picker limited to postal addresses; onActivityResult handles
            // the pick under CONTACT_PICK_REQUEST_CODE.
            searchToolbar.onActionListener = { trackEvent("onAddressBook")
                postponeRatingYear(this)
                val i = Intent(Intent.ACTION_PICK)
                i.type = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_TYPE
                ActivityCompat.startActivityForResult(this@JobMapActivity, i, CONTACT_PICK_REQUEST_CODE, searchToolbar.makeBundle(searchToolbar.width - (40/*pad*/), (40/*pad*/), (40/*pad*/)))

            }
            // Typed queries go to forward geocoding, whose results arrive in onFindAddresses.
            searchToolbar.onQuerySubmitListener = { query -> geocodeQuery(query) }


            // Ignored until the map is ready; the selected state means satellite, logged as 1, and
            // normal maps log 0.
            mapTypeView.setOnClickListener { v -> if (map != null) {
                mapTypeView.isSelected = !mapTypeView.isSelected
                trackEvent("onChangeMapType", "name", if (mapTypeView.isSelected) 1 else 0)
                map!!.setMapType(if (mapTypeView.isSelected) GoogleMap.MAP_TYPE_SATELLITE else GoogleMap.MAP_TYPE_NORMAL)

            }
            }

            // Recenters on the last known fix and reverse-geocodes it so the current spot becomes
            // a candidate.
            currentLocationView.setOnClickListener { v -> trackEvent("onSelectCurrentLocation")
                fetchLastLocation(true)

            }

            // Steps the fence up by 25 m and wraps past 1000 back to 25: 975 gives 1000, 1000
            // gives 1025, which becomes 25.
            fenceRangePlusView.setOnClickListener { v ->
                var radius = job!!.fenceRange+25

                if (radius > 1000) {
                    radius = 25

                }
                // applyAddress(null) saves the new range without touching the address, and a
                // successful save redraws marker and circle.
                job!!.setFenceRange(radius)
                resetFenceCircle()
                applyAddress(null)

            }

            // Steps down by 25 m and wraps below 25 to 1000: 50 gives 25, 25 gives 0, which
            // becomes 1000.
            fenceRangeMinusView.setOnClickListener { v ->
                var radius = job!!.fenceRange-25

                if (radius < 25) {
                    radius = 1000

                }
                job!!.setFenceRange(radius)
                resetFenceCircle()
                applyAddress(null)

            }
            // Must run before the color setup below, because the first read of jobColor fixes the
            // color from whatever job is set.
            loadJobState(savedInstanceState, intent)

            currentLocationView.backgroundTintList = ColorStateList.valueOf(jobColor)

            mapTypeView.backgroundTintList = ColorStateList.valueOf(jobColor)
            fenceRangeGroup.background = ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_square), jobColor)

            // Text color that contrasts with the job color, used for the icons, button strokes and
            // fence range label.
            val jobTextColor = ContextCompat.getColor(this, ColorHelper.contrastTextColor(jobColor))
            fenceRange.setTextColor(jobTextColor)

            mapTypeView.setImageDrawable(ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.satellite), jobTextColor))
            currentLocationView.setImageDrawable(ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.location_arrow), jobTextColor))
            fenceRangeMinusView.background = ThemeUtils.strokeDrawable(fenceRangeMinusView.background,
                    resources.getDimensionPixelOffset(R.dimen.button_stroke_width), jobTextColor)
            fenceRangePlusView.background = ThemeUtils.strokeDrawable(fenceRangePlusView.background,
                    resources.getDimensionPixelOffset(R.dimen.button_stroke_width), jobTextColor)
            fenceRangeMinusView.setTextColor(jobTextColor)
            fenceRangePlusView.setTextColor(jobTextColor)


        }
        // Default result carrying the job URI, so leaving without applying an address reports
        // cancellation; applyAddress and onNavigationClicked replace it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED, buildResultIntent())

    }

    /**
     * Reloads the job and camera from the bundle; with no intent passed, only the saved id can
     * select the job.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        loadJobState(savedInstanceState, null)
        super.onRestoreInstanceState(savedInstanceState)

    }

    /**
     * Resolves the job in order: a saved id, overridden by the id in the intent URI's last path
     * segment when that URI has more than one segment, then a store lookup, then a new unsaved job
     * built from the URI's query parameters. For a URI whose path is jobs/42 there are two
     * segments, so the id is 42.
     */
    private fun loadJobState(savedInstanceState: Bundle?, i: Intent?) {
        var jobId: Long? = null
        if (savedInstanceState != null) {
            // The default is -1, so a bundle without a saved id still leads to a lookup of -1,
            // which builds a fresh job if nothing is found.
            jobId = savedInstanceState.getLong(ReminderSchema.JobSchema.getIdColumn(), -1L)
            cameraPosition = savedInstanceState.getParcelable<CameraPosition>(CAMERA_POSITION_KEY)
            // A saved camera is applied without animation, while a fresh start aims at the default
            // location at zoom 15 and animates.
            shouldAnimateCamera = false
        } else {
            cameraPosition = CameraPosition.fromLatLngZoom(DEFAULT_LOCATION, DEFAULT_ZOOM.toFloat())
            shouldAnimateCamera = true

        }

        hideInfoWindows(null)
        if ((i?.data) != null) {
            // The elvis binds tighter than the comparison, so a URI without path segments counts
            // as 0 and is skipped.
            if ((i.data?.pathSegments)?.size ?: 0 > 1) {
                jobId = LongParser.parseLong(i.data?.pathSegments?.last())

            }
        }
        if (jobId != null) {
            job = jobStore.getJob(jobId)

        }
        if (job == null) {
            val loc = i?.data
            val jobName = loc?.getQueryParameter(ReminderSchema.JobSchema.getNameColumn())
            val latitude = loc?.getQueryParameter(ReminderSchema.JobSchema.getLatitudeColumn())

            val lat = RelativeDateFormatter.DateFormats.parseDouble(latitude)
            val longitude = loc?.getQueryParameter(ReminderSchema.JobSchema.getLongitudeColumn())

            val lon = RelativeDateFormatter.DateFormats.parseDouble(longitude)
            val isFenceOn = loc?.getBooleanQueryParameter(ReminderSchema.JobSchema.getFenceEnabledColumn(), false) ?: false
            // A missing or unparseable range falls back to 25 m, the smallest step the fence
            // buttons allow.
            val fenceRadius = IntParser.parseIntOrDefault(loc?.getQueryParameter(ReminderSchema.JobSchema.getFenceRangeColumn()), 25)

            // Id 0 marks the job as not yet saved; only name, coordinates, fence flag and range
            // come from the URI, and the other fields start null, false or 0.0.
            job = Job(0L, jobName, lat, lon, null, null, null, null, null, isFenceOn, fenceRadius, false, 0.0, null)

        }

        // job is never null at this point, so the current fix is centred on only when the job
        // lacks coordinates.
        fetchLastLocation(job == null || !job!!.hasCoordinates())

    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_job_map

    }

    /**
     * The menu is inflated only once the map is ready and no progress is showing, and
     * setProgressVisible re-invalidates it; a job without coordinates and no candidates opens the
     * search bar straight away.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (map != null && !progressVisible) {
            menuInflater.inflate(R.menu.job_map, menu)
            if (menu?.findItem(R.id.action_search) != null && job != null &&
                    !job!!.hasCoordinates() && markerAddressMap.isEmpty()) {
                showSearchBar()

            }
        }
        return super.onCreateOptionsMenu(menu)

    }

    /**
     * The progress bar lives in the toolbar, so its visibility is refreshed whenever the menu is
     * invalidated.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val progressView = (toolbar as View).findViewById<MaterialProgressBar>(R.id.progressView)
        progressView.visibility = if (progressVisible) View.VISIBLE else View.GONE

        return super.onPrepareOptionsMenu(menu)

    }

    /**
     * Invalidating the menu reruns both menu callbacks, toggling the progress bar and possibly the
     * menu itself.
     */
    override fun setProgressVisible(progress: Boolean) {
        progressVisible = progress
        invalidateOptionsMenu()

    }

    /**
     * Cancels any pending open before shrinking the bar to about 40 px of the toolbar's width and
     * fading it out; with a 1080 px toolbar scaleX becomes about 0.037.
     */
    private fun hideSearchBar() {
        mainHandler.removeCallbacks(hideSearchRunnable)
        val containerWidth = toolbar.width.toFloat()
        searchToolbar.animate()
                .alpha(0f)
                .translationX(containerWidth - (40/*pad*/) / containerWidth)
                .scaleX((40/*pad*/).toFloat() / containerWidth)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        searchToolbar.closeSearch()
        hideInfoWindows(null)

    }

    /**
     * Opens the search field; showSearchBar posts it 500 ms after starting the grow animation, and
     * hideSearchBar and onPause remove it so a pending open cannot fire after hiding.
     */
    private val hideSearchRunnable = Runnable({ searchToolbar.openSearch() })

    /**
     * Clears the progress flag without invalidating the menu, and acts only when the bar is not
     * already open, growing it from a narrow transparent strip to full width.
     */
    private fun showSearchBar() {
        progressVisible = false
        if (!searchToolbar.isOpen) {
            val containerWidth = toolbar.width.toFloat()
            searchToolbar.scaleX = (40/*pad*/).toFloat() / containerWidth
            searchToolbar.translationX = containerWidth - searchToolbar.scaleX
            searchToolbar.visibility = View.VISIBLE
            searchToolbar.animate()
                    .alpha(1f)
                    .translationX(0f)
                    .scaleX(1f)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
            mainHandler.removeCallbacks(hideSearchRunnable)
            mainHandler.postDelayed(hideSearchRunnable, 500)
            hideInfoWindows(null)

        }
    }

    /**
     * Routes results by request code: a picked contact starts loader 0 with its URI, restarting it
     * if it already exists so the new arguments take effect; a fulfilled location resolution
     * rechecks settings and a cancelled one shows the settings error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CONTACT_PICK_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // data!! assumes a successful pick always carries an intent.
                if (data!!.data != null) {
                    val args = Bundle()
                    args.putParcelable(CONTACT_URI_KEY, data.data)
                    if (loaderManager.getLoader<Any>(0) != null) {
                        loaderManager.restartLoader(0, args, this@JobMapActivity)
                    } else {
                        loaderManager.initLoader(0, args, this@JobMapActivity)

                    }
                    trackEvent("onAddressBookPersonSelection")

                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESOLUTION_REQUEST_CODE) {
                checkLocationSettings()

            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == RESOLUTION_REQUEST_CODE) {
            showLocationError()

        }
    }

    /**
     * Copies an address into the job and saves it; a null address just saves current fields, as
     * the fence buttons need. A successful save redraws the job marker, which clears every
     * candidate, and records a fence-triggered start when the current fix is already inside the
     * enabled fence.
     */
    private fun applyAddress(address: Address?) {
        if (job != null) {
            // Ranges below 25 m are raised to 25, the floor the buttons also use.
            if (job!!.fenceRange < 25) {
                job!!.setFenceRange(25)

            }
            if (address != null) {
                job!!.city = RelativeDateFormatter.DateFormats.trimToNull(address.locality)
                // Falls back to subAdminArea when the address has no locality.
                if (job!!.city == null) {
                    job!!.city = RelativeDateFormatter.DateFormats.trimToNull(address.subAdminArea)

                }
                job!!.country = RelativeDateFormatter.DateFormats.trimToNull(address.countryName)
                job!!.postalCode = RelativeDateFormatter.DateFormats.trimToNull(address.postalCode)
                job!!.province = RelativeDateFormatter.DateFormats.trimToNull(address.adminArea)

                // House number and street are joined with a space, skipping missing parts: 12 and
                // Main St give 12 Main St, and two nulls give an empty string.
                job!!.streetAddress = arrayOf(RelativeDateFormatter.DateFormats.trimToNull(address.subThoroughfare), RelativeDateFormatter.DateFormats.trimToNull(address.thoroughfare))
                        .filterNotNull().joinToString(" ")
                // Uses featureName as the job name only when the job has none and the feature name
                // is not just the house number or the street line.
                if (TextUtils.isEmpty(job!!.name) && !NullSafeText.equalsNullSafe(address.featureName, address.subThoroughfare) &&
                        !NullSafeText.equalsNullSafe(address.featureName, job!!.streetAddress)) {
                    job!!.name = address.featureName

                }

                job!!.latitude = address.latitude
                job!!.longitude = address.longitude

            }

            val added = jobStore.updateJob(job!!)
            if (added > 0) {
                val marker = addJobMarker()
                marker?.showInfoWindow()

                // Inside the fence means closer than fenceRange metres: with a 100 m range, a fix
                // 60 m away counts and one 100 m away does not.
                val withLocation = job!!.hasCoordinates() && job!!.fenceEnabled && lastLocation != null && SphericalUtil.computeDistanceBetween(LatLng(lastLocation!!.latitude, lastLocation!!.longitude),
                        LatLng(job!!.latitude!!, job!!.longitude!!)) < job!!.fenceRange

                if (withLocation) {
                    val addAction = ActivityAction.Companion.start(job!!.id)
                    addAction.isFenceTriggered = true
                    jobActivityStore.insertStartTimeForAction(addAction)
                    trackEvent("onAddCurrentLocation")

                } else {
                    trackEvent("onAddLocation")

                }
            }

            // Set whether or not the save reported rows, so the caller always gets RESULT_OK with
            // the job URI.
            setResult(Activity.RESULT_OK, buildResultIntent())
        }
    }

    /**
     * ACTION_INSERT intent whose data is the job's URI; the id passed may be null when no job is
     * set.
     */
    private fun buildResultIntent(): Intent {
        return Intent(Intent.ACTION_INSERT).setDataAndType(ReminderSchema.JobSchema.JobUris.forJob(job?.id), ReminderSchema.JobSchema.getContentType())

    }

    /**
     * Stores the new intent so later reads see it. A contact search suggestion geocodes all of
     * that contact's addresses as one joined query, a plain search geocodes its query text, and
     * any other intent reloads the job with camera reset to the default.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val action = intent.action ?: ""
        if ("android.provider.Contacts.SEARCH_SUGGESTION_CLICKED" == action) {
            val lastPathSegment: String = intent.data!!.lastPathSegment!!
            val addresses = contactStore.queryAddresses(lastPathSegment)
            if (!addresses.isEmpty()) {
                trackEvent("onGeocodeAddress")
                geocodeQuery(*addresses.map { RelativeDateFormatter.DateFormats.formatStreetAddress(it) }.toTypedArray())

            } else {
                val setting = connectivity

                // The event value is disabled when connected and unknown otherwise, matching the
                // dialog chosen below.
                trackEvent("onGeocodeAddress", "error", if (setting.isConnected()) "disabled" else "unknown")
                playResource(R.raw.synth_chord)
                dialog = MaterialDialog.Builder(this@JobMapActivity)
                        .title(R.string.geocodingError).content(if (setting.isConnected()) R.string.refineSearchLocationError else R.string.internetOffline).positiveText(R.string.done).show()

            }
        } else if (Intent.ACTION_SEARCH == action) {
            geocodeQuery(*arrayOf(intent.getStringExtra(SearchManager.QUERY)))

        } else {
            loadJobState(null, intent)

        }
    }

    /**
     * Clearing lastLocation lets the next fix replace it whatever its accuracy; the settings check
     * restarts updates removed in onPause, and the map is refreshed here only when onMapReady has
     * already run.
     */
    override fun onResume() {
        super.onResume()
        setToolbarTitleRes(R.string.locations)
        // Posts a FAST SpeedOption on the bus while visible, and onPause posts SLOW.
        busRegistrar.post(SpeedOption(SpeedOption.Speed.FAST))

        lastLocation = null
        checkLocationSettings()
        if (map != null) {
            refreshMapState()

        }
    }

    override fun getScreenName(): String {
        return "Locations"

    }

    /**
     * Redraws the job marker, clearing candidates, shows its info window and applies any pending
     * camera move.
     */
    private fun refreshMapState() {
        hideInfoWindows(null)
        addJobMarker()
        locationMarker?.showInfoWindow()
        animateCameraIfNeeded()

    }

    /**
     * Passing null removes every pending post on mainHandler, including a queued search open.
     */
    override fun onPause() {
        super.onPause()
        fusedLocationClient?.removeLocationUpdates(locationCallback)
        mainHandler.removeCallbacksAndMessages(null)
        busRegistrar.post(SpeedOption(SpeedOption.Speed.SLOW))

    }

    /**
     * Creates the clients once when Play Services are present; without them settingsClient stays
     * null and nothing happens. Whatever the check's outcome the camera goes to the job, or to the
     * last fix when the job has no coordinates, and updates start only when the settings report
     * location as usable.
     */
    @SuppressLint("MissingPermission")
    private fun checkLocationSettings() {
        if (ConnectivityChecker.isPlayServicesAvailable(this)) {
            if (fusedLocationClient == null) {
                fusedLocationClient = FusedLocationProviderClient(this@JobMapActivity)

            }
            if (settingsClient == null) {
                settingsClient = LocationServices.getSettingsClient(this@JobMapActivity)

            }
        }
        if (settingsClient != null) {
            val task = settingsClient?.checkLocationSettings(LOCATION_SETTINGS_REQUEST)
            task?.addOnCompleteListener { task1: Task<LocationSettingsResponse> ->
                if (job != null && job!!.hasCoordinates()) {
                    moveCameraTo(LatLng(job!!.latitude!!, job!!.longitude!!))

                } else {
                    fetchLastLocation(true)

                }
                if (task1.isSuccessful && task1.result != null &&
                        task1.result!!.locationSettingsStates != null && task1.result!!.locationSettingsStates.isLocationUsable) {
                    // Updates are delivered on the calling thread's looper, here the main thread.
                    fusedLocationClient?.requestLocationUpdates(LOCATION_REQUEST, locationCallback, Looper.myLooper())

                } else {
                    handleLocationError(task1.exception)

                }
            }
        }
    }

    /**
     * Otto delivers NotificationEvent posts here, and the base class displays them.
     */
    @Subscribe
    fun notificationAvailable(event: NotificationEvent) {
        super.showNotification(event)

    }

    @Subscribe
    fun snackAvailable(event: Label) {
        super.showMessage(event)

    }

    /**
     * A null marker hides the windows of all candidates; the job marker's window is left as is.
     */
    private fun hideInfoWindows(marker: Marker?) {
        if (marker != null) {
            marker.hideInfoWindow()
        } else {
            for (m in markerAddressMap.keys) {
                m.hideInfoWindow()

            }
        }
    }

    /**
     * Null is ignored; otherwise the window opens and the camera centres on the marker, keeping
     * zoom at 15 or closer.
     */
    private fun showMarkerInfo(marker: Marker?) {
        if (marker != null) {
            marker.showInfoWindow()
            moveCameraTo(marker.position)

        }
    }

    /**
     * Fixes stop reaching the map after this until it calls activate again.
     */
    override fun onStop() {
        super.onStop()
        locationListener = null

    }

    override fun onStart() {
        super.onStart()
        started = true

    }


    /**
     * Navigating up reports RESULT_OK with the job URI even when nothing was applied.
     */
    override fun onNavigationClicked() {
        setResult(Activity.RESULT_OK, buildResultIntent())
        super.onNavigationClicked()

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_search -> {
                showSearchBar()
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }

    /**
     * The job id and camera are saved only when present; loadJobState reads the id back with a -1
     * default.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle?) {
        super.onSaveInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            if (job != null) {
                savedInstanceState.putLong(ReminderSchema.JobSchema.getIdColumn(), job!!.id)

            }
            if (map?.cameraPosition != null) {
                savedInstanceState.putParcelable(CAMERA_POSITION_KEY, map!!.cameraPosition)

            }
        }
    }

    /**
     * Back closes an open search bar before leaving the screen.
     */
    override fun onBackPressed() {
        if (searchToolbar.isOpen) {
            hideSearchBar()

        } else {
            super.onBackPressed()

        }
    }

    /**
     * map.clear removes every marker and circle, so the candidate map and both references are
     * reset to match. Returns the new job marker, or null when the map is not ready or the job has
     * no coordinates; the title is the street address, or the name when that is blank.
     */
    private fun addJobMarker(): Marker? {
        if (map != null) {
            markerAddressMap.clear()
            map!!.clear()

            locationMarker = null
            radiusCircle = null

            if (job != null && job!!.hasCoordinates()) {
                val markerOptions = MarkerOptions()
                        .position(LatLng(job!!.latitude!!, job!!.longitude!!))
                        .title(RelativeDateFormatter.DateFormats.trimToNull(job!!.streetAddress).let { value -> if (!TextUtils.isEmpty(value)) value else job!!.name })
                        .snippet(RelativeDateFormatter.DateFormats.joinAddress(null, job!!.city, job!!.province, job!!.postalCode, job!!.country))
                        .icon(ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.location_pin), jobColor)?.let { BitmapUtils.toBitmapDescriptor(it) })
                locationMarker = map!!.addMarker(markerOptions)
                radiusCircle = addRadiusCircle()

            }
        }
        return locationMarker

    }

    /**
     * Draws the fence only for a placed job marker with fence enabled; radius is fenceRange in
     * metres and the fill uses the job color at alpha 66 of 255.
     */
    private fun addRadiusCircle(): Circle? {
        radiusCircle = null
        if (locationMarker != null && job != null && job!!.hasCoordinates() && job!!.fenceEnabled) {
            if (map != null) {
                radiusCircle = map!!.addCircle(CircleOptions()
                        .center(locationMarker!!.position)
                        .radius(job!!.fenceRange.toDouble())
                        .strokeWidth(STROKE_WIDTH)
                        .strokeColor(jobColor)
                        .fillColor(Color.argb(66, Color.red(jobColor), Color.green(jobColor), Color.blue(jobColor))))

            }
        }
        return radiusCircle

    }

    /**
     * Keeps the current bearing and tilt but zooms in to at least 15: zoom 12 becomes 15, zoom 18
     * stays 18; it needs map to be set.
     */
    private fun moveCameraTo(latLng: LatLng) {
        shouldAnimateCamera = true
        val currentPosition = map!!.cameraPosition
        cameraPosition = CameraPosition.Builder().target(latLng).bearing(currentPosition.bearing).tilt(currentPosition.tilt).zoom(Math.max(currentPosition.zoom, DEFAULT_ZOOM.toFloat())).build()
        animateCameraIfNeeded()

    }

    private fun animateCameraIfNeeded() {
        if (shouldAnimateCamera) {
            map?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            shouldAnimateCamera = false

        }
    }

    /**
     * Forwards every fix to the map, but replaces lastLocation only when none is held, when
     * accuracy is better after truncation, or when it moved more than 1 m after truncation.
     * Accuracies of 12.7 and 12.2 both truncate to 12, so neither wins, and a 1.9 m move truncates
     * to 1, which is not enough.
     */
    override fun onLocationChanged(location: Location?) {
        setCurrentLocation(location)

        val distanceBetween = if (lastLocation != null && location != null) SphericalUtil.computeDistanceBetween(LatLng(lastLocation!!.latitude, lastLocation!!.longitude), LatLng(location.latitude, location.longitude)) else 0.0
        if (location != null && (lastLocation == null || location.accuracy.toInt() < lastLocation!!.accuracy.toInt() || distanceBetween.toInt() > 1)) {
            lastLocation = location

        }
    }

    /**
     * With both permissions, asks the fused client for its last known fix, which does nothing
     * while the client is still null; the result may be null, which the two calls below ignore,
     * and a failed task shows the settings error. Without permissions a snackbar appears, and on
     * API 23 and later its action requests them.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(23)
    private fun fetchLastLocation(center: Boolean) {
        if (hasPermissions(*arrayOf(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION))) {
            val task = fusedLocationClient?.lastLocation
            task?.addOnCompleteListener { task1: Task<Location> ->
                if (task1.isSuccessful) {
                    setCurrentLocation(task1.result)
                    if (center) {
                        centerOnLocation(task1.result)

                    }
                } else {
                    showLocationError()

                }
            }
        } else {
            val snackbar = showSnackbarId(R.string.locationServicesDisabledAndTrackingEnabled, 0)
            if (Build.VERSION.SDK_INT >= 23) {
                snackbar.setAction(R.string.settings) {
                    ActivityCompat.requestPermissions(this, arrayOf<String>(
                            permission.ACCESS_FINE_LOCATION,
                            permission.ACCESS_COARSE_LOCATION), PERMISSION_REQUEST_CODE) }

            }
            snackbar.show()

        }
    }

    /**
     * Offers airplane mode settings when airplane mode is on, location source settings when the
     * provider is off, and otherwise only a generic message; the settings action appears only when
     * launcherResolver.hasShareTarget accepts the intent.
     */
    private fun showLocationError() {
        val setting = connectivity
        val accessibilityIntent = if (setting.isAirplaneModeOn())
            Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
        else (if (setting.isLocationProviderEnabled()) null else Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        if (accessibilityIntent != null && launcherResolver.hasShareTarget(accessibilityIntent)) {
            showSnackbarId(R.string.locationServicesDisabled, 0).setAction(R.string.settings) { view ->
                startActivity(accessibilityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }.show()

        } else {
            showSnackbarId(R.string.locationServicesNotDetermined, 0).show()

        }
    }

    /**
     * Forwards only when the coordinates differ from lastLocation, so repeated identical fixes do
     * not re-notify the map.
     */
    private fun setCurrentLocation(location: Location?) {
        if (location != null) {
            if (lastLocation == null || (lastLocation!!.latitude != location.latitude || lastLocation!!.longitude != location.longitude)) {
                locationListener?.onLocationChanged(location)

            }
        }
    }

    /**
     * Retries the fetch only when allZero holds over the grant results; PERMISSION_GRANTED is 0.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE && allZero(*grantResults)) {
            fetchLastLocation(true)

        }
    }

    /**
     * Only candidate markers have addresses, so a click on the job marker's window does nothing.
     */
    override fun onInfoWindowClick(marker: Marker) {
        val address = markerAddressMap[marker]
        if (address != null) {
            applyAddress(address)

        }
    }

    /**
     * A tap within 25 m of the current fix reverse-geocodes the point; otherwise it toggles a
     * candidate within 25 m, or hides all candidate windows.
     */
    override fun onMapClick(latLng: LatLng) {
        if (isNearCurrentLocation(latLng.latitude, latLng.longitude)) {
            geocodeFragment!!.geocode(latLng.latitude, latLng.longitude)
        } else {
            val nearestMarker = findMarkerNear(latLng)
            if (nearestMarker != null) {
                toggleMarkerInfo(nearestMarker)
            } else {
                hideInfoWindows(null)

            }
        }
    }

    /**
     * False without a fix; the 25 m limit is inclusive.
     */
    private fun isNearCurrentLocation(latitude: Double, longitude: Double): Boolean {
        return if (lastLocation != null) {
            val latLon = LatLng(latitude, longitude)
            val currentLocation = LatLng(lastLocation!!.latitude, lastLocation!!.longitude)
            val distance = SphericalUtil.computeDistanceBetween(latLon, currentLocation)

            25 >= distance

        } else false

    }

    /**
     * Returning true consumes the click, so the map's default centring and window opening are
     * skipped and toggleMarkerInfo decides.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        toggleMarkerInfo(marker)
        return true

    }

    /**
     * A long press reveals a nearby candidate, or otherwise reverse-geocodes the pressed point.
     */
    override fun onMapLongClick(latLng: LatLng) {
        val nearestMarker = findMarkerNear(latLng)
        if (nearestMarker != null) {
            showMarkerInfo(nearestMarker)

        }
        if (nearestMarker == null) {
            trackEvent("onLongPress")
            geocodeFragment!!.geocode(latLng.latitude, latLng.longitude)

        }
    }

    private fun toggleMarkerInfo(marker: Marker) {
        if (marker.isInfoWindowShown) {
            hideInfoWindows(marker)
        } else {
            showMarkerInfo(marker)

        }
    }

    /**
     * Returns the first candidate within 25 m in the map's iteration order, not necessarily the
     * closest one.
     */
    private fun findMarkerNear(latLng: LatLng): Marker? {
        return markerAddressMap.entries
                .firstOrNull { (key) -> isWithinRange(latLng, key.position) }
                ?.key

    }

    /**
     * Math.max(25.0, 0.0) is 25, so two points count as in range up to 25 m apart, inclusive.
     */
    private fun isWithinRange(latLng: LatLng, otherLatLng: LatLng): Boolean {
        return Math.max(25.0, 0.0) >= SphericalUtil.computeDistanceBetween(latLng, LatLng(otherLatLng.latitude, otherLatLng.longitude))

    }

    /**
     * Does nothing for no queries or a missing fragment; joins the parts with spaces and collapses
     * whitespace, so 12 Main St and Springfield followed by a newline become 12 Main St
     * Springfield with a trailing space. A still-running earlier task is cancelled, allowing
     * interruption, after the new one is installed.
     */
    private fun geocodeQuery(vararg queries: String) {
        if (!queries.isEmpty()) {
            val fragment = geocodeFragment
            if (fragment != null) {
                val query = queries.joinToString(" ").replace(Regex("\\s+"), " ")
                val previousTask = fragment.task
                fragment.task = fragment.GeocodeTask()
                if (previousTask != null && !previousTask.isCancelled) {
                    previousTask.cancel(true)

                }
                fragment.task!!.execute(query)

            }
        }
    }

    /**
     * The map calls this when its my-location layer starts; the listener is what
     * setCurrentLocation feeds.
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        locationListener = listener

    }

    override fun deactivate() {
        locationListener = null

    }

    /**
     * Stores the map, applies the pending camera without animation, wires every listener and the
     * info window adapter, makes this the location source, then hides the progress bar, draws the
     * job and reveals the controls 250, 400 and 550 ms apart. The my-location layer and its button
     * are enabled only when both location permissions are held.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap
        map?.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        map?.setOnMapLongClickListener(this)
        map?.setOnMapClickListener(this)
        map?.setOnInfoWindowClickListener(this)
        map?.setOnMarkerClickListener(this)
        map?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            // Builds the content shown inside the default frame because getInfoWindow returns
            // null; the plus icon appears only for candidates, and since the map draws info
            // windows as images, a tap anywhere goes to onInfoWindowClick.
            override fun getInfoContents(marker: Marker): View? {
                val view = layoutInflater.inflate(R.layout.map_info_window, null)

                val titleView = view.findViewById<TextView>(R.id.titleView)
                titleView.text = marker.title
                val snippetView = view.findViewById<TextView>(R.id.snippetView)
                snippetView.text = marker.snippet
                view.findViewById<ImageButton>(R.id.actionView)
                        .setImageDrawable(ThemeUtils.tintDrawable(ContextCompat.getDrawable(this@JobMapActivity, R.drawable.plus_circle), jobColor))
                val actionView = view.findViewById<ImageButton>(R.id.actionView)
                actionView.visibility = if (markerAddressMap.containsKey(marker)) View.VISIBLE else View.GONE

                return view

            }

            override fun getInfoWindow(marker: Marker): View? {
                return null

            }

        })

        map?.setLocationSource(this)
        map?.uiSettings?.isTiltGesturesEnabled = true
        map?.uiSettings?.isScrollGesturesEnabled = true
        map?.uiSettings?.isRotateGesturesEnabled = true
        map?.uiSettings?.isZoomGesturesEnabled = true
        map?.uiSettings?.isCompassEnabled = false
        map?.uiSettings?.isZoomControlsEnabled = false
        map?.uiSettings?.isMyLocationButtonEnabled = false
        setProgressVisible(false)
        refreshMapState()
        fenceRangeGroup.postDelayed(Runnable({ fenceRangeGroup.reveal() }), 250)
        mapTypeView.postDelayed(Runnable({ mapTypeView.reveal() }), 400)
        if (hasPermissions(*arrayOf(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION))) {
            this@JobMapActivity.map?.isMyLocationEnabled = true
            currentLocationView.postDelayed(Runnable({ currentLocationView.reveal() }), 550)

        }
    }

    /**
     * A geocode is starting: close search, hide candidate windows and show progress until a result
     * or cancellation arrives.
     */
    override fun onGeocodeStart() {
        hideSearchBar()
        hideInfoWindows(null)
        setProgressVisible(true)

    }

    override fun onGeocodeCancelled() {
        hideInfoWindows(null)
        setProgressVisible(false)

    }

    /**
     * Adds a flag marker and registers it with its address; within 25 m of the current fix it is
     * titled as the current location with the street address as snippet. It needs map to be set.
     */
    private fun addAddressMarker(address: Address): Marker {
        val marker = map!!.addMarker(MarkerOptions().position(LatLng(address.latitude, address.longitude))
                .icon(ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.waypoint_flag_311), jobColor)?.let { BitmapUtils.toBitmapDescriptor(it) }))
        if (isNearCurrentLocation(marker.position.latitude, marker.position.longitude)) {
            marker.title = getString(R.string.currentLocation)
            marker.snippet = RelativeDateFormatter.DateFormats.formatStreetAddress(address)

        } else {
            marker.title = RelativeDateFormatter.DateFormats.formatShortAddress(address)
            marker.snippet = RelativeDateFormatter.DateFormats.formatAddress(address)

        }
        markerAddressMap.put(marker, address)

        return marker

    }

    /**
     * Handles forward-geocode results: a null or empty list gives a chime and an error dialog,
     * otherwise candidates are added. The first new marker is shown, or else the first existing
     * candidate a result matched, and progress is hidden.
     */
    override fun onFindAddresses(list: List<Address>?) {
        var jobMarker: Marker? = null
        var matchEntry: Map.Entry<Marker, Address>? = null
        val matchSet = LinkedHashSet<Map.Entry<Marker, Address>>()
        if (list != null && !list.isEmpty()) {
            val result = addAddressMarkers(list, null, null)
            jobMarker = result.first
            matchSet.addAll(result.second)

        } else {
            playResource(R.raw.synth_chord)

            dialog = MaterialDialog.Builder(this@JobMapActivity)
                    .title(R.string.geocodingError).content(if (connectivity.isConnected()) R.string.refineSearchLocationError else R.string.internetOffline).positiveText(R.string.done).show()
        }
        if (jobMarker == null && !matchSet.isEmpty()) {
            matchEntry = matchSet.iterator().next()

        }

        showMarkerInfo(matchEntry?.key ?: jobMarker)
        setProgressVisible(false)

    }

    /**
     * Handles reverse-geocode results for a point: with no addresses it reuses a candidate within
     * 25 m or adds an unknown-location placeholder there; otherwise the addresses are placed at
     * the point itself. The first new marker or first reused candidate is then shown.
     */
    override fun onGeocode(latitude: Double, longitude: Double, list: List<Address>?) {
        var jobMarker: Marker? = null
        var matchEntry: Map.Entry<Marker, Address>? = null
        val matchSet = LinkedHashSet<Map.Entry<Marker, Address>>()
        if (list == null || list.isEmpty()) {
            for (entry in markerAddressMap.entries) {
                if (isWithinRange(entry.key.position, LatLng(latitude, longitude))) {
                    matchEntry = entry
                    break

                }
            }
            if (matchEntry != null) {
                matchSet.add(matchEntry)
            } else {
                // The placeholder has only coordinates and a feature name, so its title and
                // snippet come from those.
                val address = Address(Locale.getDefault())
                address.latitude = latitude
                address.longitude = longitude
                address.featureName = getString(R.string.locationUnknown)
                jobMarker = addAddressMarker(address)

            }
        } else {
            val result = addAddressMarkers(list, latitude, longitude)
            jobMarker = result.first
            matchSet.addAll(result.second)

        }
        if (jobMarker == null && !matchSet.isEmpty()) {
            matchEntry = matchSet.iterator().next()

        }

        showMarkerInfo(matchEntry?.key ?: jobMarker)
        setProgressVisible(false)

    }

    /**
     * Adds a candidate per address unless a candidate already lies within 25 m, in which case that
     * one is collected instead, and returns the first new marker with the collected matches. With
     * a given point every address is moved onto it, so three reverse-geocoded addresses yield one
     * new marker and two matches of it; without a point, addresses lacking coordinates are
     * dropped.
     */
    private fun addAddressMarkers(list: List<Address>, latitude: Double?, longitude: Double?): Pair<Marker?, LinkedHashSet<Map.Entry<Marker, Address>>> {
        var jobMarker: Marker? = null
        val matchSet = LinkedHashSet<Map.Entry<Marker, Address>>()
        val latLng = when {
            latitude != null && longitude != null -> LatLng(latitude, longitude)
            else -> null
        }
        val addresses = list.filter({ address -> (latLng != null) || (address.hasLatitude() && address.hasLongitude()) })
        addresses.forEach { address ->
            val position = latLng ?: LatLng(address.latitude, address.longitude)
            var matchEntry: Map.Entry<Marker, Address>? = null
            for (entry in markerAddressMap.entries) {
                if (isWithinRange(entry.key.position, position)) {
                    matchEntry = entry
                    break

                }
            }
            if (matchEntry != null) {
                matchSet.add(matchEntry)
            } else {
                // Overwrites the address's coordinates with the chosen position, which equals its
                // own when no point was given.
                address.latitude = position.latitude
                address.longitude = position.longitude
                // the first marker added stays the one to show
                val addedMarker = addAddressMarker(address)
                jobMarker = jobMarker ?: addedMarker

            }
        }

        when {
            // More than one usable address opens a bottom sheet listing them all; an entry whose
            // address reused an existing candidate finds no marker in the inverse lookup, so
            // choosing it does nothing.
            addresses.size > 1 -> {
                dialog = BottomSheetDialog(this)
                val contentView = layoutInflater.inflate(R.layout.sheet, null)
                with(contentView.findViewById<RecyclerView>(R.id.listView)) {
                    layoutManager = LinearLayoutManager(this@JobMapActivity)
                    setHasFixedSize(true)
                    val dataSet = mutableListOf<ShareTarget>()
                    addresses.forEach { address ->
                        val title: CharSequence = SpannableStringBuilder(RelativeDateFormatter.DateFormats.formatShortAddress(address)).append("\n")
                                .append(RelativeDateFormatter.DateFormats.formatAddress(address).let {
                                    // The second line is drawn at 11 dp and then in the
                                    // de-emphasised text color.
                                    val length = it.length
                                    val builder = TextHelper.newSpannable(it)
                                    builder.setSpan(AbsoluteSizeSpan(11, true), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    builder
                                }.let { TextHelper.applyColorSpan(it, ContextCompat.getColor(this@JobMapActivity, R.color.demphasized_text), it.length) })
                        val icon = ThemeUtils.getActionTintedDrawable(this@JobMapActivity, R.drawable.waypoint_flag_311)
                        dataSet.add(ShareTarget(title, icon, { _: Bundle? -> showMarkerInfo(markerAddressMap.inverse()[address]) }))
                    }
                    // The sheet is dismissed before the entry's action runs, which shows that
                    // address's marker.
                    adapter = LauncherAdapter(dataSet, R.layout.launcher_item_list, { target, _ ->
                        dialog!!.dismiss()
                        target.action?.invoke(null)
                    })
                    (dialog as BottomSheetDialog).setupBottomSheet(contentView)
                    dialog!!.show()
                    dialog!!.applyStatusBarColor()
                }
            }
        }

        return Pair(jobMarker, matchSet)

    }

    /**
     * Builds a CursorLoader over the picked contact's data URI with all columns, or returns null
     * when no URI was passed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle): Loader<Any>? {
        val person: Uri? = args.getParcelable<Uri>(CONTACT_URI_KEY)
        if (person != null) {
            return CursorLoader(this, person, null, null, null, null) as Loader<Any>

        }
        return null

    }

    /**
     * No cursor reference is kept, so there is nothing to release.
     */
    override fun onLoaderReset(loader: Loader<Any>?) {

    }

    companion object {
        private val TAG: String = JobMapActivity::class.java.simpleName

        private val currentLocationFragmentTag = "currentLocationFragment"
        private val geocodeFragmentTag = "geocodeFragment"

        /**
         * Camera target used when no saved position exists.
         */
        private val DEFAULT_LOCATION = LatLng(39.9611755, -82.99879419999999)
        /**
         * Request codes that onActivityResult and onRequestPermissionsResult use to tell results
         * apart.
         */
        private val RESOLUTION_REQUEST_CODE = 2001
        const private val LOCATION_REQUEST_CODE = 2002
        private val CONTACT_PICK_REQUEST_CODE = 2003
        private val CONTACT_URI_KEY = "contactUri"

        private val PERMISSION_REQUEST_CODE = 1

        private val CAMERA_POSITION_KEY = "cameraPosition"
        private val DEFAULT_ZOOM = 15

        private val STROKE_WIDTH = 8f

        /**
         * Shared request for high-accuracy updates every 5 s, accepting faster ones as often as
         * every 16 ms.
         */
        private val LOCATION_REQUEST: LocationRequest = LocationRequest.create()
                .setInterval(5000)
                .setFastestInterval(16)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        /**
         * Built without adding any location request; checkLocationSettings reads only
         * isLocationUsable from its result.
         */
        private val LOCATION_SETTINGS_REQUEST = LocationSettingsRequest.Builder().build()
    }

}
