/*
 * Describes a Git repository by its clone URLs, name and email.
 */
package com.galroto.desktop;

public interface IGitRepository {

	String getHttpCloneUrl();
	
	String getSshCloneUrl();
	
	String getName();
	
	String getEmail();
	
}
