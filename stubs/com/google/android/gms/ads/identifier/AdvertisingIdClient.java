/*
 * Stand-in for Google Play services ads identifier (com.google.android.gms.ads.identifier), which
 * Maven Central does not serve: Play services are not available here, so no advertising id is given.
 */
package com.google.android.gms.ads.identifier;

import java.io.IOException;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class AdvertisingIdClient {

	public static final class Info {
		private final String mId;

		public Info(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
		throw new GooglePlayServicesNotAvailableException();
	}
}
