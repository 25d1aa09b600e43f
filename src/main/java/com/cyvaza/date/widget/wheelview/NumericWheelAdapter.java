/*
 * Adapter for a run of whole numbers: index i shows minValue + i, either plain or through the
 * format pattern, and any index outside the range gives null.
 */
package com.cyvaza.date.widget.wheelview;

/**
 * Wheel items minValue..maxValue, written with an optional String.format pattern such as "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int len = Integer.toString(max).length();
		// Counts the digits of the larger magnitude and adds one for a minus sign: -5..12 gives 2
		// + 1 = 3.
		return minValue < 0 ? len + 1 : len;
	}
}
