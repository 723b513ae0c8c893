/*
 * A retained fragment that gets a LocationManager injected on attach and keeps the hosting
 * activity as its Host listener until detach. Because setRetainInstance(true) keeps the fragment
 * across activity re-creation, listener is reset on each attach and cleared on detach.
 */
package com.ralnenex.handsfreetime.maps;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.HashMap;

import javax.inject.Inject;

import unnamed.SoundUtilsKt;

public final class CurrentLocationTaskFragment extends Fragment {

    public interface Host {}

    @Inject public LocationManager locationManager;

    // fields
    private Host listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SoundUtilsKt.getEasyHours(context).getComponent().inject(this);
        // Throws ClassCastException if the activity does not implement Host.
        listener = (Host) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private HashMap viewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // viewCache is assigned nowhere here, so the null check keeps this from throwing.
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
