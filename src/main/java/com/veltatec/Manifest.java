/*
 * Exposes one permission name string constant declared for this package.
 */
package com.veltatec;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.veltatec.permission.C2D_MESSAGE";
    }
}
