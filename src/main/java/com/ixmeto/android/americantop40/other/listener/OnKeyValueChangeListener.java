package com.ixmeto.android.americantop40.other.listener;

import com.ixmeto.android.americantop40.util.Util;

/**
 * reusable listener for when a value changes
 *
 */
public abstract class OnKeyValueChangeListener {
	
	/**
	 * 
	 * @param value	value
	 * @param key	key
	 */
	public abstract void valueChanged(int value, int key);
	
	/**
	 * 
	 * @param valueStr	value as a string, zero if not valid
	 * @param key	key
	 */
	public void valueChanged(String valueStr, int key) {
		
		// Invalid strings arrive as zero, so a real zero looks the same as bad input.
		this.valueChanged(Util.zeroIfNotValid(valueStr), key);
	}
	
	/**
	 * 
	 * @param valueFloat	value, truncated to an int
	 * @param key	key
	 */
	public void valueChanged(float valueFloat, int key) {
		
		// The cast truncates toward zero: 2.9 gives 2, -2.9 gives -2.
		this.valueChanged((int) valueFloat, key);
	}
}
