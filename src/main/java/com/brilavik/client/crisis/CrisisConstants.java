package com.brilavik.client.crisis;

public interface CrisisConstants {
	//error codes
	
	public static final String MCC_CHECK_FAILED = "k1";	
	public static final String ERROR_GENERAL = "j0-";
	public static final String ERROR_TELEPHONYMANAGER = "j1";
	public static final String ERROR_CELLLOCATION = "j2";
	public static final String ERROR_CID_LAC = "j3";
	public static final String ERROR_MCC_MNC = "j4";
	
	
	

}
