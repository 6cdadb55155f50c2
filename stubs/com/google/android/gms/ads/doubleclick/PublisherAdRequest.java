/*
 * Stand-in for Google Play services ads (com.google.android.gms.ads.doubleclick), which Maven
 * Central does not serve: an (empty) ad request and its builder.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static final class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
