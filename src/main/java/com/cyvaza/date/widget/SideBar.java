package com.cyvaza.date.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The city list's letter bar (activity.date.citylist.SideBar) bound to a ListView: touching a
 * letter scrolls the list to the first row of that section (the adapter must be a
 * SectionIndexer keyed by the letter's char), and setSelection marks the letter of the rows in
 * view.
 */
public class SideBar extends com.cyvaza.date.activity.date.citylist.SideBar implements
		com.cyvaza.date.activity.date.citylist.SideBar.OnTouchingLetterChangedListener {

	private ListView listView;
	private int selection = -1;
	private final Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		setOnTouchingLetterChangedListener(this);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		Adapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(s.charAt(0));
			if (position != -1) {
				listView.setSelection(position + listView.getHeaderViewsCount());
			}
		}
	}

	/** Marks LETTERS[index]; -1 marks none. */
	public void setSelection(int index) {
		if (selection != index) {
			selection = index;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (selection >= 0 && selection < LETTERS.length) {
			// 在原字母上以高亮色重绘选中的字母
			int singleHeight = getHeight() / LETTERS.length;
			paint.reset();
			paint.setColor(Color.parseColor("#3399ff"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(23);
			paint.setFakeBoldText(true);
			float x = getWidth() / 2 - paint.measureText(LETTERS[selection]) / 2;
			canvas.drawText(LETTERS[selection], x, singleHeight * selection + singleHeight, paint);
		}
	}
}
