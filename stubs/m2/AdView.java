// Stand-in for the ads SDK's banner, which no registry serves: a plain view. With no ad service, each
// load fails, posted so that a listener set just after loadAd hears it.
package m2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(3); // No fill
            }
        });
    }
}
