/*
 * Keeps one shared, insertion-ordered map of Credentials keyed by a service URL, and persists the
 * entries that request saving to an encrypted file. The constructor fills the map from a
 * serialized blob in the workspace preferences. loadCredentials then clears the map and refills it
 * from the file, using a password as the Blowfish key. Lookups return a stored entry or open a
 * dialog. Removals, reordering and dialog-created entries rewrite the whole file through
 * saveCredentials, which throws unless MasterPassword already holds a password, so that password
 * must be set before such changes.
 */
package com.welvitix;

import com.welvitix.dialog.AddServerDialog;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CredentialsManager {
    private static final Logger logger = LogManager.getLogger(CredentialsManager.class);
    
    /**
     * Host names starting with this prefix mark webservice entries, which are keyed by the host
     * name itself rather than by buildServiceURL.
     */
    public static final String WEBSERVICE_PROTOCOL = "http://";

    private static final String CREDENTIALS_FILE_NAME = "credentials.enc";

    /**
     * Used both as the cipher transformation and as the key algorithm; since no mode or padding is
     * named, the provider's defaults for Blowfish apply.
     */
    private static final String TRANSFORMATION = "Blowfish";

    private LinkedHashMap<String, Credentials> entries = new LinkedHashMap<String, Credentials>();
    
    /**
     * Created lazily by getInstance, with no locking.
     */
    private static CredentialsManager instance;
    
    /**
     * True only when the preferences blob was read to its end and gave at least one entry.
     */
    private boolean legacyCredentialsLoaded;
    
    public static enum LoadResult {LOADED, INVALID_KEY_EXCEPTION, UNKNOWN};

    /**
     * Private, so getInstance is the only way to get an instance; building it reads the
     * preferences blob, not the encrypted file.
     */
    private CredentialsManager() {
        loadLegacyCredentials();
    }
    
    public static CredentialsManager getInstance() {
        if (instance == null) {
            instance = new CredentialsManager();
        }
        return instance;
    }
    
    /**
     * Returns the stored entry for a webservice URL, else the dialog's answer, which this method
     * neither puts into the map nor saves.
     */
    public Credentials getCredentials(String webserviceURL) {
        if (entries.get(webserviceURL) != null) {
            return entries.get(webserviceURL);
        }
        CredentialsDialog dialog = new CredentialsDialog();
        return dialog.showWebserviceConfirmDialog(webserviceURL);
    }

    /**
     * Passes a null owner window to the dialog-based overload.
     */
    public Credentials getCredentials(Protocol protocol, String login, String hostName) {
        return getCredentials(null, buildServiceURL(protocol, login, hostName));
    }
    
    public Credentials getCredentials(Window window, String serviceURL) {
        if (entries.get(serviceURL) != null) {
            return entries.get(serviceURL);
        }
        Credentials credentials = null;
        try {
            URI url = new URI(serviceURL);
            Protocol protocol = Protocol.forPrefix(url.getScheme() + "://");
            String login = url.getUserInfo();
            String hostname = url.getHost();
            
            AddServerDialog dialog = new AddServerDialog(window, protocol, login, hostname);
            dialog.setVisible(true);
            credentials = dialog.getCredentials();
            if (credentials != null) {
                entries.put(serviceURL, credentials);
                saveCredentials();
            }
            
        } catch (URISyntaxException use) {
            logger.error("Highly unlikely: malformed service URL: " + serviceURL, use);
        }

        return credentials;
    }

    /**
     * Keeps a stored entry only while it still matches the caller's secrets, and rebuilds it
     * otherwise. A CERTIFICATE_TO_BE_RETRIEVED entry is always rebuilt, lending its password and
     * certificate password to any null arguments. A CERTIFICATE_RETRIEVED entry is dropped only
     * when both certificate passwords are non-null and differ. SSH_WITH_PASSWORD and WEBSERVICE
     * entries survive only when both passwords are non-null and equal, so a null password always
     * forces a rebuild. Entries of other types are kept as stored.
     */
    public Credentials getCredentials(Protocol protocol, String login, String hostName, String password, String privateKeyPath, String certificatePassword, boolean autoSave) {
        String serviceURL = buildServiceURL(protocol, login, hostName);
        
        Credentials cr = entries.get(serviceURL);
        // Remembers whether an entry existed, since cr may be nulled below; it only chooses the
        // wording of the log line.
        Credentials restored = cr;
        if (cr != null) {
            if (cr.getType() == Credentials.Type.CERTIFICATE_TO_BE_RETRIEVED) {
                if (password == null) {
                    password = cr.getPassword();
                }
                if (certificatePassword == null) {
                    certificatePassword = cr.getCertificatePassword();
                }
                cr = null;
            } else if (cr.getType() == Credentials.Type.CERTIFICATE_RETRIEVED) {
                if (cr.getCertificatePassword() != null && certificatePassword != null && !cr.getCertificatePassword().equals(certificatePassword)) {
                    cr = null;
                }
            } else if (cr.getType() == Credentials.Type.SSH_WITH_PASSWORD || cr.getType() == Credentials.Type.WEBSERVICE) {
                if (cr.getPassword() == null || password == null || !cr.getPassword().equals(password)) {
                    cr = null;
                }
            }
        }
        if (cr == null) {
            if (restored != null) {
                logger.info("Recreating certificate for " + login + "@" + hostName);
            } else {
                logger.info("Creating certificate for " + login + "@" + hostName);
            }
            // Drops the old map entry first; if one was there, this already rewrites the file.
            removeCredentials(protocol, login, hostName);
            // An existing private key file or any certificate password is enough to build
            // credentials without asking. For example, a stored SSH_WITH_PASSWORD entry with
            // password "a", called with "b" and no key file, ends in the dialog.
            if ((privateKeyPath != null && new File(privateKeyPath).exists()) || certificatePassword != null) {
                cr = new Credentials(protocol, hostName, login, password, privateKeyPath, null, certificatePassword, autoSave);
            } else {
                CredentialsDialog dialog = new CredentialsDialog();
                cr = dialog.showConfirmDialog(protocol, hostName, login, password, null, serviceURL, true);
            }
            // A cancelled dialog gives null, which is returned unstored; storing writes the file
            // only if the entry requests saving.
            if (autoSave && cr != null) {
                saveCredentialByLoginHostname(cr);
            }
        }
        return cr;
    }
    
    /**
     * A live view of the map values in key order, not a copy; after moveToHead replaces the map,
     * an earlier view no longer follows it.
     */
    public Iterable<Credentials> getCredentials() {
        return entries.values();
    }
    
    /**
     * Linear search by toString(); the first entry in map order whose text matches wins, and null
     * comes back if none does.
     */
    public Credentials forString(String representation) {
        for (Credentials candidate : entries.values()) {
            if (candidate.toString().equals(representation)) {
                return candidate;
            }
        }
        return null;
    }
    
    public void saveCredentialByWebserviceURL(Credentials entry) {
        assert entry.getHostName().startsWith(WEBSERVICE_PROTOCOL) : "Unexpected usage: " + entry.getHostName();
        entries.put(entry.getHostName(), entry);
        if (entry.isSaveRequested()) {
            saveCredentials();
        }
    }
    
    public void saveCredentialByLoginHostname(Credentials entry) {
        // Uses the same key that buildServiceURL gives, so a later lookup with the same protocol,
        // login and host finds this entry.
        entries.put(buildServiceURL(entry.getProtocol(), entry.getLogin(), entry.getHostName()), entry);
        if (entry.isSaveRequested()) {
            saveCredentials();
            logger.info("Saved credentials for " + entry.getProtocol().getPrefix() + entry.getLogin() + "@" + entry.getHostName());
        }
    }
    
    public void removeCredentials(Credentials entry) {
        // Rebuilds the key the same way the save methods chose it, so an entry can be removed
        // without the caller knowing its key.
        String key = entry.getHostName().startsWith(WEBSERVICE_PROTOCOL) ? entry.getHostName() : buildServiceURL(entry.getProtocol(), entry.getLogin(), entry.getHostName());
        Credentials removed = entries.remove(key);
        cleanupCredentials(removed);
    }

    public void removeCredentials(Protocol protocol, String login, String hostName) {
        Credentials removed = entries.remove(buildServiceURL(protocol, login, hostName));
        cleanupCredentials(removed);
    }
    
    public void removeCredentials(String serviceURL) {
        Credentials removed = entries.remove(serviceURL);
        cleanupCredentials(removed);
    }

    /**
     * Rewrites the file only when a removal happened, so removing an unknown key does no I/O and
     * needs no master password.
     */
    private void cleanupCredentials(Credentials removed) {
        if (removed != null) {
            saveCredentials();
        }
    }
    
    public boolean isLegacyCredentialsLoaded() {
        return legacyCredentialsLoaded;
    }
    
    // Credentials file is in the CACheUser folder
    public static File getCredentialsFile() {
        return new File(WELVITIXPreferences.getCACheUserPath(), CREDENTIALS_FILE_NAME);
    }
    
    private String buildServiceURL(Protocol protocol, String login, String hostName) {
        return protocol.getPrefix() + login + "@" + hostName;
    }
    
    private void loadLegacyCredentials() {
        entries.clear();
        byte[] data = WELVITIXPreferences.getDataPreference(WELVITIXPreferences.CREDENTIALS, WELVITIXPreferences.WORKSPACE);
        if (data != null) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new ByteArrayInputStream(data));
                // No count is stored, so the loop only ends through an exception; EOFException is
                // the normal exit.
                while (true) {
                    Credentials entry = (Credentials) ois.readObject();
                    if (entry.getHostName().indexOf('@') > 0) {
                        continue;
                    }
                    if (entry.getHostName().startsWith(WEBSERVICE_PROTOCOL)) {
                        entries.put(entry.getHostName(), entry);
                    } else {
                        entries.put(buildServiceURL(entry.getProtocol(), entry.getLogin(), entry.getHostName()), entry);
                    }
                }
            } catch (EOFException eof) {
                // After resetLegacyCredentials the blob is empty, so the ObjectInputStream
                // constructor already hits EOF, and the flag stays false because the map is empty.
                legacyCredentialsLoaded = entries.size() > 0;
            } catch (IOException ioe) {
                logger.error("Cannot parse credentials", ioe);
            } catch (ClassNotFoundException cnfe) {
                logger.error("Cannot parse credentials", cnfe);
            }
        } 
    }
    
    public void resetLegacyCredentials() {
        // Stores an empty array rather than removing the preference, so a later load sees non-null
        // data and ends at once with nothing loaded.
        WELVITIXPreferences.setDataPreference(WELVITIXPreferences.CREDENTIALS, new byte[0], WELVITIXPreferences.WORKSPACE);
    }
    
    /**
     * Replaces the map with the file's contents, using the password's bytes directly as the key.
     * The map is cleared even when the file is missing, and the result is then UNKNOWN, as it is
     * for every failure except InvalidKeyException. INVALID_KEY_EXCEPTION only reports a key the
     * cipher rejects, such as a password whose byte length Blowfish cannot use.
     */
    public LoadResult loadCredentials(String password) {
        entries.clear();
        LoadResult result = LoadResult.UNKNOWN;
        
        File encCredentialsFile = getCredentialsFile();
        if (encCredentialsFile.exists()) {
            ObjectInputStream ois = null;
            try {
                SecretKeySpec sks = new SecretKeySpec(password.getBytes(), TRANSFORMATION);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, sks);

                FileInputStream fis = new FileInputStream(encCredentialsFile);
                CipherInputStream cipherInputStream = new CipherInputStream(fis, cipher);
                ois = new ObjectInputStream(cipherInputStream);
                
                // The stream layer decrypts the bytes back into a SealedObject, which is then
                // unsealed with the same cipher, reversing the two layers that saveCredentials
                // writes.
                SealedObject sealedObject = (SealedObject) ois.readObject();
                
                @SuppressWarnings("unchecked")
                ArrayList<Credentials> credList = (ArrayList<Credentials>) sealedObject.getObject(cipher);

                // Keys are rebuilt exactly as in loadLegacyCredentials, with the same skip rule
                // for '@' in the host name.
                for (Credentials entry : credList) {
                    if (entry.getHostName().indexOf('@') > 0) {
                        continue;
                    }
                    if (entry.getHostName().startsWith(WEBSERVICE_PROTOCOL)) {
                        entries.put(entry.getHostName(), entry);
                    } else {
                        entries.put(buildServiceURL(entry.getProtocol(), entry.getLogin(), entry.getHostName()), entry);
                    }
                }
                // Set only after every entry is in the map; an exception part-way leaves the
                // earlier entries loaded and the result UNKNOWN.
                result = LoadResult.LOADED;
            } catch (IllegalBlockSizeException ibse) {
                logger.error(ibse);
            } catch (BadPaddingException bpe) {
                logger.error(bpe);
            } catch (IOException ioe) {
                logger.error("Cannot parse credentials", ioe);
            } catch (ClassNotFoundException cnfe) {
                logger.error("Cannot parse credentials", cnfe);
            } catch (NoSuchAlgorithmException nsae) {
                logger.error(nsae);
            } catch (NoSuchPaddingException nspe) {
                logger.error(nspe);
            } catch (InvalidKeyException ike) {
                logger.error(ike);
                result = LoadResult.INVALID_KEY_EXCEPTION;
            } finally {
                // Closing the object stream also closes the cipher and file streams beneath it;
                // ois stays null when the failure came before it was built.
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException ioe) {}
                }
            }
        }
        return result;
    }
    
    /**
     * Seals the save-requested entries in a list and writes that list through a cipher stream
     * keyed by the master password, replacing the whole file each time. Entries without the save
     * request stay in memory only and are absent from the file after the next write.
     */
    public void saveCredentials() {
        String password = MasterPassword.getPassword();
        if (password == null) {
            // Unchecked, so callers that add or remove entries fail loudly when no master password
            // is set.
            throw new RuntimeException("Master Password must be specified by now!");            
        }
        
        ObjectOutputStream oos = null;
        try {
            SecretKeySpec sks = new SecretKeySpec(password.getBytes(), TRANSFORMATION);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, sks);

            ArrayList<Credentials> list = new ArrayList<Credentials>();
            for (Credentials entry : entries.values()) {
                if (entry.isSaveRequested()) {
                    list.add(entry);
                }
            }
            SealedObject so = new SealedObject(list, cipher);

            FileOutputStream fos = new FileOutputStream(getCredentialsFile());
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            // The cipher stream writes its final padded block only when closed, which the finally
            // block does by closing this outer stream.
            oos = new ObjectOutputStream(cos);
            oos.writeObject(so);
 
        } catch (IOException ioe) {
            logger.error("Cannot save credentials", ioe);
        } catch (NoSuchAlgorithmException nsae) {
            logger.error(nsae);
        } catch (NoSuchPaddingException nspe) {
            logger.error(nspe);
        } catch (InvalidKeyException ike) {
            logger.error(ike);
        } catch (IllegalBlockSizeException ibse) {
            logger.error(ibse);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ioe) {}
            }
        }
    }
    
    /**
     * Moves the first entry whose toString() matches to the front by building a new map with that
     * entry first and the rest after it, then saves. When no entry matches, nothing changes and
     * nothing is written.
     */
    public void moveToHead(String representation) {
        for (Iterator<String> keyIter = entries.keySet().iterator(); keyIter.hasNext();) {
            String key = keyIter.next(); 
            Credentials value = entries.get(key);
            if (value.toString().equals(representation)) {
                keyIter.remove();
                LinkedHashMap<String, Credentials> reordered = new LinkedHashMap<String, Credentials>();
                reordered.put(key, value);
                reordered.putAll(entries);
                // Replacing the field instead of its contents means views taken earlier from
                // getCredentials() still show the old map.
                entries = reordered;
                saveCredentials();
                // Required because the iterator belongs to the old map, and only the first match
                // is moved.
                break;
            }
        }
    }
    
    /**
     * Round-trip check: seals every entry of the shared instance, whether or not it requests
     * saving, into result.dat in the CACheUser folder using the same two-layer scheme, then reads
     * the file back and prints the count. The instance holds only what its constructor loaded from
     * preferences.
     */
    public static void main(String[] args) throws Exception {
        String password = "PASSWORD_PLACEHOLDER";
        File reference = new File(WELVITIXPreferences.getCACheUserPath(), "result.dat");
        
        SecretKeySpec sks = new SecretKeySpec(password.getBytes(), TRANSFORMATION);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, sks);
        
        ArrayList<Credentials> list = new ArrayList<Credentials>();
        Map<String, Credentials> entries = CredentialsManager.getInstance().entries;
        for (Credentials entry : entries.values()) {
            list.add(entry);
        }
        SealedObject o = new SealedObject(list, cipher);
        CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(reference), cipher);
        ObjectOutputStream outputStream = new ObjectOutputStream(cipherOutputStream);
        outputStream.writeObject(o);
        outputStream.close();
           
        
        sks = new SecretKeySpec(password.getBytes(), TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, sks);
        
        CipherInputStream cipherInputStream = new CipherInputStream(new FileInputStream(reference), cipher);
        ObjectInputStream inputStream = new ObjectInputStream(cipherInputStream);
        SealedObject sealedObject = (SealedObject) inputStream.readObject();
        @SuppressWarnings("unchecked")
        ArrayList<Credentials> credList = (ArrayList<Credentials>) sealedObject.getObject(cipher);
        inputStream.close();
        System.out.println(credList.size());
    }    
}
