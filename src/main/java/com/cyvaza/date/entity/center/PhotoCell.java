package com.cyvaza.date.entity.center;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a user's album: server photo id, image URL and photo type. A cell with isAdd set is
 * the "add photo" tile instead of a photo. fid is the id the upload reply gives a new photo.
 */
public class PhotoCell implements Parcelable {

	public String pid;

	public String url;

	public String photoType;

	public String fid;

	public boolean isAdd;

	public static final Parcelable.Creator<PhotoCell> CREATOR = new Parcelable.Creator<PhotoCell>() {
		@Override
		public PhotoCell createFromParcel(Parcel parcel) {
			PhotoCell cell = new PhotoCell();
			cell.pid = parcel.readString();
			cell.url = parcel.readString();
			cell.photoType = parcel.readString();
			cell.fid = parcel.readString();
			cell.isAdd = parcel.readInt() == 1;
			return cell;
		}

		@Override
		public PhotoCell[] newArray(int size) {
			return new PhotoCell[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(pid);
		parcel.writeString(url);
		parcel.writeString(photoType);
		parcel.writeString(fid);
		parcel.writeInt(isAdd ? 1 : 0);
	}
}
