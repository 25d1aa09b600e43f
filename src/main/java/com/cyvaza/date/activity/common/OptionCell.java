package com.cyvaza.date.activity.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * One choice of an option list: a key, a label, a selected state, an icon and optional children.
 * Callers use two vocabularies for the same values: the letters a (key), b (label), d (selected)
 * and j (icon), and the names id/code/value, name/text, checked/selected/isSelected and
 * iconRes/iconResId. The setters write every name of their value, and the getters read whichever
 * name was written.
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

	public String code;

	public String value;

	public String a;

	public String name;

	public String text;

	public String title;

	public String label;

	public String b;

	public boolean checked;

	public boolean selected;

	public boolean isSelected;

	public boolean d;

	public int iconResId;

	public int iconRes;

	public int j;

	public boolean k;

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
		return id != null ? id : (a != null ? a : code);
	}

	public void setId(String id)
	{
		this.id = this.code = this.a = id;
	}

	public String getName()
	{
		return name != null ? name : (b != null ? b : text);
	}

	public void setName(String name)
	{
		this.name = this.text = this.b = name;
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
		this.checked = this.selected = this.isSelected = this.d = checked;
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

	public List<OptionCell> d()
	{
		return children;
	}

	/**
	 * True when the cell has at least one child.
	 */
	public boolean c()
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
		parcel.writeString(code);
		parcel.writeString(type);
		parcel.writeString(parentId);
		parcel.writeString(description);
		parcel.writeInt(iconResId != 0 ? iconResId : (iconRes != 0 ? iconRes : j));
		parcel.writeList(children);
		parcel.writeInt(enabled ? 1 : 0);
	}
}
