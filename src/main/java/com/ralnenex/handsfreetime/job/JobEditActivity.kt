/*
 * Edits one job's settings (name, rate, color, geofence, and a daily and a weekly reminder) and
 * saves each change as soon as the user commits it. onCreate injects the stores, loads a starting
 * job from the saved bundle or the intent URI and wires every field to a listener. onResume then
 * reloads the job by id from jobStore, picks or creates the two reminders and fills every view.
 * The inner editor classes and the listener objects write back through saveName, applyRateChange,
 * saveJob and saveReminder, which persist through the injected stores. Each save sets RESULT_OK
 * with the job id, so the caller learns which job changed. The job, the two reminders, the rate
 * scale in density and the open warning dialog are activity state shared by all these paths.
 */
package com.ralnenex.handsfreetime.job

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ralnenex.handsfreetime.ApplicationActivity
import com.ralnenex.handsfreetime.FlavorActivity
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.Job
import com.ralnenex.handsfreetime.model.Reminder
import com.squareup.otto.Subscribe
import java.util.Date
import javax.inject.Inject
import unnamed.ActivityHelper
import unnamed.LifecycleCallbacks
import unnamed.CalendarRanges.CalendarUtil
import unnamed.ClearButtonTouchListener
import unnamed.ColorHelper
import unnamed.DurationUtils
import unnamed.Intents
import unnamed.BusRegistrar
import unnamed.IntParser
import unnamed.ReminderSchema
import unnamed.JobActivityStore
import unnamed.LocationDao
import unnamed.LocationReminderStore
import unnamed.LongParser
import unnamed.NotificationEvent
import unnamed.NullSafeText
import unnamed.ConnectivityChecker
import unnamed.RelativeDateFormatter
import unnamed.SpanRefreshWatcher
import unnamed.ThemeUtils
import unnamed.ViewGroupUtils
import unnamed.Label
import unnamed.allZero
import unnamed.hasPermissions
import unnamed.playResource

/**
 * The screen's behavior lives in overridden lifecycle methods and in internal methods that the
 * listener objects created in onCreate can call back into.
 */
class JobEditActivity : FlavorActivity() {
    companion object {
        private val tag = JobEditActivity::class.java.simpleName

        /**
         * The request codes route results. editRequestCode marks the map picker started by
         * startLocationPicker, and colorRequestCode marks the color picker. The two permission
         * codes let onRequestPermissionsResult tell which of the two permission requests is being
         * answered.
         */
        private val editRequestCode = 2004
        private val colorRequestCode = 2005
        private val permissionRequestCode = 1
        private val locationPermissionRequestCode = 2
        /**
         * One key serves both as a saved-state key and as an intent extra name, and it only ever
         * carries the daily reminder, never the weekly one.
         */
        private val reminderExtraKey = "reminder"
    }

    /**
     * These four stores are null until appComponent.inject runs at the top of onCreate, so nothing
     * may touch them before that call.
     */
    @Inject
    lateinit var busRegistrar: BusRegistrar
    @Inject
    lateinit var jobStore: LocationDao
    @Inject
    lateinit var jobActivityStore: JobActivityStore
    @Inject
    lateinit var jobReminderStore: LocationReminderStore

    /**
     * colors and colorNames are read as parallel arrays: the name at index i describes the color
     * at index i. colors[0] is also the fallback color when a job has none.
     */
    private lateinit var colors: IntArray
    private lateinit var colorNames: Array<String>
    /**
     * Whatever is restored here from a bundle or an intent is replaced in onResume by the stored
     * reminder, or by a newly created one.
     */
    internal var dailyReminder: Reminder? = null
    internal var weeklyReminder: Reminder? = null
    /**
     * Holds the location warning opened by saveJob, so that onPause can dismiss it and drop the
     * reference.
     */
    private var dialog: Dialog? = null
    /**
     * The currency scale. onResume sets it before filling the rate field, and it converts between
     * the stored rate and the whole number the user types.
     */
    private var density = 0.0
    /**
     * Starts as an empty Job, so the listeners' job!! calls have an object before a real job
     * loads. loadJobState and onResume replace it.
     */
    internal var job: Job? = Job()

    override fun getLayoutResId(): Int
        = R.layout.activity_job_edit
    override fun getScreenName(): String
        = "Job Settings"

    /**
     * An id above zero means the reminder already has a row, so it is updated. Otherwise it is
     * inserted. Both tasks run exclusively on the reminder store's database, and the job's
     * activity record and the result intent are refreshed afterwards.
     */
    internal fun saveReminder(reminder: Reminder) {
        if (reminder.id > 0L) {
            this.jobReminderStore.database.runExclusive(unnamed.ReminderUpdateTask(this.jobReminderStore, reminder))
        } else {
            this.jobReminderStore.database.runExclusive(unnamed.ReminderInsertTask(this.jobReminderStore, reminder))
        }
        this.jobActivityStore.saveJob(this.job!!.id)
        this.setResult(Activity.RESULT_OK, this.createResultIntent())
    }

    /**
     * Example: with a scale of 100, typing 1250 yields a rate of 12.5. The job is written only
     * when that differs from the current rate, so leaving the field unchanged causes no save and
     * no tracking event.
     */
    private fun applyRateChange() {
        // The entered value is shown scaled by the currency scale
        val rate = RelativeDateFormatter.DateFormats.parseDouble(
                this.findViewById<EditText>(R.id.rateView).text) / this.density
        if (rate != this.job!!.rate) {
            this.trackEvent("onRateChange")
            this.job!!.rate = rate
            this.saveJob()
        }
    }

    /**
     * Falls back to the first palette color when there is no job or the job has no color string.
     * updateColorViews calls this once for each view it tints.
     */
    internal fun resolveJobColor(): Int {
        val color = this.job?.color
        val resolvedColor = color?.let {
            ColorHelper.parseColor(
                    color)
        } ?: colors[0]
        return resolvedColor
    }

    /**
     * The order matters. Injection must come first because busRegistrar is read on the next line,
     * and lifecycleCallbacks is assigned before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.appComponent.inject(this)
        this.lifecycleCallbacks = this.busRegistrar as LifecycleCallbacks
        super.onCreate(savedInstanceState)

        // The base create step may already have finished the activity. In that case no state is
        // loaded and no view is wired.
        if (this.isFinishing) {
            return
        }

        ApplicationActivity.setupNavigation(this)

        // Both sources are passed, but loadJobState prefers the bundle and reads the intent only
        // on a fresh start.
        loadJobState(savedInstanceState, this.intent)

        this.colors = this.resources.getIntArray(R.array.colors)

        this.colorNames = this.resources.getStringArray(R.array.color_names)

        // A single NameEditor instance serves as the touch, text, focus and editor listener of the
        // name field, so all four roles share its state.
        val editListener = NameEditor()
        this.findViewById<EditText>(R.id.nameView).setOnTouchListener(editListener)
        this.findViewById<EditText>(R.id.nameView).addTextChangedListener(editListener)
        this.findViewById<EditText>(R.id.nameView).onFocusChangeListener = editListener
        this.findViewById<EditText>(R.id.nameView).setOnEditorActionListener(editListener)
        val rateListener = RateEditor(this)
        // Caps the typed rate at eight characters, which bounds the whole number that
        // applyRateChange divides by the scale.
        this.findViewById<EditText>(R.id.rateView).filters = arrayOf(InputFilter.LengthFilter(8))
        this.findViewById<EditText>(R.id.rateView).addTextChangedListener(rateListener)
        this.findViewById<EditText>(R.id.rateView).onFocusChangeListener = rateListener
        this.findViewById<EditText>(R.id.rateView).setOnEditorActionListener(rateListener)

        // Tapping anywhere on the rate row focuses the field. Leaving it later triggers
        // RateEditor's save on focus loss.
        this.findViewById<LinearLayout>(R.id.rateGroup).setOnClickListener {
            this.findViewById<EditText>(R.id.rateView).requestFocus()
        }
        // Opens the color picker with the job icon as the shared element. The chosen color comes
        // back through onActivityResult under colorRequestCode.
        this.findViewById<LinearLayout>(R.id.colorGroup).setOnClickListener {
            if (this.job != null) {
                val activity = this
                val context = this
                val currentJob = this.job!!
                val colorIntent = Intents.jobColor(context, currentJob)
                ActivityHelper.startActivityForResultWithSharedElement(activity, colorIntent, colorRequestCode, findViewById<View>(R.id.iconView))
                return@setOnClickListener
            }
        }

        run { this.getSettings() }

        // Each geofence control gets its own listener object bound to this activity. The layout
        // listener is attached to the whole fence section.
        this.findViewById<TextView>(R.id.addressView).setOnClickListener(FenceSettingsClickListener(this))
        this.findViewById<SwitchCompat>(R.id.fenceEnabledView).setOnCheckedChangeListener(FenceSwitchListener(this))
        this.findViewById<LinearLayout>(R.id.fenceEnabledGroup).setOnClickListener(FenceToggleListener(this))
        this.findViewById<Button>(R.id.fenceRangePlusView).setOnClickListener(FenceIncreaseClickListener(this))
        this.findViewById<Button>(R.id.fenceRangeMinusView).setOnClickListener(FenceDecreaseClickListener(this))
        this.findViewById<LinearLayout>(R.id.fenceEnabledSection).viewTreeObserver.addOnGlobalLayoutListener(FenceLayoutListener(this))

        // The daily message field uses the same four-role listener arrangement as the name field.
        val dailyMessageEditor = DailyReminderMessageEditor()
        this.findViewById<EditText>(R.id.dailyReminderMessageView).setOnTouchListener(dailyMessageEditor)
        this.findViewById<EditText>(R.id.dailyReminderMessageView).addTextChangedListener(dailyMessageEditor)
        this.findViewById<EditText>(R.id.dailyReminderMessageView).onFocusChangeListener = dailyMessageEditor
        this.findViewById<EditText>(R.id.dailyReminderMessageView).setOnEditorActionListener(dailyMessageEditor)
        this.findViewById<SwitchCompat>(R.id.dailyReminderEnabledView).setOnCheckedChangeListener(DailyReminderSwitchListener(this))
        this.findViewById<LinearLayout>(R.id.dailyReminderEnabledGroup).setOnClickListener(DailyReminderToggleListener(this))

        // Tabs are added in a fixed order: DailyAfter at index 0 and DailyAt at index 1. onResume
        // selects a tab by these indices, so changing the order here breaks that selection. Each
        // tab's tag holds its reminder type.
        val dailyTabLayout = this.findViewById<TabLayout>(R.id.dailyReminderTypeTabLayout)
        val durationTab = dailyTabLayout.newTab()
        durationTab.text = this.getString(R.string.duration)
        durationTab.tag = Reminder.ReminderType.DailyAfter
        dailyTabLayout.addTab(durationTab)
        val timeTab = dailyTabLayout.newTab()
        timeTab.text = this.getString(R.string.time)
        timeTab.tag = Reminder.ReminderType.DailyAt
        dailyTabLayout.addTab(timeTab)
        dailyTabLayout.addOnTabSelectedListener(ReminderTabListener(this))

        this.findViewById<LinearLayout>(R.id.dailyReminderValueGroup).setOnClickListener(DailyValueClickListener(this))
        this.findViewById<LinearLayout>(R.id.dailyReminderEnabledSection).viewTreeObserver.addOnGlobalLayoutListener(DailyReminderLayoutListener(this))

        // The weekly reminder has no type tabs. It only ever shows a duration.
        val weeklyMessageEditor = WeeklyReminderMessageEditor()
        this.findViewById<EditText>(R.id.weeklyReminderMessageView).setOnTouchListener(weeklyMessageEditor)
        this.findViewById<EditText>(R.id.weeklyReminderMessageView).addTextChangedListener(weeklyMessageEditor)
        this.findViewById<EditText>(R.id.weeklyReminderMessageView).onFocusChangeListener = weeklyMessageEditor
        this.findViewById<EditText>(R.id.weeklyReminderMessageView).setOnEditorActionListener(weeklyMessageEditor)
        this.findViewById<SwitchCompat>(R.id.weeklyReminderEnabledView).setOnCheckedChangeListener(WeeklyReminderSwitchListener(this))
        this.findViewById<LinearLayout>(R.id.weeklyReminderEnabledGroup).setOnClickListener(WeeklyReminderToggleListener(this))
        this.findViewById<LinearLayout>(R.id.weeklyReminderValueGroup).setOnClickListener(WeeklyValueClickListener(this))
        this.findViewById<LinearLayout>(R.id.weeklyReminderEnabledSection).viewTreeObserver.addOnGlobalLayoutListener(WeeklyReminderLayoutListener(this))
    }

    /**
     * Runs after onCreate has already loaded the same bundle. onResume, which follows, still
     * replaces the job with the stored copy when its id is above zero.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        loadJobState(savedInstanceState, null)
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * A non-null bundle always wins, and its branch starts from a fresh Job. The intent is read
     * only when there is no bundle and the intent carries data. In both branches a field is copied
     * only when its key is present, so any missing key keeps the value the job already had.
     */
    private fun loadJobState(bundle: Bundle?, intent: Intent?) {
        if (bundle != null) {
            this.job = Job()

            // Yields null when the key is absent. That is harmless because onResume recreates the
            // daily reminder anyway.
            this.dailyReminder = bundle.getParcelable(reminderExtraKey)

            if (bundle.containsKey(ReminderSchema.JobSchema.getIdColumn())) {
                this.job!!.id = bundle.getLong(ReminderSchema.JobSchema.getIdColumn(), -1L)
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getNameColumn())) {
                this.job!!.name = bundle.getString(ReminderSchema.JobSchema.getNameColumn())
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getArchivedColumn())) {
                this.job!!.archived = bundle.getBoolean(ReminderSchema.JobSchema.getArchivedColumn(), false)
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getFenceEnabledColumn())) {
                this.job!!.fenceEnabled = bundle.getBoolean(ReminderSchema.JobSchema.getFenceEnabledColumn())
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getFenceRangeColumn())) {
                this.job!!.fenceRange = bundle.getInt(ReminderSchema.JobSchema.getFenceRangeColumn())
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getCityColumn())) {
                this.job!!.city = bundle.getString(ReminderSchema.JobSchema.getCityColumn())
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getProvinceColumn())) {
                this.job!!.province = bundle.getString(ReminderSchema.JobSchema.getProvinceColumn())
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getPostalCodeColumn())) {
                this.job!!.postalCode = bundle.getString(ReminderSchema.JobSchema.getPostalCodeColumn())
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getStreetAddressColumn())) {
                this.job!!.streetAddress = bundle.getString(ReminderSchema.JobSchema.getStreetAddressColumn())
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getCountryColumn())) {
                this.job!!.country = bundle.getString(ReminderSchema.JobSchema.getCountryColumn())
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getLatitudeColumn())) {
                this.job!!.latitude = bundle.getDouble(ReminderSchema.JobSchema.getLatitudeColumn())
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getLongitudeColumn())) {
                this.job!!.longitude = bundle.getDouble(ReminderSchema.JobSchema.getLongitudeColumn())
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getColorColumn())) {
                this.job!!.color = bundle.getString(ReminderSchema.JobSchema.getColorColumn())
            }
            if (bundle.containsKey(ReminderSchema.JobSchema.getRateColumn())) {
                this.job!!.rate = bundle.getDouble(ReminderSchema.JobSchema.getRateColumn())
            }
        } else if (intent?.data != null) {
            val data = intent.data
            val segmentCount = data?.pathSegments?.size ?: 0
            if (segmentCount > 1) {
                this.job = Job()

                this.job!!.id = LongParser.parseLongOrDefault(data?.pathSegments?.lastOrNull(), -1L)
            }
            // Each query parameter that is present overwrites its field. Absent parameters leave
            // the current value in place.
            if (data?.queryParameterNames?.contains(ReminderSchema.JobSchema.getNameColumn()) == true) {
                this.job!!.name = data?.getQueryParameter(ReminderSchema.JobSchema.getNameColumn())
            }
            if (data?.queryParameterNames?.contains(ReminderSchema.JobSchema.getStreetAddressColumn()) == true) {
                this.job!!.streetAddress = data?.getQueryParameter(ReminderSchema.JobSchema.getStreetAddressColumn())
            }
            if (data?.queryParameterNames?.contains(ReminderSchema.JobSchema.getCountryColumn()) == true) {
                this.job!!.country = data?.getQueryParameter(ReminderSchema.JobSchema.getCountryColumn())
            }
            if (data?.queryParameterNames?.contains(ReminderSchema.JobSchema.getPostalCodeColumn()) == true) {
                this.job!!.postalCode = data?.getQueryParameter(ReminderSchema.JobSchema.getPostalCodeColumn())
            }
            if (data?.queryParameterNames?.contains(ReminderSchema.JobSchema.getProvinceColumn()) == true) {
                this.job!!.province = data?.getQueryParameter(ReminderSchema.JobSchema.getProvinceColumn())
            }
            if (data?.queryParameterNames?.contains(ReminderSchema.JobSchema.getLatitudeColumn()) == true) {
                this.job!!.latitude = RelativeDateFormatter.DateFormats.parseDouble(data?.getQueryParameter(ReminderSchema.JobSchema.getLatitudeColumn()))
            }
            if (data?.queryParameterNames?.contains(ReminderSchema.JobSchema.getLongitudeColumn()) == true) {
                this.job!!.longitude = RelativeDateFormatter.DateFormats.parseDouble(data?.getQueryParameter(ReminderSchema.JobSchema.getLongitudeColumn()))
            }
            if (data?.queryParameterNames?.contains(ReminderSchema.JobSchema.getFenceRangeColumn()) == true) {
                // A fence range that cannot be parsed becomes 0.
                this.job!!.fenceRange = IntParser.parseIntOrDefault(data?.getQueryParameter(ReminderSchema.JobSchema.getFenceRangeColumn()), 0)
            }
            if (data?.queryParameterNames?.contains(ReminderSchema.JobSchema.getFenceEnabledColumn()) == true) {
                // Only the exact lowercase text true enables the fence. Any other value, such as
                // True or 1, disables it.
                this.job!!.fenceEnabled = "true" == data?.getQueryParameter(ReminderSchema.JobSchema.getFenceEnabledColumn())
            }
            if (data?.queryParameterNames?.contains(ReminderSchema.JobSchema.getColorColumn()) == true) {
                this.job!!.color = data?.getQueryParameter(ReminderSchema.JobSchema.getColorColumn())
            }
            if (data?.queryParameterNames?.contains(ReminderSchema.JobSchema.getRateColumn()) == true) {
                this.job!!.rate = RelativeDateFormatter.DateFormats.parseDouble(data?.getQueryParameter(ReminderSchema.JobSchema.getRateColumn()))
            }
            // The reminder extra is read only in this intent branch. A bundle supplies its own
            // copy above.
            if (intent.hasExtra(reminderExtraKey)) {
                this.dailyReminder = intent.getParcelableExtra(reminderExtraKey)
            }
        }
    }

    /**
     * Needs all three permissions before it opens the map picker. When any is missing, it only
     * requests them. onRequestPermissionsResult calls this method again once they are granted, and
     * the picker's result returns under editRequestCode.
     */
    @TargetApi(23)
    internal fun startLocationPicker() {
        if (this.job != null) {
            if (!hasPermissions(*arrayOf("android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"))) {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
                        permissionRequestCode)
            } else {
                ActivityCompat.startActivityForResult(this, Intents.map(this, this.job!!),
                        editRequestCode,
                        ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_right,
                                R.anim.slide_out_left).toBundle())
            }
        }
    }

    /**
     * Asks only for the two location permissions and starts nothing afterwards. onResume calls it
     * while the fence switch is on.
     */
    @TargetApi(23)
    internal fun requestLocationPermission() {
        if (this.job != null && !hasPermissions(
                *arrayOf("android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"))
        ) {
            ActivityCompat.requestPermissions(this,
                    arrayOf("android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"),
                    locationPermissionRequestCode)
        }
    }

    /**
     * For either request code, fencing is turned off and saved unless allZero holds for the grant
     * results. Only the picker's request retries startLocationPicker when it does hold.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            if (!allZero(*grantResults)) {
                this.job!!.fenceEnabled = false
                this.saveJob()
            } else {
                this.startLocationPicker()
            }
        } else if (requestCode == locationPermissionRequestCode) {
            if (!allZero(*grantResults)) {
                this.job!!.fenceEnabled = false
                this.saveJob()
            }
        }
    }

    /**
     * Shows or hides every child of the fence section except the row holding the switch, so the
     * switch itself always stays visible.
     */
    internal fun toggleFenceViews() {
        val checked = this.findViewById<SwitchCompat>(R.id.fenceEnabledView).isChecked
        val sectionViews = ViewGroupUtils.children(this.findViewById<LinearLayout>(R.id.fenceEnabledSection))
                .filter { it != this.findViewById<LinearLayout>(R.id.fenceEnabledGroup) }
        ApplicationActivity.animateVisibility(sectionViews, checked)
    }

    /**
     * When the switch goes off, an open popupWindow is closed before the rows beneath it are
     * hidden.
     */
    internal fun toggleDailyReminderViews() {
        val checked = this.findViewById<SwitchCompat>(R.id.dailyReminderEnabledView).isChecked
        if (!checked) {
            if (this.popupWindow?.isShowing == true) {
                this.restoreContentView()
            }
        }
        val sectionViews = ViewGroupUtils.children(this.findViewById<LinearLayout>(R.id.dailyReminderEnabledSection))
                .filter { it != this.findViewById<LinearLayout>(R.id.dailyReminderEnabledGroup) }
        ApplicationActivity.animateVisibility(sectionViews, checked)
    }

    internal fun toggleWeeklyReminderViews() {
        val checked = this.findViewById<SwitchCompat>(R.id.weeklyReminderEnabledView).isChecked
        if (!checked) {
            if (this.popupWindow?.isShowing == true) {
                this.restoreContentView()
            }
        }
        val sectionViews = ViewGroupUtils.children(this.findViewById<LinearLayout>(R.id.weeklyReminderEnabledSection))
                .filter { it != this.findViewById<LinearLayout>(R.id.weeklyReminderEnabledGroup) }
        ApplicationActivity.animateVisibility(sectionViews, checked)
    }

    /**
     * For DailyAt, the reminder's timeInMinutes is split into an hour and a minute, set on today's
     * truncated date and formatted as a short time. Only the time part is shown. For DailyAfter,
     * the duration is formatted instead. Any other type leaves the value and label views
     * untouched.
     */
    internal fun updateDailyReminderValue() {
        if (this.dailyReminder!!.reminderType == Reminder.ReminderType.DailyAt) {
            val valueView = this.findViewById<TextView>(R.id.dailyReminderValueView)
            val dateFormat = RelativeDateFormatter.DateFormats.getShortTimeFormat(this.formats.context)
            var triggerTime = CalendarUtil.truncateToDay(Date())
            triggerTime = CalendarUtil.setHour(triggerTime, DurationUtils.hoursOf(dailyReminder!!.timeInMinutes.toDouble()).toInt())
            triggerTime = CalendarUtil.setMinute(triggerTime,
                    DurationUtils.minutesOf(dailyReminder!!.timeInMinutes.toDouble()).toInt())
            valueView.text = dateFormat.format(triggerTime.time)
            this.findViewById<TextView>(R.id.dailyReminderLabelView).setText(R.string.dailyReminderAt)
        } else if (this.dailyReminder!!.reminderType == Reminder.ReminderType.DailyAfter) {
            val valueView = this.findViewById<TextView>(R.id.dailyReminderValueView)
            valueView.text = DurationUtils.formatDuration(this, dailyReminder!!.durationInMinutes.toDouble())
            this.findViewById<TextView>(R.id.dailyReminderLabelView)
                    .setText(R.string.dailyReminderAfter)
        }
    }

    /**
     * The weekly reminder is always shown as a duration and reuses the daily "after" label string.
     */
    internal fun updateWeeklyReminderValue() {
        val valueView = this.findViewById<TextView>(R.id.weeklyReminderValueView)
        valueView.text = DurationUtils.formatDuration(this, this.weeklyReminder!!.durationInMinutes.toDouble())
        this.findViewById<TextView>(R.id.weeklyReminderLabelView).setText(R.string.dailyReminderAfter)
    }

    /**
     * A trimmed blank name is never saved. The field is refilled with the job's display name
     * instead. A name equal to the current one is not saved either.
     */
    private fun saveName() {
        val name = RelativeDateFormatter.DateFormats.trimToEmpty(this.findViewById<EditText>(R.id.nameView).text)
        if (!TextUtils.isEmpty(name)) {
            if (!NullSafeText.equalsNullSafe(this.job!!.name, name)) {
                this.trackEvent("onNameChange")
                this.job!!.name = name
                this.saveJob()
            }
        } else {
            this.findViewById<EditText>(R.id.nameView).setText(this.job!!.getDisplayName())
        }
    }

    /**
     * The focus-loss save may not have fired before the pause, so the field text is compared with
     * the job name here and saved if it differs. The warning dialog is then dismissed and cleared,
     * so no dialog stays attached to a paused activity.
     */
    override fun onPause() {
        super.onPause()
        if (this.job != null) {
            val name = this.job!!.name
            if (!NullSafeText.equalsNullSafe(name, this.findViewById<EditText>(R.id.nameView).text)) {
                this.saveName()
            }
        }
        if (this.dialog?.isShowing == true) {
            this.dialog!!.dismiss()
        }
        this.dialog = null
    }

    /**
     * Otto delivers events of these types here while this activity is registered on the bus. Both
     * handlers pass the event to the base class unchanged.
     */
    @Subscribe
    fun notificationAvailable(notificationEvent: NotificationEvent) {
        super.showNotification(notificationEvent)
    }

    @Subscribe
    fun snackAvailable(label: Label) {
        super.showMessage(label)
    }

    /**
     * The order matters. The rate scale is computed before the rate field is filled. The job is
     * reloaded when its id is above zero, and an empty Job stands in if the store returns null.
     * Both reminders are resolved before any reminder view reads them.
     */
    override fun onResume() {
        this.setToolbarTitleRes(R.string.locationSettings)
        val currencyFormat = RelativeDateFormatter.DateFormats.getCurrencyFormat(this)
        this.density = RelativeDateFormatter.DateFormats.getCurrencyScale(currencyFormat)
        if ((this.job?.id ?: 0L) > 0L) {
            this.job = this.jobStore.getJob(this.job!!.id)
        }
        if (this.job == null) {
            this.job = Job()
        }
        // Takes the first stored reminder of a daily type, or creates a DailyAfter reminder for
        // this job. A reminder created here has no row until saveReminder inserts it.
        this.dailyReminder = this.jobReminderStore.findByJobId(this.job!!.id).firstOrNull {
            it.reminderType == Reminder.ReminderType.DailyAfter || it.reminderType == Reminder.ReminderType.DailyAt
        } ?: Reminder.create(Reminder.ReminderType.DailyAfter, this.job)
        this.weeklyReminder = this.jobReminderStore.findByJobId(this.job!!.id).firstOrNull {
            it.reminderType == Reminder.ReminderType.Weekly
        } ?: Reminder.create(Reminder.ReminderType.Weekly, this.job)
        this.findViewById<EditText>(R.id.nameView).setText(this.job!!.name)
        // Rounds to the nearest whole scale unit: with a scale of 100, a rate of 12.346 is shown
        // as 1235.
        this.findViewById<EditText>(R.id.rateView).setText(Math.round(this.density * this.job!!.rate).toString())
        val fenceSwitch = this.findViewById<SwitchCompat>(R.id.fenceEnabledView)
        run { this.getSettings() }
        // The switch shows as on only when fencing is enabled and the job also has coordinates.
        fenceSwitch.isChecked = this.job!!.fenceEnabled && this.job!!.hasCoordinates()
        val tvFenceAddr = this.findViewById<TextView>(R.id.addressView)
        // Joins the present parts as street, then "city, province postal", then country, one per
        // line. For example S, C, P, Z and K give the lines S, "C, P Z" and K. A job without
        // coordinates shows the "address not set" text instead.
        val addressListString = if (this.job!!.hasCoordinates()) {
            val currentJob = this.job!!
            arrayOf(RelativeDateFormatter.DateFormats.trimToNull(currentJob.streetAddress),
                    RelativeDateFormatter.DateFormats.trimToNull(arrayOf(
                            RelativeDateFormatter.DateFormats.trimToNull(
                                    arrayOf(currentJob.city, currentJob.province).filterNotNull().joinToString(", ")),
                            currentJob.postalCode).filterNotNull().joinToString(" ")),
                    currentJob.country).filterNotNull().joinToString("\n")
        } else this.getString(R.string.addressNotSet)
        tvFenceAddr.text = addressListString
        this.updateFenceRangeText()
        this.toggleFenceViews()
        val tabLayout = this.findViewById<TabLayout>(R.id.dailyReminderTypeTabLayout)
        // Relies on the tab order set up in onCreate: index 1 is DailyAt and index 0 is
        // DailyAfter.
        if (this.dailyReminder!!.reminderType == Reminder.ReminderType.DailyAt)
            tabLayout.getTabAt(1)?.select()
        else tabLayout.getTabAt(0)?.select()
        this.findViewById<EditText>(R.id.dailyReminderMessageView).setText(this.dailyReminder!!.message)
        val dailySwitch = this.findViewById<SwitchCompat>(R.id.dailyReminderEnabledView)
        dailySwitch.isChecked = this.dailyReminder!!.isEnabled
        this.updateDailyReminderValue()
        this.toggleDailyReminderViews()
        this.findViewById<EditText>(R.id.weeklyReminderMessageView).setText(this.weeklyReminder!!.message)
        val weeklySwitch = this.findViewById<SwitchCompat>(R.id.weeklyReminderEnabledView)
        weeklySwitch.isChecked = this.weeklyReminder!!.isEnabled
        this.updateWeeklyReminderValue()
        this.toggleWeeklyReminderViews()
        updateColorViews()
        // Permission is requested only when the switch ended up on, which also requires the job to
        // have coordinates.
        if (this.findViewById<SwitchCompat>(R.id.fenceEnabledView).isChecked) {
            this.requestLocationPermission()
        }
        // super.onResume runs last, after every view has been filled.
        super.onResume()
    }

    /**
     * Tints the icon, the address drawable, the range buttons, the tabs and all three switches
     * with the job's resolved color.
     */
    private fun updateColorViews() {
        this.findViewById<View>(R.id.iconView).background = ThemeUtils.tintDrawable(
                ContextCompat.getDrawable(this, R.drawable.rounded_square), this.resolveJobColor())
        // The content description changes only when the color is one of the palette entries. A
        // color outside R.array.colors leaves the earlier description in place.
        val colorIndex = this.colors.indexOf(this.resolveJobColor())
        if (colorIndex >= 0) {
            this.findViewById<View>(R.id.iconView).contentDescription = this.colorNames[colorIndex]
        }
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this.findViewById<TextView>(R.id.addressView), null, null,
                ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.compose_704),
                        this.resolveJobColor()), null)
        this.findViewById<Button>(R.id.fenceRangeMinusView).let { it.background = ThemeUtils.strokeDrawable(it.background, this.resources.getDimensionPixelOffset(R.dimen.button_stroke_width), this.resolveJobColor()) }
        this.findViewById<Button>(R.id.fenceRangePlusView).let { it.background = ThemeUtils.strokeDrawable(it.background, this.resources.getDimensionPixelOffset(R.dimen.button_stroke_width), this.resolveJobColor()) }
        this.findViewById<Button>(R.id.fenceRangeMinusView).setTextColor(this.resolveJobColor())
        this.findViewById<Button>(R.id.fenceRangePlusView).setTextColor(this.resolveJobColor())
        this.findViewById<TabLayout>(R.id.dailyReminderTypeTabLayout)
                .setSelectedTabIndicatorColor(this.resolveJobColor())
        this.findViewById<TabLayout>(R.id.dailyReminderTypeTabLayout)
                .setTabTextColors(this.resolveJobColor(), this.resolveJobColor())
        arrayOf(this.findViewById<SwitchCompat>(R.id.fenceEnabledView),
                this.findViewById<SwitchCompat>(R.id.dailyReminderEnabledView),
                this.findViewById<SwitchCompat>(R.id.weeklyReminderEnabledView)).forEach {
            ThemeUtils.tintSwitch(it, this.resolveJobColor())
        }
    }

    /**
     * Each job field is written only when the job and that field are non-null. This mirrors the
     * containsKey checks in loadJobState, which restore only the keys found here.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        if (outState != null) {
            if (this.job?.id != null) {
                outState.putLong(ReminderSchema.JobSchema.getIdColumn(), this.job!!.id)
            }
            if (this.job?.name != null) {
                outState.putString(ReminderSchema.JobSchema.getNameColumn(), this.job?.name)
            }
            if (this.job?.archived != null) {
                outState.putBoolean(ReminderSchema.JobSchema.getArchivedColumn(), this.job!!.archived)
            }
            if (this.job?.fenceEnabled != null) {
                outState.putBoolean(ReminderSchema.JobSchema.getFenceEnabledColumn(), this.job!!.fenceEnabled)
            }
            if (this.job?.fenceRange != null) {
                outState.putInt(ReminderSchema.JobSchema.getFenceRangeColumn(), this.job!!.fenceRange)
            }
            if (this.job?.city != null) {
                outState.putString(ReminderSchema.JobSchema.getCityColumn(), this.job!!.city)
            }
            if (this.job?.province != null) {
                outState.putString(ReminderSchema.JobSchema.getProvinceColumn(), this.job!!.province)
            }
            if (this.job?.postalCode != null) {
                outState.putString(ReminderSchema.JobSchema.getPostalCodeColumn(), this.job!!.postalCode)
            }
            if (this.job?.streetAddress != null) {
                outState.putString(ReminderSchema.JobSchema.getStreetAddressColumn(), this.job!!.streetAddress)
            }
            if (this.job?.country != null) {
                outState.putString(ReminderSchema.JobSchema.getCountryColumn(), this.job!!.country)
            }
            if (this.job?.latitude != null) {
                outState.putDouble(ReminderSchema.JobSchema.getLatitudeColumn(), this.job!!.latitude!!)
            }
            if (this.job?.longitude != null) {
                outState.putDouble(ReminderSchema.JobSchema.getLongitudeColumn(), this.job!!.longitude!!)
            }
            if (this.job?.color != null) {
                outState.putString(ReminderSchema.JobSchema.getColorColumn(), this.job?.color)
            }
            if (this.job?.rate != null) {
                outState.putDouble(ReminderSchema.JobSchema.getRateColumn(), this.job!!.rate)
            }

            // Only the daily reminder is kept across recreation. The weekly one is found again in
            // the store on resume.
            outState.putParcelable(reminderExtraKey, dailyReminder)
        }
    }

    /**
     * The held intent is replaced first, so later reads of intent see the new one. The job is then
     * reloaded from its URI without a bundle.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.intent = intent
        loadJobState(null, intent)
    }

    /**
     * The result is set before the base handling, so the caller gets the job id even when nothing
     * was saved.
     */
    override fun onNavigationClicked() {
        this.setResult(Activity.RESULT_OK, this.createResultIntent())
        super.onNavigationClicked()
    }

    internal fun updateFenceRangeText() {
        this.findViewById<TextView>(R.id.fenceRange).text =
                this.getString(R.string.fenceRangeValue, this.job!!.fenceRange)
    }

    /**
     * A job with an id above zero is updated, and any other job is saved as new. The activity
     * record and the result intent follow every save, whichever branch ran.
     */
    internal fun saveJob() {
        if ((this.job?.id ?: 0L) > 0L) {
            this.jobStore.updateJob(this.job!!)
        } else {
            this.jobStore.saveJob(this.job!!)
        }

        this.trackEvent("onSave")

        this.jobActivityStore.saveJob(this.job!!.id)

        run { this.getSettings() }

        // Warns whenever the fence is on but Play services are unavailable or location is not
        // available. The dialog's positive button opens the system location settings.
        if (this.job!!.fenceEnabled && (!ConnectivityChecker.isPlayServicesAvailable(this) || !this.getConnectivity().isLocationAvailable())) {
            playResource(R.raw.synth_chord)
            // The dialog is kept in a field so that onPause can dismiss it.
            this.dialog = MaterialDialog.Builder(this)
                    .title(this.getString(R.string.helpUsHelpYou))
                    .content(this.getString(R.string.locationServicesDisabledAndTrackingEnabled))
                    .positiveText(R.string.locationServicesSettings)
                    .negativeText(R.string.cancel)
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            val activity = this@JobEditActivity
                            activity.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
                        }
                    }).show()
        }

        this.setResult(Activity.RESULT_OK, this.createResultIntent())
    }

    /**
     * The result carries the job id as an extra under the schema's id column name.
     */
    private fun createResultIntent(): Intent {
        val intent = Intent("android.intent.action.VIEW")
        return intent.putExtra(ReminderSchema.JobSchema.getIdColumn(), this.job!!.id)
    }

    /**
     * Results other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == colorRequestCode) {
                // Uses the color query parameter from the returned URI, or the hex form of the
                // first palette color when none is given.
                this.job?.color = intent?.data?.getQueryParameter(ReminderSchema.JobSchema.getColorColumn())
                        ?: ColorHelper.formatHex(this.colors[0])

                this.updateColorViews()

                // A job not yet stored only keeps the new color in memory until a later saveJob
                // writes it.
                if ((this.job?.id ?: 0L) > 0L) {
                    this.saveJob()
                }
            } else {
                if (requestCode != editRequestCode) {
                    return
                }

                // The picker's returned URI is applied like a new intent. A fresh Job is built
                // only when its path has more than one segment.
                this.loadJobState(null, intent)
            }
        }
    }

    /**
     * The base class gets the name field. Losing focus commits the name through saveName.
     */
    internal inner class NameEditor :
            ClearButtonTouchListener<EditText>(findViewById<EditText>(R.id.nameView)),
            TextView.OnEditorActionListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            super.onFocusChange(view, hasFocus)
            if (!hasFocus) {
                this@JobEditActivity.saveName()
            }
        }

        /**
         * On a matching action id or key event, the keyboard is hidden and focus moves to the root
         * view, and then the name is saved. If the move makes the field lose focus, onFocusChange
         * saves first, and the second saveName finds the name unchanged and writes nothing.
         * Returning true consumes the action.
         */
        override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            val handled = if (actionId != 6 && (actionId != 0 || event == null || event.keyCode != 66)) {
                false
            } else {
                this@JobEditActivity.getInputMethodManager().hideSoftInputFromWindow(view.applicationWindowToken, 2)
                this@JobEditActivity.window.decorView.rootView.requestFocus()
                this@JobEditActivity.saveName()
                true
            }

            return handled
        }
    }

    /**
     * Applies the rate on focus loss or on a matching editor action. Plain text changes alone
     * never save the rate.
     */
    internal inner class RateEditor(context: Context) :
            SpanRefreshWatcher(context),
            View.OnFocusChangeListener,
            TextView.OnEditorActionListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (!hasFocus) {
                this@JobEditActivity.applyRateChange()
            }
        }

        /**
         * Follows the same sequence as the name editor: hide the keyboard, move focus to the root,
         * then apply. A focus-loss call that runs first leaves the second call with nothing to
         * change.
         */
        override fun onEditorAction(v: TextView, actionId: Int, ke: KeyEvent?): Boolean {
            val result = if (actionId == 6 || actionId == 0 && ke != null && ke.keyCode == 66) {
                val inputManager = this@JobEditActivity.getInputMethodManager()
                inputManager.hideSoftInputFromWindow(v.applicationWindowToken, 2)

                val window = this@JobEditActivity.window
                val rootView = window.decorView.rootView
                rootView.requestFocus()

                this@JobEditActivity.applyRateChange()
                true
            } else {
                false
            }
            return result
        }
    }

    /**
     * Shared behavior for the two reminder message fields. Each subclass's refreshDrawables
     * commits its own reminder's message.
     */
    internal abstract inner class MessageEditor(text: EditText) : ClearButtonTouchListener<EditText>(text), TextView.OnEditorActionListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            super.onFocusChange(v, hasFocus)

            if (!hasFocus) {
                this.refreshDrawables()
            }
        }

        override fun onEditorAction(v: TextView, actionId: Int, ke: KeyEvent?): Boolean {
            var result = false
            // Because && binds tighter than ||, this matches action id 6 alone, or action id 0
            // with a non-null event whose key code is 66.
            if (actionId == 6 || (actionId == 0 && ke != null) && ke?.keyCode == 66) {
                result = true
                val inputManager = this@JobEditActivity.getInputMethodManager()
                inputManager.hideSoftInputFromWindow(v.applicationWindowToken, 2)

                val window = this@JobEditActivity.window
                val rootView = window.decorView.rootView
                rootView.requestFocus()

                this.refreshDrawables()
            }
            return result
        }

        abstract fun refreshDrawables()
    }

    internal inner class DailyReminderMessageEditor :
            MessageEditor(findViewById<EditText>(R.id.dailyReminderMessageView)) {
        /**
         * Compares the trimmed text with the stored message and calls saveReminder only when they
         * differ. saveReminder then inserts or updates depending on the reminder's id.
         */
        override fun refreshDrawables() {
            val message = RelativeDateFormatter.DateFormats.trimToEmpty(
                    this@JobEditActivity.findViewById<EditText>(R.id.dailyReminderMessageView).text)
            if (!NullSafeText.equalsNullSafe(this@JobEditActivity.dailyReminder!!.message, message)) {
                this@JobEditActivity.trackEvent("onReminderMessageChange")
                this@JobEditActivity.dailyReminder!!.message = message
                this@JobEditActivity.saveReminder(this@JobEditActivity.dailyReminder!!)
            }
        }

    }

    internal inner class WeeklyReminderMessageEditor :
            MessageEditor(findViewById<EditText>(R.id.weeklyReminderMessageView)) {
        /**
         * The weekly counterpart of the daily editor: it compares the trimmed text with the weekly
         * reminder's message and saves only a change.
         */
        override fun refreshDrawables() {
            val message = RelativeDateFormatter.DateFormats.trimToEmpty(
                    this@JobEditActivity.findViewById<EditText>(R.id.weeklyReminderMessageView).text)
            if (!NullSafeText.equalsNullSafe(this@JobEditActivity.weeklyReminder!!.message, message)) {
                this@JobEditActivity.trackEvent("onReminderMessageChange")
                this@JobEditActivity.weeklyReminder!!.message = message
                this@JobEditActivity.saveReminder(this@JobEditActivity.weeklyReminder!!)
            }
        }

    }
}
