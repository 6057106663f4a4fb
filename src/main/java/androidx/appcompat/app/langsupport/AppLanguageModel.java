/*
 * Immutable language row holding a flag drawable id, a display title and a code. It implements
 * Parcelable so rows can travel in Bundles and Intents. The fields are written and read in the
 * same order: icon, title, code.
 */
package androidx.appcompat.app.langsupport;

import android.os.Parcel;
import android.os.Parcelable;

public class AppLanguageModel implements Parcelable {

    /**
     * A value of 0 means the row has no flag.
     */
    private final int icon;
    private final String title;
    private final String code;

    public AppLanguageModel(int icon, final String title, final String code) {
        this.icon = icon;
        this.title = title;
        this.code = code;
    }

    /**
     * The read order must match writeToParcel, or the fields swap or the read fails.
     */
    public AppLanguageModel(Parcel in) {
        icon = in.readInt();
        title = in.readString();
        code = in.readString();
    }

    public static final Creator<AppLanguageModel> CREATOR = new Creator<AppLanguageModel>() {
        @Override
        public AppLanguageModel createFromParcel(Parcel in) {
            return new AppLanguageModel(in);
        }

        @Override
        public AppLanguageModel[] newArray(int size) {
            return new AppLanguageModel[size];
        }
    };

    public String getCode() {
        return code;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("LanguageModel{");
        builder.append(", icon='").append(icon);
        builder.append("', title='").append(title);
        builder.append("', code='").append(code);
        builder.append("'}");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        dest.writeString(title);
        dest.writeString(code);
    }
}
