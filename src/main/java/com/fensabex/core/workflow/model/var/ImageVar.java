/*
 * Holds a BufferedImage and accepts only IMAGE or ANY links; get and set are shorthands for the
 * image getter and setter.
 */
package com.fensabex.core.workflow.model.var;

import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.awt.image.BufferedImage;

public class ImageVar extends Variable<BufferedImage> {
	public ImageVar(String _name, long _uid) {
		// The start value is a blank 4x4 ARGB image, while reset stores null instead.
		super(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), VariableType.IMAGE, _name, _uid);
	}

	@Override
	public Variable<BufferedImage> clone() {
		ImageVar new_var = new ImageVar(getName(), getUID());
		new_var.setImageValue(getImageValue());
		return new_var;
	}

	@Override
	public void reset() {
		setValue(null);
	}

	@Override
	public void setValueFrom(Variable<?> _var) {
		// Another ImageVar gives its image directly. Any other variable gives its raw value only
		// if that value is a BufferedImage; otherwise null is stored.
		if (_var instanceof ImageVar)
			setValue(((ImageVar) _var).getImageValue());
		else {
			Object v = _var.getValue();
			if (v instanceof BufferedImage)
				setValue((BufferedImage) v);
			else
				setValue(null);
		}
	}
	
	public BufferedImage getImageValue() {
		return getValue();
	}

	public boolean setImageValue(BufferedImage _value) {
		return setValue(_value);
	}

	@Override
	public boolean isCompatible(long _type) {
		return _type == VariableType.IMAGE || _type == VariableType.ANY;
	}
	
	public BufferedImage get() {
		return getImageValue();
	}

	public void set(BufferedImage _value) {
		setImageValue(_value);
	}
}
