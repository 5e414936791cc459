package com.galroto.desktop;

import com.galroto.desktop.dialogs.EgitInfoDialog;
import com.galroto.desktop.extensions.GalrotoSiteProviderManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.Preferences;
import org.osgi.util.tracker.ServiceTracker;

/** GalroTo Desktop client plugin. */
public class Activator extends AbstractUIPlugin {
    private ServiceTracker proxyServiceTracker;

    /** GalroTo plugin id. */
    public static final String PLUGIN_ID = "com.galroto.desktop"; //$NON-NLS-1$
    
    /** The view id for the main GalroTo browsing viewer. */
    public static final String SITE_VIEW_ID = "com.galroto.desktop.views.SiteView"; //$NON-NLS-1$

    // the shared plugin instance
    private static Activator plugin;
    
    private static IGalroToSiteProvider[] siteProviders;
    /**
     * The subset of siteProviders without hidden ids. It is set only in start.
     */
    private static IGalroToSiteProvider[] visibleSiteProviders;
    private static ICeeSiteFactory ceeSiteFactory;

    /** The extension point for Cee site factories. */
    public static final String CEE_SITE_FACTORIES = "com.galroto.desktop.ceeSiteFactories"; //$NON-NLS-1$
    
    private static ITreeListener[] treeListeners;
    private static IPostCloneHelperProvider[] postCloneHelperProviders;
    
    private static List<ICredentialsValidationListener> credentialsValidationListeners = new ArrayList<ICredentialsValidationListener>();

    /** List of site provider IDs to hide from the user. */
    private static List<String> hiddenSiteProviders = new ArrayList<String>();
    
    static {
        // These ids are left out by getVisibleSiteProviders and by isVisible.
        hiddenSiteProviders.add("com.galroto.subversion.SubversionSiteProvider"); //$NON-NLS-1$
        hiddenSiteProviders.add("com.galroto.cubit.CubitSiteProvider"); //$NON-NLS-1$
        hiddenSiteProviders.add("com.galroto.cee.CeeSiteProvider"); //$NON-NLS-1$
    }
    
    private Hashtable imageDescriptors;
    private Font strikeThroughFont;
    private Font dirtyFont;
    private Font boldFont;
    private Font italicFont;
    
    /**
     * Whether a strike-through font can be used; set to false when one could not be created.
     */
    public boolean hasStrikethrough = true;
    
    /** The extension point holding Eclipse commands. */
    private static final String COMMANDS_EXTENSION_POINT = "org.eclipse.ui.commands"; //$NON-NLS-1$
    
    /** The name tag for Eclipse handlers. */
    private static final String DEFAULT_HANDLER = "defaultHandler"; //$NON-NLS-1$
    
    /** The end-tag for Eclipse clone commands. */
    private static final String CLONE_COMMAND = ".CloneCommand"; //$NON-NLS-1$
    
    /** The text to identify a handler as being Egit related. */
    private static final String EGIT = "egit";//$NON-NLS-1$
    
    private static AbstractHandler cloneCommand;
    private static Constructor cloneCommandConstructor;
    /**
     * Carries an exception from the UI thread back to the caller of cloneGitRepository.
     */
    private static ExecutionException executionException;
    /**
     * True after the first handler scan, whether or not a handler was found.
     */
    private static boolean commandsChecked;

    /**
     * The utility used to fetch the RSS feed.
     */
    public static FeedUtility feedUtility;

    /**
     * The RSS feed URL.
     */
    public static final String GALROTO_BLOGS_FEED_URL = "http://feeds.example/feed/json"; //$NON-NLS-1$
    

    /**
     * The maximum number of feed entries to keep.
     */
    public static final int FEED_ENTRIES_TO_GET = 10;

    /**
     * The constructor.
     */
    public Activator() {
        // The shared instance is set on construction and cleared in stop.
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Site providers are loaded first because the visible list is filtered from them.
        siteProviders = getSiteProviders();
        List<IGalroToSiteProvider> visibleSiteProviderList = new ArrayList<IGalroToSiteProvider>();
        // Visible providers are those whose id is not in hiddenSiteProviders. This filter runs
        // only here, so getVisibleSiteProviders returns null before start.
        for (IGalroToSiteProvider siteProvider : siteProviders) {
            if (!hiddenSiteProviders.contains(siteProvider.getId())) {
                visibleSiteProviderList.add(siteProvider);
            }
        }
        visibleSiteProviders = new IGalroToSiteProvider[visibleSiteProviderList.size()];
        visibleSiteProviderList.toArray(visibleSiteProviders);
        ceeSiteFactory = getCeeSiteFactory();
        treeListeners = getTreeListeners();
        postCloneHelperProviders = getPostCloneHelperProviders();
        
        // The fonts are created eagerly here, and stop disposes each one that exists.
        strikeThroughFont = getStrikethroughFont();
        dirtyFont = getDirtyFont();
        boldFont = getBoldFont();
        
        // Tracks IProxyService so that getProxyService finds the service whenever it is
        // registered. The tracker is closed in stop.
        proxyServiceTracker = new ServiceTracker(getBundle().getBundleContext(), 
                   IProxyService.class.getName(), null);
        proxyServiceTracker.open();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared first so that getDefault returns null during shutdown and getPlatformProxy stops
        // returning proxies.
        plugin = null;
        proxyServiceTracker.close();
        if (strikeThroughFont != null) {
            strikeThroughFont.dispose();
        }
        if (dirtyFont != null) {
            dirtyFont.dispose();
        }
        if (boldFont != null) {
            boldFont.dispose();
        }
        if (italicFont != null && !italicFont.isDisposed()) {
            italicFont.dispose();
        }
        super.stop(context);
    }

    /**
     * Returns null before start, and also when no IProxyService is registered.
     */
    public IProxyService getProxyService() {
        IProxyService proxyService = null;
        if (proxyServiceTracker != null) {
            proxyService = (IProxyService) proxyServiceTracker.getService();
        }
        return proxyService;
    }
    
    /**
     * Returns null when the plugin is not started, no proxy service is tracked, proxies are
     * disabled, or no proxy host is set for the URL's domain.
     */
    public static Proxy getPlatformProxy(String url) {
        if (Activator.getDefault() == null) return null;
        IProxyService service = Activator.getDefault().getProxyService();
        if (service == null || !service.isProxiesEnabled()) {
            return null;
        } else {
            String host = Proxy.getDomain(url);
            IProxyData data = null;
            if (url.toLowerCase().startsWith("https://")) {
                data = service.getProxyDataForHost(host, IProxyData.HTTPS_PROXY_TYPE);
            } else {
                data = service.getProxyDataForHost(host, IProxyData.HTTP_PROXY_TYPE);
            }
            if (data != null && data.getHost() != null) {
                return new Proxy(data.getHost(), data.getPort(), data.isRequiresAuthentication(),
                        data.getUserId(), data.getPassword());
            } else {
                return null;
            }
        }
    }
    
    /**
     * Returns the location of the downloaded image files.
     */
    public static String getImageFileLocation() {
        // Resolves to the workspace root followed by
        // .metadata/.plugins/com.galroto.desktop/ImageFiles.
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().toString()
            + File.separator + ".metadata" + File.separator + ".plugins" + File.separator //$NON-NLS-1$ //$NON-NLS-2$
            + PLUGIN_ID + File.separator + "ImageFiles"; //$NON-NLS-1$ 
    }
    
    /**
     * Returns a valid file name to save favIcon.
     */
    public static String getImageFileName() {
        File imageFileDirectory = new File(getImageFileLocation());
        
        // Creates the directory on first use so that callers can write into it.
        if (!imageFileDirectory.exists()) {
            imageFileDirectory.mkdirs();
        }
        
        String fileName = null;
        
        int i = 1;
        while(fileName == null) {
            // Probes favIcon1, favIcon2 and so on, and returns the first name that has no existing
            // file. If favIcon1 and favIcon2 exist, the result is "favIcon3". Only the bare name
            // is returned, not the full path.
            File imageFile = new File(getImageFileLocation() + File.separator + "favIcon" + i++); //$NON-NLS-1$
            if (!imageFile.exists())
                fileName = imageFile.getName();
        }
        
        return fileName;
    }
    
    /**
     * The result is cached after the first call, and start relies on this call to fill
     * siteProviders.
     */
    public static IGalroToSiteProvider[] getSiteProviders() throws Exception {
        if (siteProviders == null) {
            siteProviders = GalrotoSiteProviderManager.INSTANCE.getGalrotoSiteProviders();
        }
        return siteProviders;
    }
    
    public static IGalroToSiteProvider[] getVisibleSiteProviders() {
        return visibleSiteProviders;
    }

    /**
     * Only the first registered factory is created and cached. If none is registered, the field
     * stays null and the registry is queried again on every call.
     */
    public static ICeeSiteFactory getCeeSiteFactory() throws Exception {
        if (ceeSiteFactory == null) {
            IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
            IConfigurationElement[] configurationElements = extensionRegistry.getConfigurationElementsFor(CEE_SITE_FACTORIES);
            // Only the first registered factory is used
            for (int i = 0; i < configurationElements.length; i++) {
                IConfigurationElement configurationElement = configurationElements[i];
                ceeSiteFactory = (ICeeSiteFactory) configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
                break;
            }
        }
        return ceeSiteFactory;
    }
    
    /**
     * Loads the provider list first so that the lookup by id can find the providers.
     */
    public static IGalroToSiteProvider getSiteProvider(String id) {
        if (siteProviders == null) {
            siteProviders = GalrotoSiteProviderManager.INSTANCE.getGalrotoSiteProviders();
        }
        return GalrotoSiteProviderManager.INSTANCE.getGalrotoSiteProvider(id);
    }
    
    /**
     * The array is assigned only after every listener has been created. An exception therefore
     * leaves the cache unset, and the next call retries from the start.
     */
    public static ITreeListener[] getTreeListeners() throws Exception {
        if (treeListeners == null) {
            ArrayList<ITreeListener> listenerList = new ArrayList<ITreeListener>();
            IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
            IConfigurationElement[] configurationElements = extensionRegistry.getConfigurationElementsFor("com.galroto.desktop.treeListeners"); //$NON-NLS-1$
            for (int i = 0; i < configurationElements.length; i++) {
                IConfigurationElement configurationElement = configurationElements[i];
                final ITreeListener listener = (ITreeListener) configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
                listenerList.add(listener);
            }
            treeListeners = new ITreeListener[listenerList.size()];
            listenerList.toArray(treeListeners);
        }
        return treeListeners;
    }
    
    /**
     * Follows the same caching and retry rule as getTreeListeners.
     */
    public static IPostCloneHelperProvider[] getPostCloneHelperProviders() throws Exception {
        if (postCloneHelperProviders == null) {
            ArrayList<IPostCloneHelperProvider> providerList = new ArrayList<IPostCloneHelperProvider>();
            IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
            IConfigurationElement[] configurationElements = extensionRegistry.getConfigurationElementsFor("com.galroto.desktop.postCloneHelperProviders"); //$NON-NLS-1$
            for (int i = 0; i < configurationElements.length; i++) {
                IConfigurationElement configurationElement = configurationElements[i];
                final IPostCloneHelperProvider postCloneHelperProvider = (IPostCloneHelperProvider) configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
                providerList.add(postCloneHelperProvider);
            }
            postCloneHelperProviders = new IPostCloneHelperProvider[providerList.size()];
            providerList.toArray(postCloneHelperProviders);
        }
        return postCloneHelperProviders;
    }
    
    /**
     * @return A list of {@link IGalroToSite} instances of ALL types.
     */
    public static IGalroToSite[] getSites() {
        return GalrotoSiteProviderManager.INSTANCE.getAllSites();
    }

    /**
     * Returns the shared instance.
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Returns the image descriptor for the given image ID.
     * Returns null if there is no such image.
     */
    public ImageDescriptor getImageDescriptor(String id) {
        initializeImages();
        return (ImageDescriptor) imageDescriptors.get(id);
    }

    /**
     * id is a path relative to the plugin's icons folder, for example "ocn_links/forums.gif".
     */
    private void createImageDescriptor(String id) {
        imageDescriptors.put(id, imageDescriptorFromPlugin(PLUGIN_ID, 
                "icons/" + id)); //$NON-NLS-1$
    }
    
    /**
     * Returns the registered image for the given key
     */
    public static Image getImage(String key) {
        // Only keys put in initializeImageRegistry resolve here; any other key returns null. The
        // plugin must be started.
        return Activator.getDefault().getImageRegistry().get(key);
    }
    
    /**
     * Returns the instance preferences for this plugin.
     */
    public Preferences getInstancePreferences() {
        // Uses the preference node named after the bundle's symbolic name.
        return new InstanceScope().getNode(this.getBundle().getSymbolicName());
    }

    private void initializeImages() {
        imageDescriptors = new Hashtable(3);
        
        createImageDescriptor("galroto16.png"); //$NON-NLS-1$
        createImageDescriptor("svn16.gif"); //$NON-NLS-1$
        createImageDescriptor("cubit16.gif"); //$NON-NLS-1$
        createImageDescriptor("refresh.gif"); //$NON-NLS-1$
        createImageDescriptor("addsite.png"); //$NON-NLS-1$
        createImageDescriptor("collapseall.gif"); //$NON-NLS-1$   
        createImageDescriptor("favorite16.gif"); //$NON-NLS-1$
        createImageDescriptor("windows_host.gif"); //$NON-NLS-1$
        createImageDescriptor("linux_host.gif"); //$NON-NLS-1$
        createImageDescriptor("unix_host.gif"); //$NON-NLS-1$ 
        createImageDescriptor("error.gif"); //$NON-NLS-1$ 
        createImageDescriptor("ocn_links/downloads.gif"); //$NON-NLS-1$
        createImageDescriptor("ocn_links/forums.gif"); //$NON-NLS-1$
        createImageDescriptor("ocn_links/training.gif"); //$NON-NLS-1$
        createImageDescriptor("ocn_links/newsletters.gif"); //$NON-NLS-1$
        createImageDescriptor("ocnsearch.gif"); //$NON-NLS-1$       
        createImageDescriptor("newsite_wizban.png"); //$NON-NLS-1$
        createImageDescriptor("filters.gif"); //$NON-NLS-1$
        createImageDescriptor("delete.gif"); //$NON-NLS-1$
        createImageDescriptor("checkmark.png"); //$NON-NLS-1$
        createImageDescriptor("save.gif"); //$NON-NLS-1$

    }
    
    public static void handleError(Exception exception) {
        handleError(null, exception);
    }
    
    /**
     * Must be called while the plugin is started, since getDefault returns null otherwise. With no
     * message, the exception's own message is logged.
     */
    public static void handleError(String message, Exception exception) {
        if (message == null) {
            getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, exception.getMessage(), exception));
        } else {
            getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, exception));
        }
    }
    
    public boolean hasStrikethrough() {
        return hasStrikethrough;
    }
    
    /**
     * A bold italic version of the first default FontData, created once and owned by this plugin.
     * It is disposed in stop, so callers must not dispose it.
     */
    public Font getDirtyFont() {
        if (dirtyFont == null) {
            Font defaultFont = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
            FontData[] data = defaultFont.getFontData();
            FontData defaultData = data[0];
            
            this.dirtyFont = new Font(Display.getDefault(), defaultData.getName(), defaultData.getHeight(), SWT.ITALIC | SWT.BOLD);
        }
        return dirtyFont;
    }
    
    /**
     * A bold version of the first default FontData, created once and disposed in stop.
     */
    public Font getBoldFont() {
        if (boldFont == null) {
            Font defaultFont = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
            FontData[] data = defaultFont.getFontData();
            FontData defaultData = data[0];
            
            this.boldFont = new Font(Display.getDefault(), defaultData.getName(), defaultData.getHeight(), SWT.BOLD);
        }
        return boldFont;
    }
    
    /**
     * Builds a strike-through version of the default font, but only on win32 and only when the
     * default font has exactly one FontData. In every other case, or on any failure,
     * hasStrikethrough becomes false, so later calls return null at once without trying again.
     */
    public Font getStrikethroughFont() {
        if (strikeThroughFont == null && hasStrikethrough) {
            Font defaultFont = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
            FontData[] data = defaultFont.getFontData();

            if (data != null && data.length == 1) {
                // Name, height and style are copied into a new FontData, so the reflective change
                // below touches only this copy.
                FontData target = new FontData(data[0].getName(), data[0].getHeight(), data[0].getStyle());
                
                if ("win32".equals(SWT.getPlatform())) { //$NON-NLS-1$
                    try {
                        // FontData contains a platform dependent object called data.
                        // 'data' is private, so we need to get a handle on it reflectively.
                        Field dataField = target.getClass().getDeclaredField("data");  //$NON-NLS-1$
                        Object dataObject = dataField.get(target);
                        
                        // The 'data' object's superclass has a byte field 'lfStrikeOut' that
                        // switches strike-through on.
                        Class<?> clazz = dataObject.getClass().getSuperclass();
                        Field strikeOutField = clazz.getDeclaredField("lfStrikeOut");  //$NON-NLS-1$
                        // Setting this byte to 1 in the platform data turns strike-through on. It
                        // must happen before the Font constructor below, because the Font is built
                        // from target.
                        strikeOutField.set(dataObject, (byte) 1);
                        
                        strikeThroughFont = new Font(Display.getCurrent(), target);
                        
                    } catch (Throwable e) {
                        // Strike-through stays unavailable.
                    }
                }
            } 
            // This is also reached on platforms other than win32 and when the default font has
            // more than one FontData entry.
            if (strikeThroughFont == null) {
                hasStrikethrough = false;
            }
        }
        return strikeThroughFont;
    }
    
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        super.initializeImageRegistry(reg);
        reg.put("galroto16.png", getImageDescriptor("galroto16.png")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("svn16.gif", getImageDescriptor("svn16.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("cubit16.gif", getImageDescriptor("cubit16.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("windows_host.gif", getImageDescriptor("windows_host.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("linux_host.gif", getImageDescriptor("linux_host.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("unix_host.gif", getImageDescriptor("unix_host.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("error.gif", getImageDescriptor("error.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("ocn_links/downloads.gif", getImageDescriptor("ocn_links/downloads.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("ocn_links/forums.gif", getImageDescriptor("ocn_links/forums.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("ocn_links/training.gif", getImageDescriptor("ocn_links/training.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("ocn_links/newsletters.gif", getImageDescriptor("ocn_links/newsletters.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("ocnsearch.gif", getImageDescriptor("ocnsearch.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("newsite_wizban.png", getImageDescriptor("newsite_wizban.png")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("delete.gif", getImageDescriptor("delete.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("checkmark.png", getImageDescriptor("checkmark.png")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("save.gif", getImageDescriptor("save.gif")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public static Map getAuthorizationInfo(String url, String user) throws MalformedURLException {
        URL siteUrl = getAuthorizationInfoUrl(url, user);
        // The lookup is done with an empty realm and an empty scheme.
        Map map = Platform.getAuthorizationInfo(siteUrl, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // Fall back to the plain URL when nothing is stored for the user-specific one
        if (map == null) {
            siteUrl = new URL(url);
            map = Platform.getAuthorizationInfo(siteUrl, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return map;
    }
    
    public static URL getAuthorizationInfoUrl(String url, String user) throws MalformedURLException {
        // Build the URL which will be used as the secure preference node name: the site URL
        // with "_" and the user name appended.
        URL siteUrl = null;
        try {
            siteUrl = new URL(url + "_" + user); //$NON-NLS-1$
        } catch (Exception e) {
            // When the joined form does not parse, the URL is rebuilt from protocol, host and port
            // with the user name as its file part, and the original path is dropped. A malformed
            // url still throws here.
            URL tempUrl = new URL(url);
            siteUrl = new URL(tempUrl.getProtocol(), tempUrl.getHost(), 
                    tempUrl.getPort(), user);
        }
        return siteUrl;
    }
    
    /**
     * Builds the node name to be used when saving to the secure preference store.
     * Just a string of the URL and username form of the node.
     * @param url
     * @param user
     * @return
     */
    public static String getAuthorizationNodeName(String url, String user) {
        return (user + "_" + url).replace(':', '_').replace('/', '_'); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns whether the command to clone a git repo is available
     * @return
     * @throws CoreException
     */
    public static boolean isEgitAvailable() throws CoreException {
        if (getGitCloneCommand() != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns the command to clone a git repo, if it is available
     * @return
     * @throws CoreException
     */
    public static AbstractHandler getGitCloneCommand() throws CoreException {
        // commandsChecked limits the registry scan to one pass, even when no handler is found. It
        // is never reset, so handlers contributed later are not seen.
        if (cloneCommand == null && !commandsChecked) {
            IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
            IConfigurationElement[] configurationElements = extensionRegistry.getConfigurationElementsFor(COMMANDS_EXTENSION_POINT);
            for (IConfigurationElement configurationElement : configurationElements) {
                String defaultHandler = configurationElement.getAttribute(DEFAULT_HANDLER);
                // Matches a defaultHandler class name that ends with ".CloneCommand" and contains
                // the lower-case "egit"; both checks are case-sensitive. If several handlers
                // match, the last one wins.
                if (defaultHandler != null && defaultHandler.endsWith(CLONE_COMMAND) 
                        && defaultHandler.contains(EGIT)) {
                    cloneCommand = (AbstractHandler) configurationElement.createExecutableExtension(DEFAULT_HANDLER);
                }
            }
            commandsChecked = true;
        }
        return cloneCommand;
    }

    /**
     * Clones a git repo whose address is specified by the given URI.
     * 
     * @param uri the URI of the git repo to clone
     * @throws CoreException
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws ExecutionException thrown by the execution of Egit's clone command
     */
    public static void cloneGitRepository(String uri) throws CoreException, 
            SecurityException, NoSuchMethodException, IllegalArgumentException, 
            InstantiationException, IllegalAccessException, InvocationTargetException, 
            ExecutionException {
        // Cleared first so that a failure left over from an earlier clone is not rethrown for this
        // one.
        executionException = null;
        AbstractHandler cloneCommand = getGitCloneCommand();
        if (cloneCommand != null) {
            if (cloneCommandConstructor == null) {
                // The handler class must have a public constructor that takes the repository URI
                // as its single String argument. It is looked up once and reused.
                cloneCommandConstructor = cloneCommand.getClass().getConstructor(new Class[] {String.class});
            }
            final AbstractHandler cloneCommandInstance = (AbstractHandler) cloneCommandConstructor.newInstance(new Object[] {uri});
            // The handler runs on the UI thread and syncExec blocks until it finishes. An
            // ExecutionException raised there is carried back through the static field and
            // rethrown on the calling thread.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    try {
                        cloneCommandInstance.execute(new ExecutionEvent());
                    } catch (ExecutionException e) {
                        executionException = e;
                    }
                }
            });
            
            if (executionException != null) {
                throw executionException;
            }
        } else {
            // Without an Egit clone handler, an information dialog is shown and the method returns
            // normally.
            EgitInfoDialog dialog = new EgitInfoDialog(Display.getDefault().getActiveShell());
            dialog.open();
        }
    }
    
    /**
     * Adds a new listener to be notified of credential changes.
     * @param listener
     */
    public static void addCredentialsValidationListener(ICredentialsValidationListener listener) {
        credentialsValidationListeners.add(listener);
    }
    
    /**
     * Notify all interested {@link ICredentialsValidationListener} instances about a given {@link IGalroToSite}'s
     * credential changes.
     * @param site
     * @param successful
     */
    public static void notifyCredentialsValidationListeners(IGalroToSite site, boolean successful) {
        // Listeners are called in registration order, and a listener added twice is notified
        // twice. There is no way to remove a listener.
        for (ICredentialsValidationListener listener : credentialsValidationListeners) {
            listener.credentialsValidated(site, successful);
        }
    }
    
    /**
     * Returns whether the site provider should be visible to the user
     * @param siteProvider
     * @return
     */
    public static boolean isVisible(IGalroToSiteProvider siteProvider) {
        return !hiddenSiteProviders.contains(siteProvider.getId());
    }
    
    /**
     * Returns true if the org.eclipse.core.runtime.compatibility.auth bundle is installed.
     * @return
     */
    public boolean isCompatibilityAuthInstalled() {
        Bundle bundle = null;

        try {
            // Any failure during the lookup is treated as not installed.
            bundle = Platform.getBundle("org.eclipse.core.runtime.compatibility.auth"); //$NON-NLS-1$
        } catch (Exception ex) {
        }

        if (bundle != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an italicized version of the default font.
     * @return
     */
    public Font getItalicFont() {
        // Every FontData entry of the default font is set to italic, whereas the other fonts use
        // only the first entry.
        if (italicFont == null) {
            Font defaultFont = JFaceResources.getDefaultFont();
            FontData[] data = defaultFont.getFontData();
            for (int i=0; i<data.length; i++) {
                data[i].setStyle(SWT.ITALIC);
            }
            this.italicFont = new Font(Display.getDefault(), data);
        }
        return italicFont;
    }

    /**
     * Retrieves the RSS feed and saves a maximum of {@link #FEED_ENTRIES_TO_GET} number of entries to the
     * feed list.
     * 
     * @return
     * @throws Exception
     */
    public static JSONArray getRssFeed() throws Exception {
        if (feedUtility == null) {
            feedUtility = new FeedUtility(GALROTO_BLOGS_FEED_URL);
        }
        String feed = feedUtility.getFeed();
        JSONParser parser = new JSONParser();
     
        // The feed must be a top-level JSON array; any other JSON value makes this cast fail.
        JSONArray jsonArray = (JSONArray)parser.parse(feed);
        // Keeps only the first FEED_ENTRIES_TO_GET entries by clearing the tail in place. With 25
        // entries, indices 10 to 24 are removed; 10 or fewer are left as they are.
        if (jsonArray.size() > FEED_ENTRIES_TO_GET) {
            jsonArray.subList(FEED_ENTRIES_TO_GET, jsonArray.size()).clear();
        }
        
        return jsonArray;
    }
}
