/*
 * Wraps one ReactiveNetwork connectivity sample and exposes only its network state;
 * ConnectivityStream maps each emission into one of these.
 */
package h2;

import android.net.NetworkInfo;

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;

public final class ConnectivityEvent {

    private final Connectivity connectivity;

    ConnectivityEvent(Connectivity connectivity) {
        this.connectivity = connectivity;
    }

    public NetworkInfo.State getState() {
        return connectivity.state();
    }
}
