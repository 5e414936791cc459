/*
 * Supplies a post-clone helper for a repository, its parent URL and its project.
 */
package com.galroto.desktop;

public interface IPostCloneHelperProvider {

	IPostCloneHelper getPostCloneHelper(IGitRepository gitRepository, String parentUrl,
			String projectId, String projectName);
	
}
