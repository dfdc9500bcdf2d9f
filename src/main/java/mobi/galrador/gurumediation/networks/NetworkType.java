/*
 * Identifies which ad network adapter a Network instance represents.
 */
package mobi.galrador.gurumediation.networks;

public enum NetworkType
{
	ADMOB,
	CHARTBOOST,
	FACEBOOK,
	UNITYADS,
	APPLOVIN,

}
