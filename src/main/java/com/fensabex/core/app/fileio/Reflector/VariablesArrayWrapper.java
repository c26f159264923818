/*
 * Holds a list of live variables as VariablesReflector's result; the constructor keeps the list it
 * is given.
 */
package com.fensabex.core.app.fileio.Reflector;

import com.fensabex.core.workflow.model.Variable;

import java.util.ArrayList;

public class VariablesArrayWrapper
{
  public ArrayList<Variable<?>> variables;

  public VariablesArrayWrapper ()
  {

  }

  public VariablesArrayWrapper ( ArrayList<Variable<?>> _variables )
  {
    this.variables = _variables;
  }

}
