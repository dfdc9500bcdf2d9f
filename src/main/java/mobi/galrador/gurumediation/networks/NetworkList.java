package mobi.galrador.gurumediation.networks;

import java.util.ArrayList;

/**
 * The networks of one ad kind, sorted in place by calculated CPM before each waterfall.
 */
public class NetworkList extends ArrayList<Network> {
}
