/*
 * Holds the app's own permission names as string constants, nested in a permission class.
 */
package com.pelrovel.app.delicacy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelrovel.app.delicacy.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.pelrovel.app.delicacy.MAPS_RECEIVE";
    }
}
