/*
 * Holds a BufferedImage so it can travel through serialization: before serializing, the image is
 * encoded as PNG into the Jackson-visible imageData bytes, and after deserializing those bytes are
 * decoded back into the image. The two hooks must run around the serializer in that order.
 * Encoding or decoding failures are logged, not thrown.
 */
package com.fensabex.core.workflow.model.port.image;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.lib.OCPSerializable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Wrapper / container class that can store an image for serialized transmission
 *
 */
public class BufferedImageWrapper implements OCPSerializable {
	@JsonProperty
	byte[] imageData;
	private BufferedImage image;

	public BufferedImageWrapper(BufferedImage _image) {
		this.image = _image;
	}

	public BufferedImageWrapper() {
		this.image = new BufferedImage(4,4,BufferedImage.TYPE_INT_ARGB);
	}

	@Override
	public void preSerializationHook() {
		if (image != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();;

			try {
				ImageIO.write(image, "png", baos);
				baos.flush();
				imageData = baos.toByteArray();
				baos.close();
			} catch (IOException _e) {
				Logging.logException(_e);
			}
		}
	}

	@Override
	public void postDeserializationHook() {
		try {
			image = ImageIO.read(new ByteArrayInputStream(imageData));
		} catch (IOException _e) {
			Logging.logException(_e);
		}
	}

	public BufferedImage getImage() {
		// ImageIO.read returns null when no reader recognizes the bytes, so a blank 4x4 ARGB
		// placeholder stands in then.
		if (image == null) {
			image = new BufferedImage(4,4,BufferedImage.TYPE_INT_ARGB);
		}
		return image;
	}
}
