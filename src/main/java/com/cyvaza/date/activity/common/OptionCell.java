package com.cyvaza.date.activity.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * One choice of an option list: a key, a label, a selected state, an icon and optional children.
 */
public class OptionCell implements Parcelable, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * City rows carry no type, so a cell whose type is unset is a city row.
	 */
	public static final String TYPE_ENGLISH = null;

	public static final Parcelable.Creator CREATOR = new OptionCellCreator();

	public String id;

	public String value;

	public String name;

	public String title;

	public String label;

	public boolean checked;

	public int iconResId;

	public boolean showArrow;

	public boolean enabled;

	public boolean hasChildren;

	public int state;

	public String type;

	public String parentId;

	public String description;

	public String date;

	public String keyword;

	public String pinyin;

	public String sortKey;

	public String initial;

	public char searchKey;

	public String latitude;

	public String longitude;

	public String phoneNumber;

	public List<OptionCell> children;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value != null ? value : getId();
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getKeyword()
	{
		return keyword;
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public List<OptionCell> getChildren()
	{
		return children;
	}

	public void setChildren(List<OptionCell> children)
	{
		this.children = children;
		this.hasChildren = children != null && children.size() > 0;
	}

	public List<OptionCell> getSubOptions()
	{
		return children;
	}

	/**
	 * True when the cell has at least one child.
	 */
	public boolean hasChildren()
	{
		return children != null && children.size() > 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Same order and types as OptionCellCreator.readCell.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(getId());
		parcel.writeString(getName());
		parcel.writeInt(checked ? 1 : 0);
		parcel.writeString(value);
		parcel.writeString(id);
		parcel.writeString(type);
		parcel.writeString(parentId);
		parcel.writeString(description);
		parcel.writeInt(iconResId);
		parcel.writeList(children);
		parcel.writeInt(enabled ? 1 : 0);
	}
}
