// Stand-in for the Google Maps SDK's CameraUpdate: a move that turns the current camera (and the
// map view's size) into a new CameraPosition; made by CameraUpdateFactory; not the real SDK.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.BiFunction;

public final class CameraUpdate {
    final BiFunction<CameraPosition, View, CameraPosition> move;

    CameraUpdate(BiFunction<CameraPosition, View, CameraPosition> move) {
        this.move = move;
    }
}
