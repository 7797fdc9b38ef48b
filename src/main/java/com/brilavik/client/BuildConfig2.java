/*
 * Holds a fixed flavor name, separate from the generated BuildConfig flavor.
 */
package com.brilavik.client;

public class BuildConfig2 {
	
	public static final String FLAVOR = "FBT";
}
