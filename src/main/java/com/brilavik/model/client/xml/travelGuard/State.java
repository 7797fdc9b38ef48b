/*
 * Maps link state names to array positions and back (0 DISABLED, 1 ACTIVE, 2 DELETED, 3
 * SUSPENDED); name lookup ignores case and unknown names give -1.
 */
package com.brilavik.model.client.xml.travelGuard;

class State {

	private static String[] states = {
			"DISABLED",
			"ACTIVE",
			"DELETED",
			"SUSPENDED"
	};
	
	
	public static String getStateByIndex( int index ) {
		return states[index];
	}
	
	public static int getIndexOf( String state ) {
		for( int i=0; i<states.length; i++ ) {
			if( states[i].equalsIgnoreCase(state) ) {
				return i;
			}
		} return -1;
	}
}
