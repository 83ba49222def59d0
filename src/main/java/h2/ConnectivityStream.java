package h2;

import android.content.Context;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.Observable;

public final class ConnectivityStream {

    // Deferred, so that registering runs on the subscribing scheduler and its failure is an error.
    public static Observable<ConnectivityEvent> observe(Context context) {
        return Observable.defer(() -> ReactiveNetwork.observeNetworkConnectivity(context))
            .map(ConnectivityEvent::new);
    }
}
