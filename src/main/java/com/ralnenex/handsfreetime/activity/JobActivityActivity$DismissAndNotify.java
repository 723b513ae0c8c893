package com.ralnenex.handsfreetime.activity;

import android.os.Bundle;

import unnamed.ShareTarget;
import unnamed.ata;
import unnamed.avd;
import unnamed.ave;
import unnamed.avq;
import unnamed.p;

final class JobActivityActivity$DismissAndNotify extends avq implements ave {
    final p $dialog;

    @Override
    public final Object a(Object item, Object extras) {
        ShareTarget actionItem = (ShareTarget) item;
        Bundle bundle = (Bundle) extras;
        this.$dialog.dismiss();
        avd<Bundle, ata> action = actionItem.action;
        return action != null ? (ata) action.a(bundle) : null;
    }

    JobActivityActivity$DismissAndNotify(p dialog) {
        super(2);
        this.$dialog = dialog;
    }
}
