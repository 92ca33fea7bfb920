/*
 * Maps a wheel position to text: position 0 stands for minValue and each later position for the
 * next integer, shown as digits or taken from labels.
 */
package com.cysabex.common.dialog.Slider;

/**
 * @Description:数字滚轮适配器：显示 minValue 到 maxValue 的数字，或（useLabels 时）labels 中对应下标的文字
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private boolean useLabels;
	private String[] labels;

	public NumericWheelAdapter(int minValue, int maxValue, boolean useLabels, String[] labels) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.useLabels = useLabels;
		this.labels = labels;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		// With labels, the value and not the position is the array subscript, so labels must reach
		// index maxValue; e.g. min 1, max 12, position 0 reads labels[1].
		return useLabels ? labels[value] : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Widest entry in characters, found by building every item; an empty range (maxValue below
		// minValue) gives 0.
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			max = Math.max(max, getItem(i).length());
		}
		return max;
	}
}
