/*
 * Feature licence backed by the License4JStorage singleton. When checkout is requested and the
 * licence is valid for a feature other than the edition, the constructor checks out one seat;
 * release() gives back only a seat taken that way.
 */
package com.welvitix.install;

import com.license4j.ValidationStatus;

/**
 * A feature licence held in the License4J licence that License4JStorage validated.
 */
public class License4J extends License
{
	private final License4JStorage m_storage;
	private final Feature m_feature;
	/**
	 * Whether the caller asked for a checkout; it decides which test secure() applies.
	 */
	private final boolean m_checkoutFlag;
	/**
	 * True only while a seat taken by this object is outstanding.
	 */
	private boolean m_checkedOut;
	/**
	 * Whether this licence counts as secured when checkout was requested.
	 */
	private boolean m_held;

	public License4J(License.Feature feature, String version, boolean checkoutFlag)
	{
		m_storage = License4JStorage.getInstance();
		if (m_storage == null)
		{
			// Constructing this class without a storage instance fails at once.
			throw new RuntimeException("No license");
		}
		m_feature = feature;
		m_checkoutFlag = checkoutFlag;
		// the edition itself was secured by License4JStorage.init
		if (checkoutFlag && isValid() && feature != m_storage.getEdition())
		{
			m_checkedOut = m_storage.checkout(feature, 1);
			m_held = m_checkedOut;
		}
		else
		{
			// The edition itself, or an invalid licence, takes no seat and is held only if the
			// feature is licensed.
			m_held = checkoutFlag && isFeatureLicensed(feature);
		}
	}

	private boolean isValid()
	{
		return m_storage.getValidationStatus() == ValidationStatus.LICENSE_VALID;
	}

	@Override
	public boolean secure()
	{
		// With checkout, the result is the held seat; without it, the current licensed state of
		// the feature.
		return isValid() && (m_checkoutFlag ? m_held : isFeatureLicensed(m_feature));
	}

	@Override
	public boolean isFeatureLicensed(Feature feature)
	{
		return isValid() && (feature == m_storage.getEdition() || m_storage.isFeatureLicensed(feature));
	}

	@Override
	public void release()
	{
		// Repeated calls, or calls when no seat was taken, do nothing.
		if (m_checkedOut)
		{
			m_storage.release(m_feature, 1);
			m_checkedOut = false;
			m_held = false;
		}
	}

	@Override
	public String getProductVersion()
	{
		return m_storage.getVersion();
	}
}
