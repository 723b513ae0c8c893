/*
 * Two-argument Kotlin lambda that takes a ShareTarget and a Bundle. It closes the bottom sheet,
 * then runs the target's action with that bundle.
 */
package com.ralnenex.handsfreetime.activity;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import unnamed.ShareTarget;

final class JobActivityActivity$DismissAndNotify extends Lambda implements Function2 {
    final BottomSheetDialog $dialog;

    @Override
    public final Object invoke(Object item, Object extras) {
        ShareTarget actionItem = (ShareTarget) item;
        Bundle bundle = (Bundle) extras;
        this.$dialog.dismiss();
        Function1<Bundle, Unit> action = actionItem.action;
        // The sheet is dismissed either way; a target without an action yields null and nothing
        // else happens.
        return action != null ? (Unit) action.invoke(bundle) : null;
    }

    JobActivityActivity$DismissAndNotify(BottomSheetDialog dialog) {
        super(2);
        this.$dialog = dialog;
    }
}
