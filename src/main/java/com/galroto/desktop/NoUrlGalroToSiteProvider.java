package com.galroto.desktop;

/**
 * A site provider whose sites need no URL; the new site wizard then hides the URL field.
 */
public interface NoUrlGalroToSiteProvider extends IGalroToSiteProvider {
}
