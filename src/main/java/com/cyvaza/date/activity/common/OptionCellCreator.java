/*
 * Rebuilds an OptionCell from a Parcel by reading its fields in a fixed order, which must match
 * the order they were written in. It also gives the Parcelable machinery typed OptionCell arrays.
 */
package com.cyvaza.date.activity.common;

import android.os.Parcel;
import android.os.Parcelable;

final class OptionCellCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return readCell(parcel);
	}

	public OptionCell readCell(Parcel parcel)
	{
		OptionCell cell = new OptionCell();
		cell.id = parcel.readString();
		cell.name = parcel.readString();
		// Booleans are read as ints, and only 1 counts as true, so 0 or any other value gives
		// false.
		cell.checked = parcel.readInt() == 1;
		cell.value = parcel.readString();
		cell.id = parcel.readString();
		cell.type = parcel.readString();
		cell.parentId = parcel.readString();
		cell.description = parcel.readString();
		// OptionListAdapter treats an icon id of 0 as no icon.
		cell.iconResId = parcel.readInt();
		// Children are read with the class loader of OptionCell, so their element types must be
		// loadable by it.
		cell.children = parcel.readArrayList(OptionCell.class.getClassLoader());
		cell.enabled = parcel.readInt() == 1;
		return cell;
	}

	@Override
	public Object[] newArray(int size)
	{
		return newCellArray(size);
	}

	public OptionCell[] newCellArray(int size)
	{
		return new OptionCell[size];
	}
}
