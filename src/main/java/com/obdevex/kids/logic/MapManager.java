/*
 * Keeps the pager's map views in a list and forwards each lifecycle call of the host to all of
 * them. A map added later is created with the saved state and is resumed at once if the host is
 * currently resumed. A map added before onCreate is created with a null state.
 */
package com.obdevex.kids.logic;

import android.os.Bundle;

import com.amap.api.maps.TextureMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the host's lifecycle on to every map of the watch pager.
 */
public class MapManager {
    private final List<TextureMapView> maps = new ArrayList<>();
    private Bundle savedInstanceState;
    /**
     * Starts true, so a map added before any onPause is resumed right away in add.
     */
    private boolean resumed = true;

    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    public void add(TextureMapView map) {
        maps.add(map);
        map.onCreate(savedInstanceState);
        if (resumed) map.onResume();
    }

    public void remove(TextureMapView map) {
        // Only a map that is still in the list is destroyed, so a second remove, or a remove after
        // onDestroy, does nothing.
        if (maps.remove(map)) map.onDestroy();
    }

    public void onResume() {
        resumed = true;
        for (TextureMapView map : maps) map.onResume();
    }

    public void onPause() {
        resumed = false;
        for (TextureMapView map : maps) map.onPause();
    }

    public void onDestroy() {
        for (TextureMapView map : maps) map.onDestroy();
        // Clearing the list stops later lifecycle calls from reaching maps that are already
        // destroyed.
        maps.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        for (TextureMapView map : maps) map.onSaveInstanceState(outState);
    }

    public void onLowMemory() {
        for (TextureMapView map : maps) map.onLowMemory();
    }
}
