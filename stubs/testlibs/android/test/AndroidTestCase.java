/*
 * Stand-in for android.test.AndroidTestCase of the Android platform's JUnit 3 test library
 * (android.test.base), for the test class path only. Robolectric's android-all does not hold that
 * library, and the android-test jar the build compiles against holds only stubs that throw
 * "Stub!". Written from its one subclass, client/test/CrisisTest: a TestCase that uses the
 * context the test runner sets.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

/**
 * A JUnit 3 test case with access to a Context.
 */
public class AndroidTestCase extends TestCase {

	protected Context mContext;

	/**
	 * Sets the context the test runs with (done by the test runner).
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Returns the context the test runs with.
	 */
	public Context getContext() {
		return mContext;
	}
}
