package mobi.galrador.gurumediation;

import mobi.galrador.gurumediation.networks.Network;

/**
 * Callbacks a network uses to report the outcome of a banner request.
 */
public interface BannerRequestListener {
	/**
	 * The network whose request finished is passed in, so one listener can serve several networks.
	 */
	public void onAdLoaded(Network network);
	public void onAdFailed(Network network);
}
