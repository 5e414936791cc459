/*
 * Binds the plug-in's user interface texts to static String fields. When the class loads, NLS
 * reads the messages bundle and stores each key's text in the public static field of the same
 * name, so other classes read a text simply as a field such as Messages.SearchSite_duplicate.
 */
package com.galroto.desktop;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's user interface texts, read from messages.properties.
 */
public class Messages extends NLS {
    /**
     * Bundle base name in dotted form, which NLS resolves to
     * com/galroto/desktop/messages.properties and its locale variants such as
     * messages_de.properties.
     */
    private static final String BUNDLE_NAME = "com.galroto.desktop.messages"; //$NON-NLS-1$

    /**
     * Each field stays null until the static initializer runs, and then holds the text of the key
     * with its exact name. A field with no matching key gets a placeholder message instead, and
     * NLS logs a warning, so renaming a field needs the same rename in the properties file.
     */
    public static String AddSiteDialog_scope;
    public static String AddSiteDialog_siteTag;
    public static String AddSiteDialog_title;
    public static String ConfigureSitesDialog_addSearchSite;
    public static String ConfigureSitesDialog_addSite;
    public static String ConfigureSitesDialog_removeSearchSite;
    public static String ConfigureSitesDialog_removeSite;
    public static String ConfigureSitesDialog_scope;
    public static String ConfigureSitesDialog_siteTag;
    public static String ConfigureSitesDialog_title;
    /**
     * Numbered keys such as CopyDetailsAction_0 are looked up by field name like all others, so
     * the number is part of the key.
     */
    public static String CopyDetailsAction_0;
    public static String CopyDetailsAction_1;
    public static String DiscardGalroToSiteAction_confirm;
    public static String DiscardGalroToSiteAction_confirmMultiple;
    public static String DiscardGalroToSiteAction_galroToSites;
    public static String DiscardGalroToSiteAction_title;
    public static String EgitInfoDialog_1;
    public static String EgitInfoDialog_2;
    public static String EgitInfoDialog_3;
    public static String ExceptionSite_errorDetails;
    public static String ExceptionSite_errorMessage;
    public static String ExceptionSite_unexpectedError;
    public static String GalroToCredentialsStore_0;
    public static String GalroToCredentialsStore_2;
    public static String GalroToNewsView_0;
    public static String GalroToNewsView_12;
    public static String GalroToNewsView_2;
    public static String GalroToNewsView_3;
    public static String GalroToNewsView_6;
    public static String GalroToNewsView_7;
    public static String GalroToNewsView_8;
    public static String GalroToNewsView_9;
    public static String GalroToSearchView_configureSites;
    public static String GalroToSearchView_downloads;
    public static String GalroToSearchView_forums;
    public static String GalroToSearchView_go;
    public static String GalroToSearchView_goTo;
    public static String GalroToSearchView_goTo2;
    public static String GalroToSearchView_newsletters;
    public static String GalroToSearchView_search;
    public static String GalroToSearchView_searchError;
    public static String GalroToSearchView_searchFor;
    public static String GalroToSearchView_searchOpenGalroTo;
    public static String GalroToSearchView_searchSite;
    public static String GalroToSearchView_training;
    public static String GalroToSiteView_0;
    public static String GalroToSiteView_1;
    public static String GalroToSiteView_2;
    public static String GalroToSiteView_add;
    public static String GalroToSiteView_add2;
    public static String GalroToSiteView_discard;
    public static String GalroToSiteView_galroToSite;
    public static String GalroToSiteView_newSite;
    public static String GalroToSiteView_showUrl;
    public static String GalroToSiteView_sortBy;
    public static String GalroToSiteView_type;
    public static String GalroToSite_description;
    public static String GalrotoSiteProviderManager_cannotBeInstantiated;
    public static String General_collapseAll;
    public static String General_description;
    public static String General_refresh;
    public static String General_refreshView;
    public static String NewGalroToSiteWizardFirstPage_addNew;
    public static String NewGalroToSiteWizardFirstPage_addPreconfigured;
    public static String NewGalroToSiteWizardFirstPage_select;
    public static String NewGalroToSiteWizardMainPage_0;
    public static String NewGalroToSiteWizardMainPage_1;
    public static String NewGalroToSiteWizardMainPage_description;
    public static String NewGalroToSiteWizardMainPage_text;
    public static String NewGalroToSiteWizardMainPage_type;
    public static String NewGalroToSiteWizard_addAsite;
    public static String NewGalroToSiteWizard_addSite;
    /**
     * Texts used with NLS.bind carry {0}-style placeholders that the caller fills; SearchSite
     * passes the duplicate tag as the only argument.
     */
    public static String SearchSite_duplicate;
    public static String SearchSite_duplicateTitle;
    public static String SiteViewLabelProvider_pending;

    static {
        // Runs once, when the class loads and before any field is read; the fields must stay
        // public, static and non-final for NLS to assign them.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private constructor: the class is only a holder of static fields and is never instantiated.
     */
    private Messages() {
    }
}
