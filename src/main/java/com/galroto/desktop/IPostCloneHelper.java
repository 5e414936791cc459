/*
 * A single action to be run after a repository has been cloned.
 */
package com.galroto.desktop;

public interface IPostCloneHelper {
	
	void postClone();

}
