package com.welvitix;

import com.welvitix.util.ListPreference;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hostname-linked credentials.<br />
 * This class should be used as a container of cached credentials values.
 * In some cases credentials are given manually by the user
 * (for example: during communication with a remote web service).
 * User may also decide not to store the credentials.
 */
public class Credentials implements Serializable {
	
	/**
	 * Credentials variant.<br />
	 * Where possible, the type of credentials will be deducted
	 * from the present properties and in case of certificates
	 * from certificate validity.
	 */
	public enum Type {

		WEBSERVICE,
		SSH_WITH_PASSWORD,
		SSH_WITH_PRIVATE_KEY,
		SSH_WITH_PRIVATE_KEY_AND_PASSPHRASE,
		CERTIFICATE_TO_BE_RETRIEVED,
		CERTIFICATE_RETRIEVED;
	}

	/**
	 * Logger.
	 */
	private static final Logger logger = LogManager.getLogger(Credentials.class);

	/**
	 * Serial version UID.<br />
	 */
	private static final long serialVersionUID = 8752345014l;

	/**
	 * Remembered credentials variant.
	 */
	private Type type;
	
	/**
	 * Login used for authentication.
	 */
	private String login;

	/**
	 * Password used for authentication.
	 */
	private String password;
	
	/**
	 * Host name.
	 */
	private String hostName;
	
	/**
	 * Private key path.
	 */
	private String privateKeyPath;
	
	/**
	 * Private key passphrase.
	 */
	private String privateKeyPassphrase;
	
	/**
	 * Certificate proxy.
	 */
	private String certificateProxy;
	
	/**
	 * Certificate validity information.
	 */
	private Date certificateValidUntil;
	
	/**
	 * Certificate password.
	 */
	private String certificatePassword;
	
	/**
	 * Communication protocol prefix.
	 */
	private String protocol;
	
	/**
	 * Proxy host name.
	 */
	private String proxyHostName;
	
	/**
	 * Proxy host port.
	 */
	private Integer proxyPort;
	
	/**
	 * Proxy access login.
	 */
	private String proxyLogin;
	
	/**
	 * Proxy access password.
	 */
	private String proxyPassword;

    /**
     * Save for further use flag.
     */
    private boolean saveRequested;
	
	
	/**
	 * Default constructor.
	 * @param protocol protocol
	 * @param hostName host name
	 * @param login login
	 * @param password password
	 * @param privateKeyPath private key path
	 * @param privateKeyPassphrase private key passphrase
	 * @param certificatePassword certificate password
	 * @param saveRequested save for further use flag
	 */
	public Credentials(
			Protocol protocol,
			String hostName,
			String login,
			String password,
			String privateKeyPath,
			String privateKeyPassphrase,
			String certificatePassword,
            boolean saveRequested) {
		// The protocol is held as its prefix string and turned back into a Protocol by
		// getProtocol(). A null protocol stays null.
		this.protocol = protocol != null ? protocol.getPrefix() : null;
		this.hostName = hostName;
		this.login = login;
		this.password = password;
		this.privateKeyPath = privateKeyPath;
		this.privateKeyPassphrase = privateKeyPassphrase;
		this.certificatePassword = certificatePassword;
		this.saveRequested = saveRequested;
	}
	
	/**
	 * Proxy access method.
	 * @param proxyHostName host name
	 * @param proxyPort port
	 * @param proxyLogin proxy login
	 * @param proxyPassword proxy password
	 */
	public void setProxy(String proxyHostName, Integer proxyPort, String proxyLogin, String proxyPassword) {
		this.proxyHostName = proxyHostName;
		this.proxyPort = proxyPort;
		this.proxyLogin = proxyLogin;
		this.proxyPassword = proxyPassword;
	}
	
	/**
	 * Protocol access method.
	 * @return protocol
	 */
	public Protocol getProtocol() {
		return protocol != null ? Protocol.forPrefix(protocol) : null;
	}

	/**
	 * Host name access method.
	 * @return host name
	 */
	public String getHostName() {
		return hostName;
	}
	
	/**
	 * Login access method.
	 * @return login
	 */
	public String getLogin() {
		return login;
	}
	
	/**
	 * Password access method.
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Private key path access method.
	 * @return private key path
	 */
	public String getPrivateKeyPath() {
		return privateKeyPath;
	}
	
	/**
	 * Private key passphrase access method.
	 * @return private key passphrase
	 */
	public String getPrivateKeyPassphrase() {
		return privateKeyPassphrase;
	}
	
	/**
	 * Certificate proxy setter.
	 * @param certificateProxy certificate proxy
	 * @param certificateValidUntil certificateValidUntil
	 */
	public void setCertificateProxy(
			String certificateProxy,
			Date certificateValidUntil) {
		this.certificateProxy = certificateProxy;
		this.certificateValidUntil = certificateValidUntil;		
	}

	/**
	 * Certificate validity check method.
	 * @return true if the certificate is valid
	 */
	public boolean isCertificateValid() {
		// Checked again on every call against the current time. Both the proxy and the expiry must
		// be set, and the expiry must be strictly in the future.
		return
		certificateProxy != null
		&&
		certificateValidUntil != null
		&&
		certificateValidUntil.after(new Date());
	}
	
	/**
	 * Certificate proxy access method.
	 * @return certificate proxy
	 */
	public String getCertificateProxy() {
		return certificateProxy;
	}

	/**
	 * Certificate proxy password access method.
	 * @return certificate proxy password
	 */
	public String getCertificatePassword() {
		return certificatePassword;
	}
	
	/**
	 * Collection needed method.<br />
	 * There are cases when this credentials are used, but password still needs to be collected.
	 * @return password collection needed flag
	 */
	public boolean isPasswordCollectionNeeded() {
		// Relies on getType(), which is cached after its first call; only a retrieved certificate
		// that has expired since is deduced again.
		return
		(getType() == Type.SSH_WITH_PASSWORD && password == null)
		||
		(getType() == Type.SSH_WITH_PRIVATE_KEY_AND_PASSPHRASE && privateKeyPassphrase == null)
		||
		(getType() == Type.CERTIFICATE_TO_BE_RETRIEVED && certificatePassword == null);
	}

	/**
	 * Credentials variant access method.
	 * @return credentials variant
	 */
	public Type getType() {
		// Deduced once and then kept, so later setCertificateProxy() calls do not change it; a
		// retrieved certificate that has expired is deduced again. The field is serialized, so the
		// cached value survives deserialization.
		if (type == null || (type == Type.CERTIFICATE_RETRIEVED && !isCertificateValid())) {
			type = getDeductedType();
		}
		return type;
	}
	
	/**
	 * Proxy host name access method.
	 * @return proxy host name
	 */
	public String getProxyHostName() {
		return proxyHostName;
	}
	
	/**
	 * Proxy port name access method.
	 * @return proxy port
	 */	
	public Integer getProxyPort() {
		return proxyPort;
	}
	
	/**
	 * Proxy login access method.
	 * @return proxy login
	 */	
	public String getProxyLogin() {
		return proxyLogin;
	}
	
	/**
	 * Proxy password access method.
	 * @return proxy password
	 */	
	public String getProxyPassword() {
		return proxyPassword;
	}

    /**
     * Returns value of save for further use flag.
     * @return true if credentials should be saved for further use
     */
    public boolean isSaveRequested() {
        return saveRequested;
    }

	/**
	 * Credentials variant deduction method.
	 * @return deducted credentials variant
	 */
	private Type getDeductedType() {
		// Order matters: a private key path wins over certificate data, and certificate data wins
		// over the host name check.
		boolean certificateDataPresent =  
		certificatePassword != null
		||
		certificateProxy != null;
		if (privateKeyPath != null && privateKeyPassphrase == null) {
			return Type.SSH_WITH_PRIVATE_KEY;
		}
		else
		if (privateKeyPath != null && privateKeyPassphrase != null) {
			return Type.SSH_WITH_PRIVATE_KEY_AND_PASSPHRASE;
		}
		else
		if (certificateDataPresent && !isCertificateValid()) {
			return Type.CERTIFICATE_TO_BE_RETRIEVED;
		}
		else
		if (certificateDataPresent && isCertificateValid()) {
			return Type.CERTIFICATE_RETRIEVED;
		}
		else
		if (hostName.startsWith("http://")) {
			return Type.WEBSERVICE;
		}
		else {
			return Type.SSH_WITH_PASSWORD;
		}
	}
	
	@Override
	public String toString() {
		if (hostName.startsWith("http://")) {
			return hostName;
		}
		else {
			String result = "";
			result = protocol != null ? protocol : result;
			result += login +  '@' + hostName;
			return result;			
		}
	}

	/**
	 * URI representation access method.
	 * @return URI representation
	 */
	public URI getURI() {
		URI result = null;
		String scheme = null;
		if (protocol != null) {
			if (protocol.indexOf(':') > -1) {
				scheme = protocol.substring(0, protocol.indexOf(':'));
			}
			else {
				scheme = protocol;
			}			
		}
		try {
			if (hostName.startsWith("http://")) {
				result = new URI(hostName);
			}
			else {
				result = new URI(scheme, login, hostName, -1, null, null, null);
			}
		} catch (URISyntaxException use) {
			logger.error("URI creation failed", use);
		}
		return result;
	}
	
	/**
	 * Custom de-serialization method.
	 * @param in object input stream
	 * @throws IOException on IO error
	 * @throws ClassNotFoundException when some of the classes were not found
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// When the stream carries no protocol, it is inferred here. hostName must be non-null.
		if (protocol == null) {
			if (!hostName.startsWith("http://")) {
				// protocol is still null at this point, so this is the "login@host" form that is
				// searched for in the stored entries.
				String currentRepresentation = toString();
				ListPreference servers = new ListPreference(WELVITIXPreferences.USER, WELVITIXPreferences.GROUP_SERVER_HOST_LIST, 100);
				Iterator<String> sit = servers.getElementIterator();
				while (sit.hasNext()) {
					String legacyEntry = sit.next();
					// Skips entries that do not contain the representation and also entries that
					// start with it. A match must be preceded by something, such as a prefix.
					if (legacyEntry.indexOf(currentRepresentation) <= 0) {
						continue;
					}
					if (legacyEntry.indexOf("://") > 0) {
						String prefix = legacyEntry.substring(0, legacyEntry.indexOf("://") + 3);
						if (Protocol.forPrefix(prefix) != null) {
							protocol = prefix;
							logger.info("Identified protocol " + protocol + " for " + currentRepresentation + " using data from " + legacyEntry);
						}
						else {
							logger.warn("Identified legacy entry for " + currentRepresentation + " but its protocol is unknown: " + prefix);
						}
						break;
					}
				}
				// Fallback chosen by host name: PLGRID when the host contains that domain past its
				// first character, otherwise SSH.
				if (protocol == null) {
					logger.warn("Failed to identify protocol for " + currentRepresentation);
					if (hostName.indexOf("cyfronet.pl") > 0) {
						protocol = Protocol.PLGRID.getPrefix();
					}
					else {
						protocol = Protocol.SSH.getPrefix();
					}
				}
			}
			else {
				// Web service hosts get the HTTP prefix without any lookup.
				protocol = Protocol.HTTP.getPrefix();
			}
		}
	}
}
