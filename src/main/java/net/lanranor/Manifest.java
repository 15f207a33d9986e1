/*
 * Holds the application's C2D_MESSAGE permission name as a string constant.
 */
package net.lanranor;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="net.lanranor.smwsp.permission.C2D_MESSAGE";
    }
}
