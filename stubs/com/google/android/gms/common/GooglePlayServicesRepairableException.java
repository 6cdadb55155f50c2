/*
 * Stand-in for Google Play services base (com.google.android.gms.common), which Maven Central does
 * not serve: thrown when Play services need a user-fixable repair (never here).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
