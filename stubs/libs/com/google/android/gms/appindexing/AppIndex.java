/*
 * Stand-in for com.google.android.gms.appindexing.AppIndex of Google Play services' app-indexing
 * library, which no package registry serves alongside play-services-base 17. Written from the
 * app's one use (start/LoginActivity: new GoogleApiClient.Builder(this).addApi(AppIndex.API)
 * .build()): API is a play-services-base 17 Api whose client builder gives GoogleApiClient a
 * client for the app-indexing API. No Play services app-indexing service exists here, so the
 * client is local: it needs no service binding, no account and no sign-in, and connecting it
 * succeeds at once.
 */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Entry point of the app-indexing API for GoogleApiClient.
 */
public final class AppIndex {

	private static final Api.ClientKey<AppIndexClient> CLIENT_KEY = new Api.ClientKey<AppIndexClient>();

	private static final Api.AbstractClientBuilder<AppIndexClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
			new Api.AbstractClientBuilder<AppIndexClient, Api.ApiOptions.NoOptions>() {
				@Override
				public AppIndexClient buildClient(Context context, Looper looper,
						ClientSettings settings, Api.ApiOptions.NoOptions options,
						GoogleApiClient.ConnectionCallbacks connectionCallbacks,
						GoogleApiClient.OnConnectionFailedListener failedListener) {
					return new AppIndexClient(context, looper, connectionCallbacks);
				}
			};

	/**
	 * The app-indexing API, to add to a GoogleApiClient.Builder.
	 */
	public static final Api<Api.ApiOptions.NoOptions> API =
			new Api<Api.ApiOptions.NoOptions>("AppIndex.API", CLIENT_BUILDER, CLIENT_KEY);

	private AppIndex() {
	}

	/**
	 * The API's client inside a GoogleApiClient: local, so it is connected as soon as it is asked
	 * to connect.
	 */
	private static final class AppIndexClient implements Api.Client {

		private final Context context;
		/** GoogleApiClient's handler thread, where connection results must be reported. */
		private final Handler handler;
		private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
		private volatile boolean connected;

		AppIndexClient(Context context, Looper looper,
				GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
			this.context = context;
			this.handler = new Handler(looper);
			this.connectionCallbacks = connectionCallbacks;
		}

		@Override
		public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					connected = true;
					callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
					connectionCallbacks.onConnected(null);
				}
			});
		}

		@Override
		public void disconnect() {
			connected = false;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public boolean isConnecting() {
			return false;
		}

		@Override
		public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
			// nothing to fetch: the API has no remote service
		}

		@Override
		public boolean requiresSignIn() {
			return false;
		}

		@Override
		public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
			callbacks.onSignOutComplete();
		}

		@Override
		public boolean requiresAccount() {
			return false;
		}

		@Override
		public boolean requiresGooglePlayServices() {
			return false;
		}

		@Override
		public boolean providesSignIn() {
			return false;
		}

		@Override
		public Intent getSignInIntent() {
			throw new UnsupportedOperationException("AppIndex provides no sign-in");
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
			writer.append(prefix).append("AppIndex connected=").println(connected);
		}

		@Override
		public IBinder getServiceBrokerBinder() {
			// no service broker: the API has no remote service
			return null;
		}

		@Override
		public Feature[] getRequiredFeatures() {
			return new Feature[0];
		}

		@Override
		public String getEndpointPackageName() {
			return context.getPackageName();
		}

		@Override
		public int getMinApkVersion() {
			return 0;
		}

		@Override
		public Feature[] getAvailableFeatures() {
			return new Feature[0];
		}
	}
}
