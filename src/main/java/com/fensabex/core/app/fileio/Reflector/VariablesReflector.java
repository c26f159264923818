/*
 * Wraps a whole list of variables for JSON as one VariableReflector per entry, in the same order.
 * It rebuilds them into a VariablesArrayWrapper.
 */
package com.fensabex.core.app.fileio.Reflector;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fensabex.core.workflow.model.Variable;

import java.util.ArrayList;

public class VariablesReflector
  implements IReflectable<VariablesArrayWrapper>
{

  @JsonProperty
  public ArrayList<VariableReflector> variables;

  public VariablesReflector()
  {

  }

  public VariablesReflector ( ArrayList<Variable<?>> _variables )
  {
    this();

    this.variables = new ArrayList<> ();
    _variables.forEach (_variable -> this.variables.add (new VariableReflector (_variable)));
  }


  @Override
  public VariablesReflector create ()
  {
    return new VariablesReflector ();
  }

  @Override
  public VariablesArrayWrapper resolveToNew ()
  {
    ArrayList<Variable<?>> vars = new ArrayList<> ();
    // Unlike createInstance, this also applies each password flag. A null list throws
    // NullPointerException, and variables of unknown type appear as null entries.
    this.variables.forEach (_variableReflector -> vars.add (_variableReflector.resolveToNew()));

    return new VariablesArrayWrapper (vars);
  }

  @Override
  public VariablesArrayWrapper createInstance ()
  {
    ArrayList<Variable<?>> vars = new ArrayList<> ();
    this.variables.forEach (_variableReflector -> vars.add (_variableReflector.createInstance()));

    return new VariablesArrayWrapper (vars);
  }
}
