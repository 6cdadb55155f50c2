/*
 * Groups as public static fields the per-service keys, ids, secrets and tokens for third-party
 * services, two update-prompt settings and a map of data source values by key. Most values are
 * char arrays. A few project ids, app keys and the update token are plain Strings.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import java.util.HashMap;

/**
 * Holds private keys and ids for third-party services. All values here are empty defaults.
 */
public final class ESPrivateData
{
	/**
	 * final fixes only the array reference. Every reader shares the same elements, and a write
	 * through any reference is seen by all of them.
	 */
	public static final char[] ESTwitterConsumerKey = {};
	public static final char[] ESTwitterConsumerSecret = {};
	public static final char[] ESBitlyLogin = {};
	public static final char[] ESBitlyApiKey = {};
	public static final char[] ESTwitpicApiKey = {};
	public static final char[] ESAndroidMarketPublicKey = {};
	public static final char[] ESShazamAppId = {};
	public static final char[] ESShazamEncryptionKey = {};
	public static final char[] ESShazamEncryptionToken = {};
	public static final char[] ESFacebookAppId = {};
	public static final char[] ESComscoreAppId = {};
	public static final char[] ESComscoreAppSecret = {};
	public static final char[] ESMDialogApplicationKey = {};
	public static final char[] ESMDialogSubDomainName = {};
	public static final char[] ESFoursquareClientId = {};

	/**
	 * disableUpdatePrompt and appUpdateToken are constant expressions, so Java copies their values
	 * into the classes that read them. Changing them here takes effect only once those readers are
	 * rebuilt.
	 */
	public static final boolean disableUpdatePrompt = false;
	public static final String appUpdateToken = "";

	public static final char[] ESMetaioAdhocSignatureForAndroid = {};
	public static final char[] ESMetaioCommercialSignatureForAndroid = {};
	public static final char[] ESMetaioAdhocSignatureForIos = {};
	public static final char[] ESMetaioCommercialSignatureForIos = {};
	public static final char[] ESAndroidLicenseSalt = {};

	public static final char[] ESPostcardOnTheRunApiKey = {};
	public static final char[] ESLinkedinConsumerKey = {};
	public static final char[] ESLinkedinConsumerSecret = {};
	public static final char[] ESGigyaApiKey = {};
	public static final char[] ESGoogleSimpleApiKey = {};
    public static final char[] ESGoogleSimpleApiKeyForAdHocBuilds = {};

    /**
     * The Urban Airship values come in commercial and ad hoc pairs. The GCM project ids and app
     * keys are Strings, and the app secrets are char arrays.
     */
    public static final String urbanAirshipCommercialGcmProjectId = "";
    public static final String urbanAirshipAdhocGcmProjectId = "";
    public static final char[] ESUrbanAirshipAdhocBuildAppSecret = {};
    public static final char[] ESUrbanAirshipCommercialBuildAppSecret = {};
    public static final String urbanAirshipCommercialBuildAppKey = "";
    public static final String urbanAirshipAdhocBuildAppKey = "";
    public static final char[] ESMDialogApiKey = {};

	/**
	 * Data source values by key.
	 */
	public static final HashMap<String, char[]> ESDataSourceValues = new HashMap<String, char[]>();
}
