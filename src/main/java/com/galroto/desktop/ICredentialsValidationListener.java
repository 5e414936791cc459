/*
 * Callback told, for a site, whether its credentials passed validation.
 */
package com.galroto.desktop;

public interface ICredentialsValidationListener {

	void credentialsValidated(IGalroToSite site, boolean credentialsValid);

}
