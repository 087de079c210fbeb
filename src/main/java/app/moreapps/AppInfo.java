/*
 * Holds one listed app's rating, title, package, icon URL and description. It is parcelable, so
 * instances can be passed between components. The constructor reads the fields back in the same
 * order that writeToParcel writes them.
 */
package app.moreapps;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {
    public float rating;
    public String title;
    public String packageName;
    public String iconUrl;
    public String description;


	// Parcelable stuff
	public AppInfo() {
	}
	public AppInfo(Parcel in) {
	    // This order must match the order in writeToParcel()
	    rating = in.readFloat();
	    title = in.readString();
	    packageName = in.readString();
	    iconUrl = in.readString();
	    description = in.readString();
	}
	@Override
	public int describeContents() {
	    // 0 because no file descriptors are written.
	    return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
	    // This order must match the order in the constructor
	    out.writeFloat(rating);
	    out.writeString(title);
	    out.writeString(packageName);
	    out.writeString(iconUrl);
	    out.writeString(description);
	}
	/**
	 * Static CREATOR that the Parcelable framework uses to rebuild instances and arrays.
	 */
	public static final Parcelable.Creator<AppInfo> CREATOR  = new Parcelable.Creator<AppInfo>() {
	    public AppInfo createFromParcel(Parcel in) {
	        return new AppInfo(in);
	    }
	    public AppInfo[] newArray(int size) {
	        return new AppInfo[size];
	    }
	};
	

}
