package com.ralnenex.handsfreetime.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.job.JobActionService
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

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // The options travel to the rows' factory, which sizes its columns from them; the data
            // uri keeps each widget's adapter intent distinct.
            val adapter = Intent(context, TodayWidgetService::class.java)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, appWidgetManager.getAppWidgetOptions(appWidgetId))
            adapter.data = Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME))
            val views = RemoteViews(context.packageName, R.layout.today_widget)
            views.setRemoteAdapter(R.id.listView, adapter)
            // Row clicks fill in action, data and extras of their JobActionService intent.
            views.setPendingIntentTemplate(R.id.listView, PendingIntent.getService(context, 0,
                    Intent(context, JobActionService::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))
            appWidgetManager.updateAppWidget(appWidgetId, views)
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
