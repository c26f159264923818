/*
 * Creates a new concrete Variable subclass for a VariableType code with the given name and uid,
 * using one branch per supported code.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.workflow.model.var.AnyVar;
import com.fensabex.core.workflow.model.var.ArrayVar;
import com.fensabex.core.workflow.model.var.BooleanVar;
import com.fensabex.core.workflow.model.var.ColorVar;
import com.fensabex.core.workflow.model.var.DoubleVar;
import com.fensabex.core.workflow.model.var.ImageVar;
import com.fensabex.core.workflow.model.var.IndexVar;
import com.fensabex.core.workflow.model.var.IntegerVar;
import com.fensabex.core.workflow.model.var.LongVar;
import com.fensabex.core.workflow.model.var.StringVar;

public class VariableFactory {
  /**
   * Only the ten codes tested below produce a variable. Any other code, for example TRIGGER, UNIT,
   * STRUCTURE, BYTEBUFFER, OBJECT or URL, leaves new_var null, and null is returned, so callers
   * must check the result.
   */
  public static Variable<?> createVar(long _type, String _name, long _uid) {
    Variable<?> new_var = null;
    if (_type == VariableType.BOOLEAN) {
      new_var = new BooleanVar(_name, _uid);
    } else if (_type == VariableType.INTEGER) {
      new_var = new IntegerVar(_name, _uid);
    } else if (_type == VariableType.LONG) {
      new_var = new LongVar(_name, _uid);
    } else if (_type == VariableType.INDEX) {
      // IndexVar is the only variable here built with an extra middle argument, passed as null.
      new_var = new IndexVar(_name, null, _uid);
    } else if (_type == VariableType.DOUBLE) {
      new_var = new DoubleVar(_name, _uid);
    } else if (_type == VariableType.STRING) {
      new_var = new StringVar(_name, _uid);
    } else if (_type == VariableType.ARRAY) {
      new_var = new ArrayVar(_name, _uid);
    } else if (_type == VariableType.COLOR) {
      new_var = new ColorVar(_name, _uid);
    } else if (_type == VariableType.IMAGE) {
      new_var = new ImageVar(_name, _uid);
    } else if (_type == VariableType.ANY) {
      new_var = new AnyVar(_name, _uid);
    }
    return new_var;
  }
}
