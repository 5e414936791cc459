package com.galroto.desktop;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Hides the secure preference usage and stores credentials in memory as well.
 * 
 */

public class GalroToCredentialsStore {

    // The secure preference store
    private ISecurePreferences securePreferences;
    // Store a set of credentials in memory as well, keyed by the node name that
    // serves as the key to
    // the secure preferences
    private Map<String, String> inMemoryCredentials;

    public static GalroToCredentialsStore instance;

    /**
     * The shared instance is created on the first call.
     */
    public static GalroToCredentialsStore getInstance() {
        if (instance == null) {
            instance = new GalroToCredentialsStore();
        }
        return instance;
    }

    public GalroToCredentialsStore() {
        securePreferences = SecurePreferencesFactory.getDefault();
        inMemoryCredentials = new HashMap<String, String>();
    }

    /**
     * Saves a password for a given url/username combination, and keeps it in
     * memory.
     * 
     * @param nodeName
     * @param password
     * @param setSecurePreferences
     *            Whether we want to save the password in the secure
     *            preferences
     */
    public void setPassword(String nodeName, String password,
            boolean setSecurePreferences) {
        // Memory is updated first so that the password is kept for the session even if the secure
        // store fails.
        inMemoryCredentials.put(nodeName, password);
        try {
            ISecurePreferences credentialsNode = securePreferences
                    .node(nodeName);
            if (setSecurePreferences) {
                credentialsNode.put(Messages.GalroToCredentialsStore_0,
                        password, true);
            } else {
                // Keep the node in the secure preferences but clear out the
                // password.
                credentialsNode.put("password", null, false); //$NON-NLS-1$
            }
            // Flushes so that the change is written to persistent storage and not only held in the
            // node.
            securePreferences.flush();
        } catch (Exception e) {
            // Errors are logged, not thrown, and the in-memory value stays.
            Activator.handleError(Messages.GalroToCredentialsStore_2, e);
        }
    }

    /**
     * Tries to get a password from secure preferences if specified to do so,
     * and then will return from memory if none are found from secure
     * preferences.
     * 
     * @param nodeName
     *            the node name
     * @param getSecurePreferences
     *            Whether to look in the secure preferences first.
     * @return
     */
    public String getPassword(String nodeName, boolean getSecurePreferences) {
        String password = null;
        // The secure store is read only when asked and only if the node exists. A read failure is
        // logged and the in-memory value is used instead.
        if (getSecurePreferences) {
            if (securePreferences.nodeExists(nodeName)) {
                ISecurePreferences credentialsNode = securePreferences
                        .node(nodeName);
                try {
                    password = credentialsNode.get("password", null); //$NON-NLS-1$
                } catch (StorageException e) {
                    Activator.handleError(Messages.GalroToCredentialsStore_2,
                            e);
                }
            }
        }
        // This path is also taken when the secure store was skipped, or had no node or no password
        // in it. The result is null when neither store holds a value.
        if (password == null) {
            password = inMemoryCredentials.get(nodeName);
        }
        return password;
    }
}
