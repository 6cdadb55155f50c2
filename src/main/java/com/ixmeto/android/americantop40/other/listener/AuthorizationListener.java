package com.ixmeto.android.americantop40.other.listener;

/**
 * listener for the authorization for oauth
 *
 */
public interface AuthorizationListener {
    void	didFinishWithOauthVerifier(String oauthVerifier);
    /**
     * error may be null when the callback carried no verifier.
     */
    void	didFailWithError(String error);
    void	didCancelLogin();
}
