// Stand-in for the com.sun.image.codec.jpeg encoder, which current JDKs no longer have: only the
// members this project calls, handing the work on to javax.imageio's JPEG writer.
package com.sun.image.codec.jpeg;

/**
 * Encoding settings: the quality from 0.0 to 1.0 handed to the JPEG writer.
 */
public class JPEGEncodeParam {
	float quality = 0.75f;

	/**
	 * forceBaseline is ignored, unlike the JDK codec, which clamped the tables with it.
	 */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
