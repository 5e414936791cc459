/*
 * Contract for producing a log message for one artifact, given its type, repository and id.
 */
package com.galroto.desktop;

public interface IArtifactLogMessageProvider {

	public static final String ARTIFACT_TYPE_TEAMFORGE = "teamforge";
	
	public String getArtifactLogMessage(String artifactType, String repositoryIdentifier, String artifactId);
	
}
