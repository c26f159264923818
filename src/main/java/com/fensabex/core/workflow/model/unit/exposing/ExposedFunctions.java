/*
 * Finds a unit's methods marked with ExposedUnitFunction by reflection and records each one as an
 * ExposedFunction in that unit's own ExposedFunctions instance. Output params come from the
 * method's own annotations and input params from the annotations on each method parameter. Only
 * annotations whose type is itself marked with OCParamAnnotation are kept, after
 * repeated-annotation containers have been unpacked into their elements. Looking up a function by
 * UID is a linear scan of the recorded list.
 */
package com.fensabex.core.workflow.model.unit.exposing;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.param.AnyPortParams;
import com.fensabex.core.workflow.model.port.param.ArrayPortParams;
import com.fensabex.core.workflow.model.port.param.BooleanPortParams;
import com.fensabex.core.workflow.model.port.param.ByteBufferPortParams;
import com.fensabex.core.workflow.model.port.param.CustomPortParams;
import com.fensabex.core.workflow.model.port.param.DoublePortParams;
import com.fensabex.core.workflow.model.port.param.ImagePortParams;
import com.fensabex.core.workflow.model.port.param.IndexPortParams;
import com.fensabex.core.workflow.model.port.param.IntegerPortParams;
import com.fensabex.core.workflow.model.port.param.LongPortParams;
import com.fensabex.core.workflow.model.port.param.OCParamAnnotation;
import com.fensabex.core.workflow.model.port.param.StringPortParams;
import com.fensabex.core.workflow.model.port.param.StructurePortParams;
import com.fensabex.core.workflow.model.port.param.TimecodePortParams;
import com.fensabex.core.workflow.model.port.param.TriggerPortParams;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;

public class ExposedFunctions {

	/**
	 * Normally set by the constructor; addFunction recreates it if it is null.
	 */
	private ArrayList<ExposedFunction> functions;

	public ExposedFunctions() {
		functions = new ArrayList<>();
	}

	/**
	 * getMethods covers public methods, inherited ones included, and its order is unspecified, so
	 * the order of the function list is not guaranteed. Results are appended to the unit's
	 * existing list, so calling this twice on the same unit records every function twice. It
	 * always returns true.
	 */
	public static boolean parseUnitFunctions(final Unit _unit) {
		Logging.trace("Checking for exposed functions in unit: " + _unit.getUnitName());
		final Method[] methods = _unit.getClass().getMethods();
		for (Method m : methods) {
			final ExposedUnitFunction[] uf_array = m.getAnnotationsByType(ExposedUnitFunction.class);

			for (ExposedUnitFunction uf : uf_array) {
				final ExposedFunction function = new ExposedFunction(m, uf.name(), _unit, uf.uid());
				function.annotation = uf;
				
				// Outputs and inputs go into separate lists, so the order of these two calls does
				// not change either list.
				checkOutputPortParams(function, m);
				checkInputPortParams(function, m);

				_unit.getExposedFunctions().addFunction(function);
			}

		}

		return true;
	}

	private static void checkInputPortParams(final ExposedFunction _function, final Method _m) {
		// Parameters without a param annotation add nothing, and a parameter with several adds
		// several inputs. For that reason, input params need not line up index for index with the
		// method's parameters.
		for (final Parameter p : _m.getParameters()) {
			for (final Annotation ann : p.getAnnotations()) {

				checkAnnotation(ann, false, _function);
			}
		}
	}

	private static void checkOutputPortParams(final ExposedFunction _function, final Method _m) {
		// Any method annotation marked with @OCParamAnnotation is an output parameter
		final Annotation[] annotation_array = _m.getAnnotations();
		for (Annotation ann : annotation_array) {
			// Unpack repeated (container) annotations of each port type
			if (ann instanceof TriggerPortParams) {
				for (Annotation annItr : ((TriggerPortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof BooleanPortParams) {
				for (Annotation annItr : ((BooleanPortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof IntegerPortParams) {
				for (Annotation annItr : ((IntegerPortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof ImagePortParams) {
				for (Annotation annItr : ((ImagePortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof TimecodePortParams) {
				for (Annotation annItr : ((TimecodePortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof IndexPortParams) {
				for (Annotation annItr : ((IndexPortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof LongPortParams) {
				for (Annotation annItr : ((LongPortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof DoublePortParams) {
				for (Annotation annItr : ((DoublePortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof StringPortParams) {
				for (Annotation annItr : ((StringPortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof ArrayPortParams) {
				for (Annotation annItr : ((ArrayPortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof AnyPortParams) {
				for (Annotation annItr : ((AnyPortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof StructurePortParams) {
				for (Annotation annItr : ((StructurePortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof ByteBufferPortParams) {
				for (Annotation annItr : ((ByteBufferPortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else if (ann instanceof CustomPortParams) {
				for (Annotation annItr : ((CustomPortParams) ann).value()) {
					checkAnnotation(annItr, true, _function);
				}
			} else {
				// Single, non-repeated annotations land here, including the ExposedUnitFunction
				// marker itself, which checkAnnotation drops unless its type carries
				// OCParamAnnotation.
				checkAnnotation(ann, true, _function);
			}
		}
	}

	private static void checkAnnotation(final Annotation _ann, final boolean _isOutput, final ExposedFunction _function) {
		// This is a meta-annotation test on the annotation's type, not on the method or parameter.
		// For example, a param annotation whose type is marked with OCParamAnnotation passes, and
		// any other annotation is silently ignored.
		if (_ann.annotationType().getAnnotation(OCParamAnnotation.class) != null) {
			// We found a parameter! Add it!
			_function.addParam(_ann, _isOutput);
		}
	}

	/**
	 * It is private yet reachable from the static parseUnitFunctions, because both belong to this
	 * class. The parser calls it on the unit's instance.
	 */
	private void addFunction(final ExposedFunction _function) {
		if (this.functions == null) {
			this.functions = new ArrayList<ExposedFunction>();
		}

		this.functions.add(_function);
	}

	/**
	 * @return the functions
	 */
	public List<ExposedFunction> getFunctions() {
		// Returns the live list, not a copy.
		return functions;
	}

	/**
	 * Expects the long form produced by FourCC.stringToFourCC, not the annotation's string. If two
	 * functions share a UID, the first one recorded wins. Returns null when nothing matches.
	 */
	public ExposedFunction getFunctionByUID(final long _functionUid) {
		for (final ExposedFunction func : functions) {
			if ( func.getUID() == _functionUid) {
				return func;
			}
		}
		
		return null;
	}

}
