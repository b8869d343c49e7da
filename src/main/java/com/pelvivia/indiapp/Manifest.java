/*
 * Keeps the app's permission name as a string constant for code to reference.
 */
package com.pelvivia.indiapp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelvivia.indiapp.permission.C2D_MESSAGE";
    }
}
