package com.galroto.desktop;

/**
 * Factory contract for four kinds of site nodes, one of them created under a given parent site.
 */
public interface ICeeSiteFactory {

	public IGalroToSite createCeeSite(String string, String serverUrl, String userName);

	public IGalroToSite createProjectTrackerSite();
	
	public IGalroToSite createPtProject(String ptTrackerToUse,    
			IGalroToSite parent);

	public IGalroToSite createQueriesSite();
}
