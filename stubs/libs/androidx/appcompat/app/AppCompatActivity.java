/*
 * Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat), which no registry
 * reachable here serves. Cordova 10.1.1 (org.apache.cordova:framework) refers to it without
 * declaring it: CordovaInterface.getActivity() returns it, and Cordova calls Activity methods on
 * that result (runOnUiThread, startActivity, ...). The app is built on the support library, whose
 * AppCompatActivity AndroidX's is the renamed successor of; this class is that same activity under
 * the AndroidX name, so that a support-library activity (CordovaCheckInWebView) can host a Cordova
 * web view.
 */
package androidx.appcompat.app;

/**
 * The support library's AppCompatActivity under the AndroidX name.
 */
public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {
}
