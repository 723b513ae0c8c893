package com.ralnenex.handsfreetime.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * A vertical LinearLayoutManager for a list nested inside another list's row: it never scrolls
 * vertically itself, so the outer list does the scrolling.
 */
class NoScrollLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean = false
}
