/*
 * Fetches a Google auth token for an account on a background thread and posts the outcome on the
 * event bus as a ShareResult. The constructor injects the context and bus, so both are set before
 * the task can execute. fetchToken records Play services and user-recoverable failures in error.
 * onPostExecute runs on the main thread after doInBackground and posts either that error or the
 * token, unless the task was cancelled.
 */
package unnamed;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

import javax.inject.Inject;

public final class TokenFetchTask extends AsyncTask<Account, Void, String> {
    @Inject protected Context context;
    @Inject protected BusRegistrar bus;
    private Exception error;

    public TokenFetchTask(Context context) {
        SoundUtilsKt.getEasyHours(context).getComponent().inject(this);
    }

    @Override
    public final String doInBackground(Account... account) {
        return fetchToken(account);
    }

    @Override
    public final void onPostExecute(String token) {
        if (!isCancelled()){
            if (error instanceof UserRecoverableAuthException) {
                // Flag 1 drops the text argument, so the posted result carries only the error.
                bus.post(new ShareResult(null, error, 1));
            } else if (error instanceof GooglePlayServicesAvailabilityException ) {
                bus.post(new ShareResult(null, error, 1));
            }
            else bus.post(new ShareResult(token, null, 2));
        }
    }

    private String fetchToken(Account... accounts) {
        String token = null;
        try {
            // Only the first account is used; executing with no accounts throws an index error in
            // the background.
            token = GoogleAuthUtil.getToken(context, accounts[0], SyncScopes.getScope());
        } catch (GooglePlayServicesAvailabilityException e) {
            error = e;
        } catch (UserRecoverableAuthException e) {
            try {GoogleAuthUtil.clearToken(context, null);} catch (GoogleAuthException | IOException ignored) {}
            error = e;
        } catch (IOException | GoogleAuthException e) {
            // no token is reported in this case
        }
        // token stays null for every caught failure.
        return token;
    }
}
