package q7;

import io.reactivex.observers.DisposableCompletableObserver;

public abstract class ActionObserver extends DisposableCompletableObserver {
}
