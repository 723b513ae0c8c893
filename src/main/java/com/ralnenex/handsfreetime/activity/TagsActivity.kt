/*
 * Lets the user pick, add and delete tags, and works in one of two modes chosen by the intent's
 * type. When that type equals the job content type, the selected tags are added to every job
 * activity in a time range and saved. Otherwise the selection is written back into the intent's
 * URI as repeated tag-id query parameters and returned as the result. restoreFromIntent reads the
 * job, activity, range and preselected tags from the data URI and from saved state, and onResume
 * reloads every stored tag into filterAdapter. The text field and the action button both add tags
 * through addTag, and the adapter's callbacks toggle selection or delete a tag after confirmation.
 */
package com.ralnenex.handsfreetime.activity

import android.app.Activity
import android.content.Intent
import android.content.UriMatcher
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ralnenex.handsfreetime.ApplicationActivity
import com.ralnenex.handsfreetime.FlavorActivity
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.JobActivity
import com.ralnenex.handsfreetime.model.Tag
import com.squareup.otto.Subscribe
import java.util.Calendar
import java.util.concurrent.Callable
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_tags.*
import unnamed.LifecycleCallbacks
import unnamed.BusRegistrar
import unnamed.CalendarRanges
import unnamed.EditTextClearHelper
import unnamed.HoursDatabase
import unnamed.JobActivityStore
import unnamed.ReminderSchema
import unnamed.ReminderSchema.JobActivitySchema
import unnamed.ReminderSchema.JobActivityTag
import unnamed.ReminderSchema.JobSchema
import unnamed.ReminderSchema.TagColumns
import unnamed.Label
import unnamed.LocationDao
import unnamed.LongParser
import unnamed.NotificationEvent
import unnamed.OvershootItemAnimator
import unnamed.RelativeDateFormatter
import unnamed.DividerItemDecoration
import unnamed.TagDao
import unnamed.TagAdapter
import unnamed.ThemeUtils
import unnamed.ColorHelper
import unnamed.playResource

class TagsActivity : FlavorActivity() {
	@Inject
	lateinit var busRegistrar: BusRegistrar

	@Inject
	lateinit var jobActivityStore: JobActivityStore

	@Inject
	lateinit var jobStore: LocationDao

	@Inject
	lateinit var tagStore: TagDao

	@Inject
	lateinit var easyHoursDatabase: HoursDatabase
	/**
	 * Read lazily from resources: the input filter strips its characters from typed text, and
	 * addTag rejects any name that contains it.
	 */
	private val tagPrefix: String by lazy {
		resources.getString(R.string.tagPrefix)
	}
	/**
	 * Taken from the URI path or from the location-id query parameter. When set, getJobIds narrows
	 * to this job alone.
	 */
	private var jobId: Long? = null
	/**
	 * Tints the add button in onCreate. The default theme color is used when this is null.
	 */
	private var jobColor: Int? = null
	private var rangeEnd: Long? = null
	private var rangeStart: Long? = null
	/**
	 * Set in onResume. It is a real count only in save mode with both range bounds known;
	 * otherwise it is 1, so the save action is never blocked by a zero.
	 */
	private var activityCount = 0
	/**
	 * The first callback toggles a tag: a null selection set selects it, a present id deselects
	 * it, and an absent id selects it. For example, with tag 7 already selected, the call is
	 * updateSelection(7, false).
	 */
	private val filterAdapter: TagAdapter by lazy {
		TagAdapter(ArrayList(), { tag ->
			hideSoftKeyboard(textView)
			filterAdapter.updateSelection(tag.id, filterAdapter.selectedIds?.let { ids -> !ids.contains(tag.id) } ?: true)
		}, { tag ->
			hideSoftKeyboard(textView)
			val confirmDelete = MaterialDialog.Builder(this).content(R.string.areYouSure).negativeText(R.string.cancel).positiveText(R.string.delete)
					.onPositive(object : MaterialDialog.SingleButtonCallback {
						override fun onClick(dialog: MaterialDialog, which: DialogAction) {
							// The delete runs through runExclusive, and its result is cast to
							// Int?. A null or zero count leaves the list, the selection and the
							// sounds untouched.
							val deletedCount = tagStore.database.runExclusive(unnamed.DeleteTagTask<Int>(tagStore, tag)) as Int?
							if ((deletedCount ?: 0) > 0) {
								playResource(R.raw.quick_snap)
								trackEvent("onDeleteTag")
								// drop the deleted tag from the list and the selection, then notify the removed range
								val adapter = filterAdapter
								var removedFrom: Int? = null
								var removedTo: Int? = null
								// For a tag at index 3, the loop sets removedFrom = removedTo = 3,
								// and notifyItemRangeRemoved(3, 1) follows. A tag that indexOf
								// does not find leaves both null, so no notification is sent.
								for (removed in listOf(tag)) {
									adapter.selectedIds.remove(removed.id)
									val index = adapter.tags.indexOf(removed)
									if (index != -1) {
										adapter.tags.removeAt(index)
										removedFrom = Math.min(removedFrom ?: index, index)
										removedTo = Math.max(removedTo ?: index, index)
									}
								}
								if (removedFrom != null && removedTo != null) {
									adapter.notifyItemRangeRemoved(removedFrom, removedTo - removedFrom + 1)
								}
							}
						}
					})
			val drawable = ContextCompat.getDrawable(this, R.drawable.trash_711)
			// The dialog gets an icon only when the drawable resolves.
			if (drawable != null) {
				confirmDelete.icon(drawable)
			}
			confirmDelete.show()
		})
	}

	override fun getLayoutResId(): Int {
		return R.layout.activity_tags
	}

	override fun getScreenName(): String
		= "Tags"
	/**
	 * Recomputed from the current intent's type on every access, so the menu, onResume and
	 * applyTags all follow the same mode.
	 */
	private val isSaveMode: Boolean
		private get() = (JobSchema.getContentType() == intent?.getType())

	private fun addTag() {
		// Passes checkSettingsReady a lambda that reads the tag count and settings, then reports
		// whether the count is below Int.MAX_VALUE.
		checkSettingsReady {
			val tagCount = tagStore.count()
			getSettings()
			tagCount < Int.MAX_VALUE
		}
		var tagName = textView.getText().toString().trim()
		var compareName = tagName.toUpperCase()
		// A name is rejected if it is blank, contains the tag prefix, or matches an existing tag
		// ignoring case; for example, "work" is refused when "Work" is listed. A rejection plays
		// synth_chord and keeps the typed text.
		if (!tagName.isBlank() && !tagName.contains(getResources().getString(R.string.tagPrefix)) && filterAdapter.tags.firstOrNull {
					it.name?.toUpperCase() == compareName
				} == null) {
			playResource(R.raw.crystal_clear)
			val tag = Tag(0L, tagName)
			tagStore.database.runExclusive(unnamed.InsertTagTask<Any>(tagStore, tag))
			// A nonzero id after the insert counts as success. With a zero id nothing is added or
			// selected, but the field is still cleared and the event is tracked.
			if (tag.id != 0L) {
				// show the new tag at its position among all stored tags
				val adapter = filterAdapter
				// The position comes from the full stored list. If the tag is missing there, or
				// its index lies past the adapter's end, it is not shown now but is still
				// selected.
				val index = tagStore.all.indexOf(tag)
				val inserted = listOf(tag)
				if (index >= 0 && index <= adapter.tags.size) {
					adapter.tags.addAll(index, inserted)
					adapter.notifyItemRangeInserted(index, inserted.size)
				}
				filterAdapter.updateSelection(tag.id, true)
			}
			textView.text = null
			trackEvent("onAddTag")
		} else {
			playResource(R.raw.synth_chord)
		}
	}

	/**
	 * Uses the explicit job first, then the saved job filter, and finally every stored job id.
	 */
	protected fun getJobIds(): LongArray? {
		var jobIds = jobId?.let { longArrayOf(it) } ?: getPreferences().filterJobIds
		if (jobIds == null) {
			jobIds = jobStore.allIds.toLongArray()
		}
		return jobIds
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Injection and the lifecycleCallbacks assignment come before super.onCreate, so the
		// fields are set before the base class's onCreate runs.
		appComponent.inject(this)
		lifecycleCallbacks = busRegistrar as LifecycleCallbacks
		super.onCreate(savedInstanceState)
		// Nothing is set up if the base class already decided to finish.
		if (isFinishing()) {
			return
		}
		restoreFromIntent(savedInstanceState, getIntent())
		ApplicationActivity.setupNavigation(this)
		listView.layoutManager = LinearLayoutManager(this)
		listView.addItemDecoration(DividerItemDecoration(this, insets = Pair(ThemeUtils.dpToPx(this, 16), 0), drawLast = false))
		listView.adapter = filterAdapter
		listView.itemAnimator = OvershootItemAnimator()
		EditTextClearHelper.attach(textView)
		textView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(view: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
				// An empty field returns false, which leaves the action to default handling.
				if (textView.getText().length <= 0) {
					return false
				}
				// GO and DONE fall through to addTag. For Enter, the key-up event returns true so
				// it is consumed, and the tag is added once, on key-down.
				when (actionId) {
					EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_DONE -> {
					}
					// IME_NULL comes from a key event, and only the Enter key's press adds a tag.
					EditorInfo.IME_NULL -> if (keyEvent!!.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
						return false
					} else if (keyEvent.action != KeyEvent.ACTION_DOWN) {
						return true
					}
					else -> return false
				}
				addTag()
				hideSoftKeyboard(textView)
				return true
			}
		})
		// A SpannableStringBuilder source is edited in place, with every character found in
		// tagPrefix removed across the whole builder, and then returned. Any other source is
		// copied from start to end without those characters. Returning a value replaces the typed
		// text.
		textView.filters = arrayOf<InputFilter>(object : InputFilter {
			override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
				var source = source
				if (source is SpannableStringBuilder) {
					var sourceAsSpannableBuilder = source
					var i = 0
					while (i < sourceAsSpannableBuilder.length) {
						val c = sourceAsSpannableBuilder[i]
						if (tagPrefix.contains(c)) {
							sourceAsSpannableBuilder.delete(i, i + 1)
						} else {
							i++
						}
					}
				} else if (source != null) {
					val output = StringBuilder()
					for (k in start until end) {
						val c = source[k]
						if (!tagPrefix.contains(c)) {
							output.append(c)
						}
					}
					source = output.toString()
				}
				return source
			}
		})
		actionView.setImageDrawable(ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.add_tag_toolbar), jobColor
				?: ThemeUtils.getDefaultColor(this)))
		actionView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				addTag()
			}
		})
		setTitle(R.string.tags)
	}

	/**
	 * Passes no intent, so only the typed text and the selected ids in the bundle are applied
	 * again.
	 */
	protected override fun onRestoreInstanceState(bundle: Bundle) {
		restoreFromIntent(bundle, null)
		super.onRestoreInstanceState(bundle)
	}

	override fun onConfigurationChanged(configuration: Configuration?) {
		super.onConfigurationChanged(configuration)
		setTitle(R.string.tags)
	}

	override fun onResume() {
		super.onResume()
		// Reloads every stored tag on each resume, which also shows tags skipped by addTag's index
		// check.
		filterAdapter.setTags(tagStore.all)
		val format = RelativeDateFormatter.DateFormats.getBestPattern(this, getString(R.string.timesheetHeaderDateFormat))
		// In save mode, a missing end is shown as the start plus one day, the same default
		// applyTags uses.
		rangeView.text = if (isSaveMode) {
			getString(R.string.dateRangeFormat, format.format(rangeStart), format.format(rangeEnd
					?: CalendarRanges.CalendarUtil.addField(rangeStart, Calendar.DATE, 1).timeInMillis))
		} else {
			getString(R.string.dateRangeFormat, formats.formatDate(rangeStart), formats.formatDate(rangeEnd))
		}
		// If the end is missing, the count stays 1 instead of being queried, so saving is still
		// allowed.
		activityCount = if (isSaveMode && rangeStart != null && rangeEnd != null) {
			jobActivityStore.countActivities(getJobIds(), rangeStart!!, rangeEnd!!, getPreferences().filterTagIds)
		} else {
			1
		}
		itemsView.text = getResources().getQuantityString(R.plurals.activitiesCount, activityCount, activityCount)
		showSoftKeyboard(textView, SoftKeyboardDelay)
	}

	/**
	 * In filter mode, going back applies the selection as the result first. In save mode, going
	 * back leaves without saving.
	 */
	override fun onNavigationClicked() {
		if (!isSaveMode) {
			applyTags()
		}
		super.onNavigationClicked()
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		getMenuInflater().inflate(R.menu.tags, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onPrepareOptionsMenu(menu: Menu): Boolean {
		menu.findItem(R.id.action_save).setVisible(isSaveMode)
		return super.onPrepareOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.getItemId()) {
			// With no matching activities, nothing is saved and the item goes to the superclass.
			R.id.action_save -> if (activityCount > 0) {
				applyTags()
				return navigateUpToParent()
			}
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Text is saved only if it is not blank, and the selection only if it is not empty. Both use
	 * the same column-name keys that restoreFromIntent reads.
	 */
	protected override fun onSaveInstanceState(bundle: Bundle?) {
		super.onSaveInstanceState(bundle)
		if (textView.getText() != null && !textView.getText().isBlank() && bundle != null) {
			bundle.putCharSequence(TagColumns.getNameColumn(), textView.getText())
		}
		if (filterAdapter.selectedIds != null && !filterAdapter.selectedIds!!.isEmpty() && bundle != null) {
			bundle.putLongArray(JobActivityTag.getTagIdColumn(), filterAdapter.getSelectedIds())
		}
	}

	private fun restoreFromIntent(bundle: Bundle?, intent: Intent?) {
		val data = intent?.getData()
		var activityId: Long? = null
		var activity: JobActivity? = null
		if (data != null) {
			// -1 is the code for a URI with no match, which sets neither a job nor an activity
			// from the path.
			val uriMatcher = UriMatcher(-1)
			uriMatcher.addURI(ReminderSchema.getAuthority(), "jobs/*/activities", 1)
			uriMatcher.addURI(ReminderSchema.getAuthority(), "activities/*", 2)
			uriMatcher.addURI(ReminderSchema.getAuthority(), "activities", 3)
			uriMatcher.addURI(ReminderSchema.getAuthority(), "jobs", 4)
			// A job's own path, jobs/<id>. UriMatcher does not backtrack, so this shares the node of
			// jobs/*/activities rather than adding jobs/# beside it.
			uriMatcher.addURI(ReminderSchema.getAuthority(), "jobs/*", 5)
			// Codes 1 and 5 take the second path segment, so jobs/42/activities gives job 42. Code
			// 2 takes the last segment, so activities/17 gives activity 17. Codes 3 and 4 carry no
			// id.
			when (uriMatcher.match(data)) {
				1, 5 -> {
					val jobId = LongParser.parseLong(data.getPathSegments()?.getOrNull(1))
					this@TagsActivity.jobId = jobId
				}
				2 -> {
					activityId = LongParser.parseLong(data.getPathSegments()?.last())
				}
			}
			// The location-id query parameter is used only when the path gave no job.
			if (jobId == null && data.getQueryParameterNames()?.contains(JobActivitySchema.getLocationIdColumn()) ?: false) {
				jobId = LongParser.parseLong(data.getQueryParameter(JobActivitySchema.getLocationIdColumn()))
			}
			// A found activity supplies the range, the preselected tags and its job's color.
			if (activityId != null) {
				activity = jobActivityStore.findWithTags(activityId)
				rangeStart = activity?.startTime
				rangeEnd = activity?.endTime
				filterAdapter.setSelectedIds(activity?.tags?.map { input -> input.id }?.toLongArray())
				jobColor = activity?.job?.color?.let { ColorHelper.parseColor(it) }
			}
			// The job's color replaces any color taken from the activity.
			if (jobId != null) {
				val location = jobStore.getJob(jobId!!)
				jobColor = location?.color?.let({ ColorHelper.parseColor(it) })
			}
			// Explicit start and end parameters override the activity's times. An unparsable start
			// falls back to the start of today, while an unparsable end gives null.
			if (data.getQueryParameterNames()?.contains(JobActivitySchema.getStartTimeColumn()) ?: false) {
				rangeStart = LongParser.parseLongOrDefault(data.getQueryParameter(JobActivitySchema.getStartTimeColumn()), CalendarRanges.CalendarUtil.startOfDay(System.currentTimeMillis()).getTimeInMillis())
			}
			if (data.getQueryParameterNames()?.contains(JobActivitySchema.getEndTimeColumn()) ?: false) {
				rangeEnd = LongParser.parseLong(data.getQueryParameter(JobActivitySchema.getEndTimeColumn()))
			}
		}
		// Saved state wins. Tag ids from the query are used only when there is no bundle and no
		// activity, and unparsable ids are dropped.
		if (bundle != null) {
			if (bundle.containsKey(TagColumns.getNameColumn())) {
				textView.setText(bundle.getCharSequence(TagColumns.getNameColumn()) ?: "")
			}
			if (bundle.containsKey(JobActivityTag.getTagIdColumn())) {
				filterAdapter.setSelectedIds(bundle.getLongArray(JobActivityTag.getTagIdColumn()))
			}
		} else if (data != null && activity == null && data.getQueryParameterNames()?.contains(JobActivityTag.getTagIdColumn()) ?: false) {
			filterAdapter.setSelectedIds(data.getQueryParameters(JobActivityTag.getTagIdColumn())?.map { input -> LongParser.parseLong(input) }?.filterNotNull()?.toLongArray())
		}
	}

	private fun applyTags(): Uri? {
		val tagIds = filterAdapter.getSelectedIds()
		var data = getIntent()?.getData()
		var showDialog = false
		if (isSaveMode) {
			// Needs a start and a non-empty selection. The tags are built from ids alone and added
			// to each activity in the range, whose end defaults to the start plus one day, inside
			// one exclusive database run. Only activities whose tag set actually grew are updated
			// and counted.
			if (rangeStart != null && tagIds != null && !tagIds.isEmpty()) {
				val tags = tagIds.map { Tag(it, null) }
				easyHoursDatabase.runExclusive(Callable {
					jobActivityStore.findActivities(getJobIds(), rangeStart!!, rangeEnd
							?: CalendarRanges.CalendarUtil.addField(rangeStart, Calendar.DATE, 1).timeInMillis, getPreferences().filterTagIds).forEach {
						it.tags = it.tags ?: LinkedHashSet()
						if ((it.tags as MutableSet<Tag>).addAll(tags)) {
							jobActivityStore.update(it)
							showDialog = true
						}
					}
				})
				if (showDialog) {
					playResource(R.raw.crystal_clear)
				}
			}
		} else {
			// Copies every query parameter except the tag ids, then appends one tag id for each
			// selected tag. For example, with start=1, the old tag id 3 and selected tags {5, 8},
			// the result is start=1 with tag ids 5 and 8. An empty selection appends the tag-id
			// key with a null value.
			val builder = getIntent().getData().buildUpon().clearQuery()
			if (data != null && data.getQueryParameterNames() != null) {
				data.getQueryParameterNames().filter { name -> name != JobActivityTag.getTagIdColumn() }.map { Pair(it, getIntent().getData().getQueryParameters(it)) }.forEach { pair ->
					pair.second.forEach { value -> builder.appendQueryParameter(pair.first, value) }
				}
			}
			if (tagIds != null && !tagIds.isEmpty()) {
				for (id in tagIds) {
					builder.appendQueryParameter(JobActivityTag.getTagIdColumn(), id.toString())
				}
			} else {
				builder.appendQueryParameter(JobActivityTag.getTagIdColumn(), null)
			}
			data = builder.build()
			showDialog = true
		}
		// In filter mode the result is always set. In save mode it is set only when some activity
		// changed.
		if (showDialog) {
			trackEventMap("onApplyTags", mapOf(
				Pair("tagCount", filterAdapter.getSelectedIds()?.size ?: 0),
				Pair("activityCount", activityCount)
			))
			setResult(Activity.RESULT_OK, Intent().setData(data))
		}
		return data
	}

	/**
	 * Events from the bus are passed straight to the base class's display helpers.
	 */
	@Subscribe
	fun notificationAvailable(evt: NotificationEvent) {
		showNotification(evt)
	}

	@Subscribe
	fun snackAvailable(evt: Label) {
		showMessage(evt)
	}

	companion object {
		/**
		 * The delay value that onResume passes to showSoftKeyboard.
		 */
		private const val SoftKeyboardDelay = 250L
	}
}
