package b0;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class ColorHelper {

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
