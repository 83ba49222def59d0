/*
 * Carries one read code between screens as the "model" extra and into the history table. Its four
 * values cross a Parcel in a fixed order, content, type, created time and image path, and CREATOR
 * rebuilds the object by reading them back in that same order.
 */
package r5;

import android.os.Parcel;
import android.os.Parcelable;

/** A code that was read; its type indexes code_types, its time is in epoch milliseconds. */
public final class ScannedCode implements Parcelable {

    /**
     * The reads must keep the exact order and types that writeToParcel writes; swapping two of
     * them would mix up fields or misread the stream.
     */
    public static final Creator<ScannedCode> CREATOR = new Creator<ScannedCode>() {
        @Override
        public ScannedCode createFromParcel(Parcel in) {
            return new ScannedCode(in.readString(), in.readInt(), in.readLong(), in.readString());
        }

        @Override
        public ScannedCode[] newArray(int size) {
            return new ScannedCode[size];
        }
    };

    private final String content;
    /**
     * A ZXing BarcodeFormat ordinal, as set by the scan screen, or any int stored in history.
     */
    private final int type;
    private final long createdTime;
    /**
     * A file path: a saved thumbnail for camera scans, the picked file for gallery scans.
     */
    private final String imagePath;

    public ScannedCode(String content, int type, long createdTime, String imagePath) {
        this.content = content;
        this.type = type;
        this.createdTime = createdTime;
        this.imagePath = imagePath;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(content);
        out.writeInt(type);
        out.writeLong(createdTime);
        out.writeString(imagePath);
    }
}
