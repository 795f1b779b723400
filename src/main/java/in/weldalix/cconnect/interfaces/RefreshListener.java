/*
 * Single no-argument callback asking the implementer to refresh.
 */
package in.weldalix.cconnect.interfaces;

public interface RefreshListener {
    void onRefresh();
}
