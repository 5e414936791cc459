/*
 * Supplies the artifact id and repository URL for a change-set merge.
 */
package com.galroto.desktop;

public interface IDesktopChangeSetMergeInput {
	
	String getArtifactId();
	
	String getRepositoryUrl();

}
