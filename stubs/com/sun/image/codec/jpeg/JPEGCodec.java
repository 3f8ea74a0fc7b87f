// Stand-in for the com.sun.image.codec.jpeg encoder, which current JDKs no longer have: only the
// members this project calls, handing the work on to javax.imageio's JPEG writer.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {
	/**
	 * bimg is ignored here; the JDK codec derived its settings from the image.
	 */
	public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bimg) {
		return new JPEGEncodeParam();
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out, JPEGEncodeParam param) {
		return new JPEGImageEncoder(out, param);
	}
}
