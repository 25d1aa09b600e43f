/*
 * Rebuilds an AddressVo from a Parcel by reading ten string fields in a fixed order. The
 * Parcelable.Creator entry points createFromParcel and newArray forward to readAddressVo and
 * createArray.
 */
package com.cyvaza.date.activity.date.gift;

import android.os.Parcel;
import android.os.Parcelable;

final class AddressVoCreator implements Parcelable.Creator {

    public AddressVo readAddressVo(Parcel parcel) {
        AddressVo addressvo = new AddressVo();
        // Parcel data has no field names, so these reads must follow the exact order in which the
        // fields were written, or values land in the wrong fields.
        addressvo.consignee = parcel.readString();
        addressvo.telNum = parcel.readString();
        addressvo.postalCode = parcel.readString();
        addressvo.addressDetail = parcel.readString();
        addressvo.cityId = parcel.readString();
        addressvo.cityName = parcel.readString();
        addressvo.province = parcel.readString();
        addressvo.district = parcel.readString();
        addressvo.street = parcel.readString();
        addressvo.remark = parcel.readString();

        return addressvo;
    }

    public AddressVo[] createArray(int i) {
        return new AddressVo[i];
    }

    public final Object createFromParcel(Parcel parcel) {
        return readAddressVo(parcel);
    }

    public final Object[] newArray(int i) {
        return createArray(i);
    }
}
