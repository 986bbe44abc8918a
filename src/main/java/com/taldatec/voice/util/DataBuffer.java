/*
 * Holder for a short array allocated at the given size, which mSize records.
 */
package com.taldatec.voice.util;

public class DataBuffer {

	public int mSize;
	public short[] mData = null;

	public DataBuffer(int _size) {
		this.mSize = _size;
		mData = new short[_size];
	}

}
