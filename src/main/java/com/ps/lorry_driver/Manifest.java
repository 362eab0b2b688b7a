/*
 * Declares the app's own C2D_MESSAGE permission name as a constant.
 */
package com.ps.lorry_driver;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ps.lorry_driver.permission.C2D_MESSAGE";
    }
}
