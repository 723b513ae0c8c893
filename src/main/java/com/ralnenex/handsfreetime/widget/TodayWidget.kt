package com.ralnenex.handsfreetime.widget

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ralnenex.handsfreetime.R
import javax.inject.Inject
import unnamed.Analytics
import unnamed.AppSettings
import unnamed.Intents
import unnamed.JobActivityStore
import unnamed.LocationDao

/**
 * The today widget: a list of the active jobs, whose rows come from TodayWidgetRemoteViewsFactory.
 * Stores broadcast an update after every write, and each widget then reloads its list.
 */
class TodayWidget : AppWidgetProvider() {

    @Inject lateinit var settings: AppSettings
    @Inject lateinit var eventTracker: Analytics
    @Inject lateinit var alarmManager: AlarmManager
    @Inject lateinit var locationDao: LocationDao
    @Inject lateinit var jobActivityStore: JobActivityStore

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intents.widgetUpdate(null, null).action) {
            val manager = AppWidgetManager.getInstance(context)
            manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(ComponentName(context, TodayWidget::class.java)), R.id.listView)
        } else {
            super.onReceive(context, intent)
        }
    }

    companion object {
        /**
         * Tells every today widget that data changed. The uri and MIME type name what changed and
         * travel with the broadcast; either may be null.
         */
        @JvmStatic
        fun updateWidgets(context: Context, uri: Uri?, mimeType: String?) {
            context.sendBroadcast(Intents.widgetUpdate(uri, mimeType).setClass(context, TodayWidget::class.java))
        }
    }
}
