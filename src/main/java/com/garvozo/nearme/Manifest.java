/*
 * Holds a single permission-name string constant inside a nested permission class.
 */
package com.garvozo.nearme;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.example.nearme.permission.MAPS_RECEIVE";
    }
}
