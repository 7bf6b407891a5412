package com.sg.welleza.api.hugefile;

/**
 * 대용량 파일을 나눈 한 조각과, 그것이 마지막 조각인지 여부
 */
public class SGHugeFile {

	private byte[] data;
	private boolean last;

	public SGHugeFile(byte[] data, boolean last) {
		this.data = data;
		this.last = last;
	}

	public byte[] getData() {
		return data;
	}

	public boolean isLast() {
		return last;
	}
}
