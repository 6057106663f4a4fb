/*
 * Immutable-by-default value holder for one native ad's texts, image and video URLs, target and
 * flags, passed between components through a Parcel. The Parcel constructor and writeToParcel
 * handle the same ten strings in the same order followed by one byte for adaptive, and the has*
 * helpers treat null and empty strings alike.
 */
package androidx.appcompat.mad.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelCreator;

public class NativeMAdDetails implements Parcelable {

  /**
   * Unmarshalling goes through ParcelCreator with selector 7.
   */
  public static final Creator<NativeMAdDetails> CREATOR = new ParcelCreator(7);
  public final String title;
  public final String icon;
  public final String sponsored;
  public final String body;
  public final String cover;
  public final String cta;
  public final String url;
  public final String packageName;
  public final String smallCover;
  /**
   * video and adaptive are the only mutable fields.
   */
  public String video;
  public boolean adaptive;

  /**
   * Parameter order, not field declaration order, sets the Parcel order: video sits seventh,
   * between cta and url.
   */
  public NativeMAdDetails(String title, String icon, String sponsored, String body, String cover, String cta, String video, String url, String packageName, String smallCover, boolean adaptive) {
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
    this.adaptive = adaptive;
  }

  public NativeMAdDetails(Parcel parcel) {
    title = parcel.readString();
    icon = parcel.readString();
    sponsored = parcel.readString();
    body = parcel.readString();
    cover = parcel.readString();
    cta = parcel.readString();
    video = parcel.readString();
    url = parcel.readString();
    packageName = parcel.readString();
    smallCover = parcel.readString();
    // Any positive byte reads as true, matching the 1 or 0 written below.
    adaptive = parcel.readByte() > (byte) 0;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  public final boolean hasBody() {
    // True only for a non-null, non-empty body; the other has* methods apply the same test to
    // their fields.
    return body != null && body.length() > 0;
  }

  public final boolean hasCta() {
    return cta != null && cta.length() > 0;
  }

  public final boolean hasTitle() {
    return title != null && title.length() > 0;
  }

  public final boolean hasVideo() {
    return video != null && video.length() > 0;
  }

  @Override
  public final String toString() {
    return "NativeMAdDetails{" +
        "title='" + title + '\'' +
        ", icon='" + icon + '\'' +
        ", sponsored='" + sponsored + '\'' +
        ", body='" + body + '\'' +
        ", cover='" + cover + '\'' +
        ", cta='" + cta + '\'' +
        ", video='" + video + '\'' +
        ", url='" + url + '\'' +
        ", packageName='" + packageName + '\'' +
        ", smallCover='" + smallCover + '\'' +
        ", isAdaptive=" + adaptive +
        '}';
  }

  @Override
  public final void writeToParcel(Parcel parcel, int i) {
    // Reads in the Parcel constructor must follow exactly this order; swapping any two writes
    // would shift every later field.
    parcel.writeString(title);
    parcel.writeString(icon);
    parcel.writeString(sponsored);
    parcel.writeString(body);
    parcel.writeString(cover);
    parcel.writeString(cta);
    parcel.writeString(video);
    parcel.writeString(url);
    parcel.writeString(packageName);
    parcel.writeString(smallCover);
    parcel.writeByte(adaptive ? (byte) 1 : (byte) 0);
  }
}
