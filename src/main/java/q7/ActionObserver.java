package q7;

import io.reactivex.observers.DisposableCompletableObserver;

/** Observes an action that completes or fails, and can be disposed. */
public abstract class ActionObserver extends DisposableCompletableObserver {
}
