/*
 * Holder for a byte array allocated at the given size, which mSize records.
 */
package com.taldatec.voice.util;

public class ByteBuffer {

	public int mSize;
	public byte[] mData = null;

	public ByteBuffer(int _size) {
		this.mSize = _size;
		mData = new byte[_size];
	}

}
