/*
 * Adapts a BufferedImage for zxing decoding by wrapping zxing's j2se luminance source and
 * forwarding every call to it.
 */
package com.quavora.z1.core.util.qrcode;

import com.google.zxing.LuminanceSource;

import java.awt.image.BufferedImage;

/**
 * 基于 BufferedImage 的 zxing 亮度源(二维码解析用), 委托给 zxing javase 的同名 final 类
 */
public class BufferedImageLuminanceSource extends LuminanceSource {

	private final LuminanceSource source;

	public BufferedImageLuminanceSource(BufferedImage image) {
		this(new com.google.zxing.client.j2se.BufferedImageLuminanceSource(image));
	}

	/**
	 * The private constructor lets the public one build the delegate first and pass its width and
	 * height to the superclass.
	 */
	private BufferedImageLuminanceSource(LuminanceSource source) {
		super(source.getWidth(), source.getHeight());
		this.source = source;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}

	@Override
	public boolean isCropSupported() {
		return source.isCropSupported();
	}

	@Override
	public LuminanceSource crop(int left, int top, int width, int height) {
		// Crop and rotate return the delegate's own objects, not instances of this class.
		return source.crop(left, top, width, height);
	}

	@Override
	public boolean isRotateSupported() {
		return source.isRotateSupported();
	}

	@Override
	public LuminanceSource rotateCounterClockwise() {
		return source.rotateCounterClockwise();
	}
}
