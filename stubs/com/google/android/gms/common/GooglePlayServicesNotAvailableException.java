/*
 * Stand-in for Google Play services base (com.google.android.gms.common), which Maven Central does
 * not serve: thrown when Play services are missing.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	public GooglePlayServicesNotAvailableException() {
		super("Google Play services not available");
	}
}
