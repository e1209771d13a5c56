/*
 * Holds the app's own permission name as a string constant for lookups in code.
 */
package com.lanlavo.momo;

public final class Manifest {
	
	public static final class permission {
         public static final String JPUSH_MESSAGE = "com.lanlavo.momo.permission.JPUSH_MESSAGE";
     }
}
