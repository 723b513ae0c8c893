package com.ralnenex.handsfreetime.share;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableNotifiedException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import unnamed.AppCache;
import unnamed.ConnectivityChecker;
import unnamed.ShareKeys;
import unnamed.SoundUtilsKt;
import unnamed.SyncScopes;

/**
 * Background job that processes a queued email request.
 */
public final class EmailService extends SimpleJobService {
    @Inject
    public ConnectivityChecker connectivity;

    @Inject
    public AppCache storage;

    public static final Companion companion = new Companion((byte) 0);

    public static final String getTaskTag() {
        return taskTag;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        SoundUtilsKt.getEasyHours(this).getComponent().inject(this);
    }

    @Override
    public final int onRunJob(JobParameters tracker) {
        // A null tracker or missing extras returns 0, which ends the job for good, unlike 1, which
        // asks for a retry.
        Bundle bundle = tracker != null ? tracker.getExtras() : null;
        // no args, throw it away and move on
        if (bundle == null) return 0;

        String token = bundle.getString(ShareKeys.KEYS.getTokenKey());
        String account = bundle.getString(ShareKeys.KEYS.getFromKey());
        String cc = bundle.getString(ShareKeys.KEYS.getCcKey());
        String to = bundle.getString(ShareKeys.KEYS.getToKey());
        String bcc = bundle.getString(ShareKeys.KEYS.getBccKey());

        // require at least one recipient
        if (TextUtils.isEmpty(cc) && TextUtils.isEmpty(to) && TextUtils.isEmpty(bcc)) {
            return 0;
        }

        if (!connectivity.isConnected()) {
            // retry later
            return 1;
        }

        // we don't have a token, but we do know what account is associated with this request.
        if (TextUtils.isEmpty(token) && !TextUtils.isEmpty(account)) {
            // Only reached when a token is missing but an account name exists; a token already in
            // the extras is never refetched here.
            try {
                token = GoogleAuthUtil.getTokenWithNotification(this, new Account(account, "com.google"), SyncScopes.getScope(), null, null, null);
            } catch (UserRecoverableNotifiedException e) {
                // the user has been notified to grant access, retry later
                return 1;
            } catch (IOException e) {
                // An IOException while still online falls through with no token and ends the job
                // at the check below without a retry.
                if (!connectivity.isConnected()) {
                    return 1;
                }
            } catch (GoogleAuthException e) {
                // ignored
            }

            // store the token in the job's extras
            if (!TextUtils.isEmpty(token)) {
                bundle.putString(ShareKeys.KEYS.getTokenKey(), token);
            }
        }

        // The account name is required even when a token was supplied.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(account)) {
            // we can't go any further without a token or account name.
            return 0;
        }

        new SyncScopes();
        if (!SyncScopes.isValid(bundle)) {
            // clearToken is only tried while online.
            if (connectivity.isConnected()) {
                try {
                    GoogleAuthUtil.clearToken(this, token);
                } catch (GoogleAuthException | IOException io) {
                    // ignored
                }
            }

            // don't store the token, let the normal process run again.
            bundle.remove(ShareKeys.KEYS.getTokenKey());
            return 1;
        }

        // EmailWorker sends the message through the Gmail API, then deletes the body and attachment
        // files itself.
        Map<String, Object> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            data.put(key, bundle.get(key));
        }
        EmailWorker.Companion.enqueue(this, data);

        return 0;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(byte marker) {
            this();
        }
    }

    private static String taskTag;

    static {
        taskTag = "emailtask";
    }
}
