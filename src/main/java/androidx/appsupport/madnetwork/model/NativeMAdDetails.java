/*
 * Holds one native ad: ten strings and an adaptive flag, made Parcelable so it can travel as an
 * Intent extra. The has* helpers treat null and empty strings alike. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, so a field added to one must be added
 * to the other at the same position.
 */
package androidx.appsupport.madnetwork.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NativeMAdDetails implements Parcelable {

    public String title, icon, sponsored, body, cover, cta, video, url, packageName, smallCover;
    public boolean isAdaptive;

    public NativeMAdDetails() {}

    public NativeMAdDetails(String title, String icon, String sponsored, String body, String cover, String cta, String video, String url, String packageName, String smallCover, boolean isAdaptive) {
        this.title = title;
        this.icon = icon;
        this.sponsored = sponsored;
        this.body = body;
        this.cover = cover;
        this.cta = cta;
        this.video = video;
        this.url = url;
        this.packageName = packageName;
        this.smallCover = smallCover;
        this.isAdaptive = isAdaptive;
    }

    public final boolean hasCta() {
        return cta != null && cta.length() > 0;
    }

    public final boolean hasBody() {
        return body != null && body.length() > 0;
    }

    public final boolean hasTitle() {
        return title != null && title.length() > 0;
    }

    public final boolean hasVideo() {
        // Used by the loader and by readiness checks as the fallback when a cover image is
        // missing.
        return video != null && video.length() > 0;
    }


    @Override
    public final String toString() {
        return "NativeMAdDetails{" + "title='" + title + '\'' + ", icon='" + icon + '\'' + ", sponsored='" + sponsored + '\'' + ", body='" + body + '\'' + ", cover='" + cover + '\'' + ", cta='" + cta + '\'' + ", video='" + video + '\'' + ", url='" + url + '\'' + ", packageName='" + packageName + '\'' + ", smallCover='" + smallCover + '\'' + ", isAdaptive=" + isAdaptive + '}';
    }

    /**
     * A Parcel is positional, so this order must match writeToParcel field for field.
     */
    public NativeMAdDetails(Parcel in) {
        title = in.readString();
        icon = in.readString();
        sponsored = in.readString();
        body = in.readString();
        cover = in.readString();
        cta = in.readString();
        video = in.readString();
        url = in.readString();
        packageName = in.readString();
        smallCover = in.readString();
        // The flag is stored as a single byte, 1 or 0.
        isAdaptive = in.readByte() > 0;
    }

    @Override
    public final int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(sponsored);
        dest.writeString(body);
        dest.writeString(cover);
        dest.writeString(cta);
        dest.writeString(video);
        dest.writeString(url);
        dest.writeString(packageName);
        dest.writeString(smallCover);
        dest.writeByte((byte) (isAdaptive ? 1 : 0));
    }

    /**
     * Parcelable requires this static CREATOR for rebuilding instances, for example when reading
     * the Intent extra.
     */
    public static final Creator<NativeMAdDetails> CREATOR = new Creator<NativeMAdDetails>() {
        @Override
        public NativeMAdDetails createFromParcel(Parcel in) {
            return new NativeMAdDetails(in);
        }

        @Override
        public NativeMAdDetails[] newArray(int size) {
            return new NativeMAdDetails[size];
        }
    };

}
