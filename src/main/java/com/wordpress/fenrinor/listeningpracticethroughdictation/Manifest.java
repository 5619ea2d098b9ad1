/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.wordpress.fenrinor.listeningpracticethroughdictation.permission.C2D_MESSAGE";
    }
}
