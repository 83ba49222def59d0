package h2;

import android.content.Context;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.Observable;

public final class ConnectivityStream {

    private ConnectivityStream() {
    }

    // Deferred, so that the network callback is registered on the subscribing scheduler and a
    // failure to register reaches the subscriber as an error.
    public static Observable<ConnectivityEvent> observe(Context context) {
        return Observable.defer(() -> ReactiveNetwork.observeNetworkConnectivity(context))
            .map(ConnectivityEvent::new);
    }
}
