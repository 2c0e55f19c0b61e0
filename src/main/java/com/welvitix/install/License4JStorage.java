/*
 * Holds the one validated License4J license for the process and tracks how many units of each
 * licensed feature are checked out. One of three init overloads loads the license from a file, an
 * online key or a floating license server. It validates with the primary key and retries with an
 * alternate public key when the edition has one, activates the license if needed, then maps the
 * product edition and parses the custom-signed feature counts. checkout and release then adjust
 * per-feature counters under the object lock, drawing one extra floating license per unit for
 * pooled features. Connection-loss callbacks and deactivation set flags that make every later
 * checkout refuse.
 */
package com.welvitix.install;

import com.license4j.ActivationStatus;
import com.license4j.FloatingLicenseServerConnectionErrorHandler;
import com.license4j.LicenseValidator;
import com.license4j.OnlineLicenseKeyCheckTimerHandler;
import com.license4j.ValidationStatus;
import com.license4j.util.FileUtils;
import com.welvitix.Edition;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wrapper to store License4J's License, taking care of proper
 * checkin/checkout of (floating) licenses.
 */
public class License4JStorage {

    private static final Logger logger = LogManager.getLogger(License4JStorage.class);

    /**
     * Public key used for validation outside the JP edition and in development environments;
     * getPublicKey picks it.
     */
    private static final String PUBLIC_KEY_EU = "30819f300d06092a864886f70d010101050003818d003081893032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e000497241e41811dbc71e85882d0ba0a8eae3d24d6807b187ab9f48d635fG02818100a80a334379f207b4cd6ad9c1a8041032d6d856cd1e3934001d02f590ab379af68fc9f4e1e3ee7991f8ba4ec3b41ecb153ca387fc557fd2b5c883bb3e42eabbe064773a2961b3685ff8e637c8c172bdc32bdb81a8e6ef91ebc4c1365314246ca403RSA4102413SHA512withRSA9b854d3696daf9d178f581365e4d32c035ae9327d7b9a513ecbfe47cae11261b0203010001";

    /**
     * Primary key for the JP edition outside development.
     */
    private static final String PUBLIC_KEY_JP = "30819f300d06092a864886f70d010101050003818d003081893032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e00042678b2837c88284d71abd59f7e5354187efac7a10e1e8c31b196c410G0281810081a388e19c473aa56ac39c10f6beee3fb947785e3457033878f38d3f8377e49994a1ac030c9ec77adedca9bd0cbbbc29b98459f4eada7dc1cd29782070f46650c0ef31ff0a35fb44a9f410dfd5b8ade46491c981d00932b3ae5b8edb5e88c9d403RSA4102413SHA512withRSA8056818cbb2055de610a1b8347797cad57e61fa0a617e6aac36d2b881280bb170203010001"; // JP

    /**
     * Alternate key that every validation path tries when the primary JP key fails;
     * getPublicKeyAlt returns it only for the JP edition outside development.
     */
    private static final String PUBLIC_KEY_JP_DB = "30819f300d06092a864886f70d010101050003818d003081893032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e00042e5925992d35f704e804c16ceee31018308254eb8cfc47fe6efbbce2G0281810083e030f4034ccd8e7420468129e8da6de61a840a87be9a574ca3696a3bc75d887cab5f6ffa09143f3c9b51c2dad8d92e2c23ed7a08e908bf3ec579d609f42c1b43773140fbac34edd8860a259b66e6faed13c4ed9ec7af37447fdcf16dd45ac003RSA4102413SHA512withRSA76ec721ba8cb305876d0470f0cda21eb35a60bfc2f497f6806998dc30abb56770203010001"; // JP-DB


    /**
     * Shared formatter for getEndDate; the month name follows the default locale.
     */
    private static final SimpleDateFormat END_DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy");

    /**
     * Set at the start of whichever init runs first; each init throws if it is already set, so
     * only one instance is ever initialized.
     */
    private static License4JStorage instance;

    /**
     * Replaced by activation and deactivation results, so read the field each time rather than
     * keeping an earlier reference.
     */
    private com.license4j.License license;

    /**
     * Main product feature taken from the license's edition text; stays null when the license
     * names no edition, and release compares against it.
     */
    private License.Feature edition;

    /**
     * Remaining units per feature; checkout lowers them and release raises them.
     */
    private Map<License.Feature, FeatureCount> availableFeatures;
    /**
     * Counts as stated in the license and never changed after setup; used for reporting and the
     * isFeatureLicensed check.
     */
    private Map<License.Feature, Long> availableFeaturesMax;


    /**
     * Set only by the floating-server init, after validation succeeds; non-null marks floating
     * mode for release and is the target of pooled checkouts.
     */
    private InetAddress floatingLicenseServer;
    private int floatingLicensePort;

    /**
     * Set by the connection-error handlers registered in init; once true, checkout refuses
     * everything.
     */
    private boolean lostConnectionToLicenseServer;
    private boolean licenseDeactivated;

    public License4JStorage() {
    }

    public static License4JStorage getInstance() {
        return instance;
    }



    /**
     * Reads the license file and validates it with the primary key, then with the alternate key if
     * there is one, and activates the license when required. Activation runs only when the primary
     * key validates first; a license accepted by the alternate key goes straight to processing. A
     * read failure clears the stored file preference before throwing.
     */
    public void init(File licenseFile) throws RuntimeException {
        if (instance != null) {
            throw new RuntimeException("It is a singleton, isn't it?!");
        }
        instance = this;

        String licenseString = null;
        try {
            licenseString = FileUtils.readFile(licenseFile.getAbsolutePath());
        } catch (IOException ioe) {
            WELVITIXPreferences.setL4JFile(null);
            logger.error("Cannot read license file", ioe);
            throw new RuntimeException(ioe);
        }

        license = LicenseValidator.validate(licenseString, getPublicKey(), "WELVITIX", null, null, null, null);

        if (license.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
        	// A null alternate key means there is no second key to try, so the first failure
        	// status is reported.
        	if (getPublicKeyAlt()==null) {
        		throw new RuntimeException(getFailedValidationMessage(license.getValidationStatus()));
        	} else {
        		license = LicenseValidator.validate(licenseString, getPublicKeyAlt(), "WELVITIX", null, null, null, null);
        		if (license.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
        			throw new RuntimeException(getFailedValidationMessage(license.getValidationStatus()));
        		} 
        	}
        } 
        
        
        
        
        else { // if the validation was successful

            // do we need to activate the license?
            if (license.isActivationRequired()){
                // if so, perform activation, then overwrite the initial license file
                license = LicenseValidator.autoActivate(license);
                logger.info("Activation status: " + license.getActivationStatus());

                // Any status other than completed aborts init, and the original file is left in
                // place.
                if (license.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED) {
                    File activatedLicenseLocation = getActivatedLicenseLocation(licenseFile);
                    try {
                        FileUtils.writeFile(activatedLicenseLocation.getAbsolutePath(), license.getLicenseString());

                        // Delete the source file after successful activation
                        boolean nonActivatedDeleted = licenseFile.delete();
                        // A failed deletion only logs a warning, because the activated copy has
                        // already been written.
                        if (  nonActivatedDeleted) {
                            logger.info("Deleted non-activated source file after successful activation: " + licenseFile.getAbsolutePath());
                        } else {
                            logger.warn("Failed to delete non-activated source file after successful activation: " + licenseFile.getAbsolutePath());
                        }

                    } catch (IOException ioe) {
                        throw new RuntimeException("Cannot save activated license to " + activatedLicenseLocation.getAbsolutePath());
                    }
                    logger.info("Activated license saved to " + activatedLicenseLocation.getAbsolutePath());

                    // deactivateLicense later deletes whatever file this preference names.
                    WELVITIXPreferences.setL4JFile(activatedLicenseLocation.getAbsolutePath());

                } else {
                    throw new RuntimeException("License activation failed: " + license.getActivationStatus());
                }
            }
        }

        processLicense();
        setupAvailableFeatures();
    }



    /**
     * Validates an online license key against the license server and registers a handler that
     * flags lost connectivity, after which checkout refuses. No file is written after activation;
     * a failed activation clears the stored online key preference before throwing.
     */
    public void init(String licenseKey) throws RuntimeException {

        if (instance != null) {
            throw new RuntimeException("It is a singleton, isn't it?!");
        }
        instance = this;


        OnlineLicenseKeyCheckTimerHandler timerHandler = new OnlineLicenseKeyCheckTimerHandler() {
            @Override
            public void run() {
                logger.warn("Lost connection to license server, this license becomes invalid!");
                lostConnectionToLicenseServer = true;
            }
        };


        license = LicenseValidator.validate(licenseKey, getPublicKey(), "WELVITIX", null, null, null, null, "https://licenseserver.example", timerHandler);
	
        if (license.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
        	if (getPublicKeyAlt()==null) {
        		throw new RuntimeException(getFailedValidationMessage(license.getValidationStatus()));
        	} else {
        		 license = LicenseValidator.validate(licenseKey, getPublicKeyAlt(), "WELVITIX", null, null, null, null, "https://licenseserver.example", timerHandler);
                if (license.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
                    throw new RuntimeException(getFailedValidationMessage(license.getValidationStatus()));
                } 
        	}
        } else { // if the validation was successful

            // do we need to activate the license?
            if (license.isActivationRequired()){
                // if so, perform activation
                license = LicenseValidator.autoActivate(license);
                logger.info("Activation status: " + license.getActivationStatus());

                if (license.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED) {
                    // on-line activation needs no local license file
                } else {
                    WELVITIXPreferences.setL4JOnlineKey(null);
                    throw new RuntimeException("License activation failed: " + license.getActivationStatus());
                }
            }
        }

        processLicense();
        setupAvailableFeatures();
    }



    /**
     * Obtains a floating license for the given edition from the server at server:port. There is no
     * activation step here; server and port are kept only after validation succeeds and are reused
     * for pooled feature checkouts.
     */
    public void init(InetAddress server, int port, License.Feature edition) throws RuntimeException {
        if (instance != null) {
            throw new RuntimeException("It is a singleton, isn't it?!");
        }
        instance = this;


        // Set before the first validate call, so it is in place for the floating validation below
        // and every later one.
        System.setProperty("CountOnEachValidateCall", "true");

        FloatingLicenseServerConnectionErrorHandler timerHandler = new FloatingLicenseServerConnectionErrorHandler() {
            @Override
            public void run() {
                logger.warn("Lost connection to license server, this license becomes invalid!");
                lostConnectionToLicenseServer = true;
            }
        };

        // The edition's enum name is passed as the product edition requested from the server.
        license = LicenseValidator.validate(getPublicKey(), "WELVITIX", edition.name(), null, null, null, server, port, null, null, timerHandler);

        if (license.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
        	if (getPublicKeyAlt()==null) {
        		throw new RuntimeException(getFailedValidationMessage(license.getValidationStatus()));
        	} else {
        		license = LicenseValidator.validate(getPublicKeyAlt(), "WELVITIX", edition.name(), null, null, null, server, port, null, null, timerHandler);
        		if (license.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
        			throw new RuntimeException(getFailedValidationMessage(license.getValidationStatus()));
        		} 
        	}
        }

        floatingLicenseServer = server;
        floatingLicensePort = port;

        processLicense();
        setupAvailableFeatures();
    }



    /**
     * Maps the license's product edition text to a Feature after trimming and upper-casing. Names
     * not in Feature are tried as LegacyEdition: SINGLE_NODE maps to SERVER and every other legacy
     * value to WORKSPACE, so " single_node " yields SERVER. Text that matches neither enum throws;
     * null text leaves edition unset.
     */
    private void processLicense() throws RuntimeException {
        String featureText = license.getLicenseText().getLicenseValidProductEdition();

        if (featureText != null) {
            logger.info("License valid for WELVITIX " + featureText);
            try {
                edition = License.Feature.valueOf(featureText.trim().toUpperCase(Locale.US));

            } catch (IllegalArgumentException iae) { // support for the old editions stored in the license files
                try {
                    License.LegacyEdition legacyEdition = License.LegacyEdition.valueOf(featureText.trim().toUpperCase(Locale.US));
                    if (legacyEdition == License.LegacyEdition.SINGLE_NODE) {
                        edition = License.Feature.SERVER;
                    } else {
                        edition = License.Feature.WORKSPACE;
                    }
                } catch (IllegalArgumentException iae2) {
                    throw new RuntimeException("Unknown feature " + featureText + " specified in the license");
                }
            }
        }
    }


    /**
     * Reserves count units of a feature and returns false without changing anything when refused.
     * Order matters here. The connection-loss and deactivation flags are checked first. An
     * uncounted feature (available -1) always succeeds without touching counts. A request larger
     * than what remains fails. For example, with 3 left, a checkout of 2 leaves 1, and a further
     * request of 2 is refused.
     */
    public synchronized boolean checkout(License.Feature feature, int count) {

        if (lostConnectionToLicenseServer) {
            logger.info("Refused request for " + feature + ", lost connection to license server");
            return false;
        }
        if (licenseDeactivated) {
            logger.info("Refused request for " + feature + ", license deactivated");
            return false;
        }


        FeatureCount licenseCount = availableFeatures.get(feature);
        if (licenseCount == null) {
            return false;
        }

        if (licenseCount.getAvailable() == -1) { // unlimited, allow to checkout
            logger.info("Checked out license(s) for uncounted " + feature);
            return true;
        }

        if (count > licenseCount.getAvailable()) {
            return false;
        }

        // the specified feature is pooled
        if (licenseCount.isPooled()) {
            // Pooled units must each be drawn from the floating server, all or nothing, so a
            // partial draw changes no counts.
            boolean succeeded = checkoutPooledFeature(feature, licenseCount, count);
            if (succeeded) {
                logger.info("Checked out " + count + " pooled license(s) for " + feature);
            } else {
                return false;
            }
        } else {
            licenseCount.subtract(count);
            logger.info("Checked out " + count + " license(s) for " + feature + ", " + licenseCount.getAvailable() + " left");
        }
        return true;
    }


    /**
     * Returns units taken by checkout. In floating mode the main edition releases the library's
     * floating license and leaves the counters alone; otherwise counts are restored. For pooled
     * features, up to count stored floating licenses are released and removed before the counter
     * is raised by the full count.
     */
    public synchronized void release(License.Feature feature, int count) {
        if (feature == edition && floatingLicenseServer != null) {
            license.releaseFloatingLicense(); // todo: verify that it works for pooled licenses too!
            logger.info("Released " + feature.name() + " license");
        } else { // an add-on
            FeatureCount licenseCount = availableFeatures.get(feature);
            // Checked only when assertions are enabled; otherwise an unlicensed feature fails with
            // a NullPointerException on the next line.
            assert licenseCount != null : "Trying to release licenses for a non-licensed feature! " + feature;

            if (licenseCount.getAvailable() == -1) { // unlimited, i.e. don't decrease the available
                logger.info("Released license(s) for uncounted " + feature);
            } else if (licenseCount.isPooled()) {
                int releaseCounter = count;
                ListIterator<com.license4j.License> featureIter = licenseCount.getFeatureIterator();
                // releaseCounter is tested before it is decremented, so at most count licenses are
                // released, and fewer if fewer are stored.
                while (featureIter.hasNext() && releaseCounter-- > 0) {
                    featureIter.next().releaseFloatingLicense();
                    featureIter.remove();
                }
                licenseCount.readd(count);
                logger.info("Released " + count + " pooled license(s) for " + feature);
            } else {
                licenseCount.readd(count);
                logger.info("Released " + count + " license(s) for " + feature + ", " + licenseCount.getAvailable() + " available");
            }
        }
    }

    /**
     * Uses the license's stated counts, so it stays true even when every unit is checked out.
     */
    public boolean isFeatureLicensed(License.Feature feature) {
        return availableFeaturesMax.get(feature) != null;
    }


    // returns -1 if the feature is not licensed,
    // otherwise the number of licenses stated in the license for the feature
    public int getAvailableLicenseCount(License.Feature feature) {

        // A feature whose license count is itself -1 (uncounted) also returns -1 here.
        Long available = availableFeaturesMax.get(feature);
        return available != null ? available.intValue() : -1;
    }

    public String getSerialNumber() { // 'license number' in the license4j jargon
        return String.valueOf(license.getLicenseText().getLicenseID());
    }

    public String getStartDate() {
        // Generation time of the key, in Date's default toString form.
        return license.getLicenseKey().getGenerationDateTime().toString();
    }

    public String getEndDate() {
        Date expireDate = license.getLicenseText().getLicenseExpireDate();
        // A license with an expiry date gets it in the MMM d, yyyy pattern; no expiry date means a
        // permanent license.
        return expireDate != null ? END_DATE_FORMAT.format(expireDate) : "Permanent";
    }

    public String getType() {
        Date expireDate = license.getLicenseText().getLicenseExpireDate();
        // Uses the same expiry test as getEndDate, so the two always agree.
        return expireDate != null ? "Time bomb" : "Permanent";
    }

    public String getRegisteredTo() {
        return license.getLicenseText().getUserRegisteredTo();
    }

    public String getCompany() {
        return license.getLicenseText().getUserCompany();
    }

    public License.Feature getEdition() {
        return edition;
    }

    public String getVersion() {
    	if (license.getLicenseText()!=null) {
    		return license.getLicenseText().getLicenseValidProductVersion();
    	}
    	return null;
    }

    public boolean isActivationCompleted() {
        return license.isActivationCompleted();
    }

    public ValidationStatus getValidationStatus() {
        return license.getValidationStatus();
    }

    /**
     * Deactivates through the library. Only when deactivation completes does it delete the license
     * file named in preferences, clear that preference and set the flag that makes checkout
     * refuse. Any other status changes nothing apart from the replaced license object.
     */
    public ActivationStatus deactivateLicense() {

        license = LicenseValidator.autoDeactivate(license);
        logger.info("Deactivation status: " + license.getActivationStatus());

        if (license.getActivationStatus() == ActivationStatus.DEACTIVATION_COMPLETED) {
            File licenseFile = new File(WELVITIXPreferences.getL4JFile());
            if (licenseFile.exists()) {
                licenseFile.delete();
            }

            WELVITIXPreferences.setL4JFile(null);
            licenseDeactivated = true;
        }

        return license.getActivationStatus();
    }




    @Override
    public String toString() {
        // Lists the edition and each feature's stated count, one per line, and also works before
        // setupAvailableFeatures has run.
        String description = "Feature: " + edition;

        if (availableFeaturesMax != null) {
            for (License.Feature featureName : availableFeaturesMax.keySet()) {
                description += "\n" + featureName + ": " + availableFeaturesMax.get(featureName);
            }
        } else {
            description += "\nFeatures has not been initialized";
        }

        return description;
    }


    // parses the custom-signed features in the license
    // and grabs all the features known to the License.Feature enum
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setupAvailableFeatures() {
        // Both maps are rebuilt from scratch, so each call discards any earlier checkout state.
        availableFeatures = new HashMap<>();
        availableFeaturesMax = new HashMap<>();

        HashMap licensedFeatures = license.getLicenseText().getCustomSignedFeatures();
        for (Object availableFeature : licensedFeatures.keySet()) {
            // Keys ending in USE-TIME or USE-COUNT, in any case, are skipped.
            if (availableFeature.toString().toUpperCase().endsWith("USE-TIME") || // skip the time bomb settings
                 availableFeature.toString().toUpperCase().endsWith("USE-COUNT")) { // see above
                continue;
            }
            try {
                License.Feature identifiedFeature = License.Feature.valueOf(availableFeature.toString().trim().toUpperCase(Locale.US));
                if (identifiedFeature == null) { // the feature the license claims to have, unsupported by this version of software
                    logger.warn("License contains unknown feature: " + availableFeature);
                    continue;
                }

                // the value is either a plain count or a count followed by "pooled"
                String featureValue = licensedFeatures.get(availableFeature).toString().trim().toLowerCase();

                // For example, "5 pooled" is pooled with count 5, taken from the text before the
                // first space, and "10" is a plain count of 10.
                boolean pooled = featureValue.contains("pooled");
                long count = Long.parseLong(pooled ? featureValue.substring(0, featureValue.indexOf(' ')) : featureValue);

                availableFeatures.put(identifiedFeature, new FeatureCount(count, pooled));
                availableFeaturesMax.put(identifiedFeature, count);

            } catch (NumberFormatException nfe) {
                // A malformed count skips only that feature; this catch must come before the
                // broader IllegalArgumentException, which NumberFormatException extends.
                logger.error("License contains malformed value: " + licensedFeatures.get(availableFeature) + " for feature " + availableFeature, nfe);
            } catch (IllegalArgumentException iae) {
                // Names not in Feature reach this catch through valueOf.
                logger.warn("License contains unknown feature: " + availableFeature);
            }

        }
        logger.info("Initialized License4J license:\n" + toString());
    }


    /**
     * The name must contain a dot, because everything from the last dot on is replaced: site.l4j
     * becomes site-activated.l4j in the user cache directory.
     */
    private File getActivatedLicenseLocation(File nonActivatedLicense) {
        String name = nonActivatedLicense.getName().substring(0, nonActivatedLicense.getName().lastIndexOf('.'));
        name += "-activated.l4j";

        return new File(WELVITIXPreferences.getCACheUserPath(), name);
    }


    /**
     * Draws one floating license per requested unit from the stored server, trying the alternate
     * key for that unit when the primary fails, and stops at the first unit both keys refuse. If
     * fewer than requested were obtained, every obtained one is released and nothing is recorded;
     * otherwise all are stored for release and the counter drops by the requested amount. With a
     * request of 3 where the third fails, two are released and false is returned.
     */
    private boolean checkoutPooledFeature(License.Feature feature, FeatureCount featureCount, int requested) {
        ArrayList<com.license4j.License> checkedoutFeatures = new ArrayList<>();

        for (int i = 0; i < requested; i++) {
            // This local variable shadows the license field, so the main license is not touched
            // here.
            com.license4j.License license = LicenseValidator.validate(getPublicKey(), "WELVITIX", feature.name(), null, null, null, floatingLicenseServer, floatingLicensePort, null, null, null);
            if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                checkedoutFeatures.add(license);
            } else {
            	if (getPublicKeyAlt()==null) {
            		break;
            	} else {
            		license = LicenseValidator.validate(getPublicKeyAlt(), "WELVITIX", feature.name(), null, null, null, floatingLicenseServer, floatingLicensePort, null, null, null);
            		if (license.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
            			break;
            		} else {
            			checkedoutFeatures.add(license);
            		}
            	}
            }
        }

        if (checkedoutFeatures.size() < requested) {
            for (com.license4j.License checkedoutFeature : checkedoutFeatures) {
                checkedoutFeature.releaseFloatingLicense();
            }
        } else {
            for (com.license4j.License checkedoutFeature : checkedoutFeatures) {
                featureCount.addFeature(checkedoutFeature);
            }
            featureCount.subtract(requested);
        }


        return checkedoutFeatures.size() == requested;
    }




    /**
     * Looks up localized text under VALIDATION_ plus the status name, and falls back to a fixed
     * English message when there is no such resource.
     */
    private String getFailedValidationMessage(ValidationStatus status) {
        String message = ResourceManager.getResource("VALIDATION_" + status.name());
        if (message == null) {
            message = "License validation failed: " + status.name();
        }
        return message;
    }
    
    /**
     * Picks the JP key only for the JP edition outside development; every other case, including
     * development builds of JP, uses the EU key.
     */
    public static String getPublicKey() {
    	if (WELVITIXPreferences.getEdition()==Edition.JP && !WELVITIXPreferences.isDevelopmentEnvironment()) {
    		return PUBLIC_KEY_JP;
    	} else {
    		return PUBLIC_KEY_EU;
    	}
    }
    
    /**
     * Null tells callers that no second validation attempt should be made.
     */
    public static String getPublicKeyAlt() {
    	if (WELVITIXPreferences.getEdition()==Edition.JP && !WELVITIXPreferences.isDevelopmentEnvironment()) {
    		return PUBLIC_KEY_JP_DB;
    	} else {
    		return null; 
    	}
    }




    /**
     * Per-feature counter: available is -1 for uncounted features, and checkedOutFeatures holds
     * the extra floating licenses drawn for pooled units until release.
     */
    private static class FeatureCount {

        private long available;
        private boolean pooled;

        private LinkedList<com.license4j.License> checkedOutFeatures;


        private FeatureCount(long available, boolean pooled){
            this.available = available;
            this.pooled = pooled;

            checkedOutFeatures = new LinkedList<>();
        }


        private long getAvailable() {
            return available;
        }

        private boolean isPooled() {
            return pooled;
        }

        /**
         * No bounds check here; checkout compares the request against available first.
         */
        private void subtract(long requested) {
            available -= requested;
        }

        /**
         * No cap at the licensed maximum; release adds whatever count it is given.
         */
        private void readd(long returned) {
            available += returned;
        }


        private void addFeature(com.license4j.License feature) {
            checkedOutFeatures.add(feature);
        }

        /**
         * The returned iterator supports remove, which release uses to drop released licenses.
         */
        private ListIterator<com.license4j.License> getFeatureIterator() {
            return checkedOutFeatures.listIterator();
        }

    }

}
