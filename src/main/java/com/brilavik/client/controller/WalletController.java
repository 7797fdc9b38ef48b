package com.brilavik.client.controller;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.R;
import com.brilavik.client.db.WalletDBController;
import com.brilavik.client.db.WalletDBControllerVolatile;
import com.brilavik.client.db.WalletPersistence;
import com.brilavik.model.client.xml.wallet.WalletEntry;
import com.brilavik.model.client.xml.wallet.WalletSkeleton;
import com.brilavik.model.client.xml.wallet.WalletSkeleton.WalletEntrySkeleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Handles all wallet operations. The available entry skeletons are read from
 * the walletpreferences resource; the entries are kept either in the db or in
 * memory.
 * 
 */
public class WalletController {
	
	public static String SIXT_EXPRESS = "SixtExpress";
	public static String HRS_ACCOUNT = "myHRS";
	public static final String MY_TAXI = "MyTaxi";

	private WalletSkeleton content = null;
	private WalletPersistence walletPersistence;
	
	private static WalletController walletController = null;
	private static long creationTime = -1;
	private static boolean valid;

	/**
	 * Don't instantiate this class directly! Use {@link #getInstance(Context)} instead.
	 */
	WalletController(Context cxt) {		
		// Any failure here is only logged. content and walletPersistence then stay null.
		InputStream is = null;
		try {	
			is = cxt.getResources().openRawResource(R.raw.walletpreferences);
			ClassLoader cl = cxt.getClassLoader();
			// The Persister resolves classes through the thread's context class loader, so the
			// app's loader is set first.
			Thread.currentThread().setContextClassLoader(cl);
	        Serializer serializer = new Persister();
	        // Non-strict read: elements in the resource that WalletSkeleton does not map are
	        // ignored rather than failing the read.
	        content = serializer.read(WalletSkeleton.class, is, false);
	        
	        // Chosen once per instance. A changed resource value takes effect only when the
	        // instance is recreated.
	        if (isWalletPersistent(cxt)) {
	        	walletPersistence = new WalletDBController();
	        } else {
	        	walletPersistence = new WalletDBControllerVolatile();
	        }
	        
	    } catch(Exception e) {
	    	Log.e(getClass().getName(), e.getMessage(), e);
	    } finally {
	    	if (is != null) {
	    		try {
	    			is.close();
	    		} catch (IOException e) {
	    			Log.e(getClass().getName(), e.getMessage(), e);
	    		}
	    	}
	    }
	}
	
	/**
	 * Returns the cached instance, recreating it once it is older than a minute
	 */
	public static WalletController getInstance(Context cxt) {
		// creationTime starts at -1, so the first call always creates an instance. Afterwards an
		// instance is reused for under 60000 ms, then rebuilt, which re-reads the resource and the
		// persistence setting.
		if (walletController == null || !isValid()) {
			walletController = new WalletController(cxt);
			creationTime = System.currentTimeMillis();
		}
		return walletController;
	}
		
	public static boolean isValid() {
		long now = System.currentTimeMillis();
		return (now - creationTime < 60000);
	}
	
	/**
	 * 
	 * @return true in case the wallet entries should be persisted in the db
	 * (otherwise they are kept in memory). The return value can be set in
	 * the persistent_wallet string resource.
	 */
	public boolean isWalletPersistent(Context cxt) {
		// Any value other than "true", ignoring case, keeps entries in memory.
		return ("true".equalsIgnoreCase(cxt.getString(R.string.persistent_wallet)));
	}
	
	/**
	 * Delivers all skeletons, i.e. the content of the walletpreferences.xml file
	 */
	public List<WalletEntrySkeleton> getContent() {
		return content.getWalletEntries();
	}
	
	/**
	 * Delivers only those skeletons that are not yet present in the db.
	 * In case the skeleton is unique and already has an entry, it will not be returned.
	 */
	public List<WalletEntrySkeleton> getAvailableSkeletons(Context cxt) {
		List<WalletEntrySkeleton> rc = new ArrayList<WalletEntrySkeleton>();
		List<WalletEntry> weList = walletPersistence.getAllEntries(cxt);
		
		// Names compare ignoring case. A skeleton that is not unique is always offered, even when
		// entries with its name exist.
		for (WalletEntrySkeleton we : getContent()) {
			boolean addMe = true;
			if (weList != null) {
				for (WalletEntry wee : weList) {
					if (wee.getName().equalsIgnoreCase(we.getName())) {
						if (we.isUnique()) {
							addMe = false;
							break;
						}
					}
				}
			}
			if (addMe) {
				rc.add(we);
			}		
		}
		return rc;
	}
	
	public void clearAllEntries(Context cxt) {
		walletPersistence.clearAllEntries(cxt);
	}
	
	public List<WalletEntry> getWalletEntries(Context cxt) {
		return walletPersistence.getAllEntries(cxt);
	}
	
	public WalletEntry getWalletEntry(Context cxt, int wid) {
		return walletPersistence.getEntry(cxt, wid);
	}
	
	public WalletEntrySkeleton getSkeleton(String name, Context applicationContext) {
		
		WalletEntrySkeleton rc = null;

		for (WalletEntrySkeleton wes : getContent()) {
			if (wes.getName().equalsIgnoreCase(name)) {
				rc = wes;
				break;
			}			
		}
		
		return rc;
	}
	
	public WalletEntry getWalletEntry(Context cxt, String key) {
		
		WalletEntry rc = null;

		List<WalletEntry> we = getWalletEntries(cxt);
		for (WalletEntry wee : we) {
			// Returns the first entry whose name matches ignoring case, or null.
			if (wee.getName().equalsIgnoreCase(key)) {
				rc = wee;
				break;
			}
		}
		
		return rc;
	}

	
	/**
	 * Note: The wallet entry is either inserted as a new record or in case 
	 * the entry already exists it is updated.
	 */
	public void insert(Context applicationContext, WalletEntry we) {
		walletPersistence.insertOrUpdate(applicationContext, we);
	}
	
	public void delete(Context applicationContext, WalletEntry we) {
		walletPersistence.delete(applicationContext, we);
	}

}
