// Stand-in for Firebase JobDispatcher's JobParameters: what a running job sees of itself (its
// tag and extras); not the library.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getTag();

    Bundle getExtras();
}
