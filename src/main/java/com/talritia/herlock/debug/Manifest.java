/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.talritia.herlock.debug;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.talritia.herlock.debug.permission.C2D_MESSAGE"; 
    } 
}
