package com.ralnenex.handsfreetime.widget

import android.content.Intent
import android.widget.RemoteViewsService
import unnamed.TodayWidgetRemoteViewsFactory

/** Serves the today widget's list rows. */
class TodayWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = TodayWidgetRemoteViewsFactory(applicationContext, intent)
}
