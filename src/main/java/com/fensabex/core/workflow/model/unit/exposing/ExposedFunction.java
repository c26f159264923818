/*
 * Describes one unit method marked with ExposedUnitFunction, as built by
 * ExposedFunctions.parseUnitFunctions. It holds the reflected Method, its name, the owning unit
 * and a numeric UID converted from the annotation's uid string with FourCC. It also holds two
 * lists of parameter descriptors: outputs come from method annotations and inputs from parameter
 * annotations. The annotation field is public and is assigned after construction.
 */
package com.fensabex.core.workflow.model.unit.exposing;

import com.fensabex.core.lib.FourCC;
import com.fensabex.core.workflow.model.Unit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;

/*
 * This object contains details of an exposed unit function
 */
public class ExposedFunction {

	private final Method method;
	private final String name;
	private final Unit unit;

	private final ArrayList<ExposedFunctionParam> inputParams;

	private final ArrayList<ExposedFunctionParam> outputParams;
	
	/**
	 * Numeric form of the annotation's uid string, which ExposedFunctions.getFunctionByUID
	 * compares against.
	 */
	private final long		uid;

	/**
	 * Null until parseUnitFunctions assigns it right after construction.
	 */
	public ExposedUnitFunction annotation;
	
	/**
	 * Package-private, so instances are created only inside the exposing package, in practice by
	 * parseUnitFunctions.
	 */
	ExposedFunction(final Method _method, final String _name, final Unit _unit, final String _uid ) {
		this.method = _method;
		this.unit = _unit;
		this.name = _name;
		this.inputParams = new ArrayList<>();
		this.outputParams = new ArrayList<>();
		this.uid = FourCC.stringToFourCC(_uid);
	}

	/**
	 * @param _annotation
	 */
	public void addInputParam(final Annotation _annotation) {
		final ExposedFunctionParam param = new ExposedFunctionParam(this, _annotation);

		this.inputParams.add(param);
	}

	/**
	 * @param _annotation
	 */
	public void addOutputParam(final Annotation _annotation) {
		final ExposedFunctionParam param = new ExposedFunctionParam(this, _annotation);

		this.outputParams.add(param);
	}

	/**
	 * 
	 * @param _annotation
	 * @param _isOutput
	 */
	public void addParam(final Annotation _annotation, final boolean _isOutput) {
		// Each call appends one param, so parameters keep the order in which the annotations were
		// discovered.
		if (_isOutput) {
			this.addOutputParam(_annotation);
		} else {
			this.addInputParam(_annotation);
		}
	}

	/**
	 * @return the unit
	 */
	public Unit getUnit() {
		return unit;
	}

	/**
	 * @return the inputParams
	 */
	public Iterable<ExposedFunctionParam> getInputParams() {
		// Returns the backing list itself rather than a copy, so callers see params added later.
		return inputParams;
	}

	/**
	 * @return the method
	 */
	public Method getMethod() {
		return this.method;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the uid
	 */
	public long getUID() {
		return this.uid;
	}

	/**
	 * @return the outputParams
	 */
	public Iterable<ExposedFunctionParam> getOutputParams() {
		return outputParams;
	}

}
