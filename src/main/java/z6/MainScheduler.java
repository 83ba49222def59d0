package z6;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class MainScheduler {

    public static Scheduler get() {
        return AndroidSchedulers.mainThread();
    }
}
