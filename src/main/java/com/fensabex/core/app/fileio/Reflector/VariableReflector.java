/*
 * Snapshots a variable as its type code, name, UID, value and optional password flag and flags,
 * and rebuilds it through VariableFactory. For password string variables, a non-empty value is
 * passed through Crypto on save and again on load. createInstance builds the variable with the
 * transformed value; resolveToNew then also applies the password flag.
 */
package com.fensabex.core.app.fileio.Reflector;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Charsets;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.lib.crypto.Crypto;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableFactory;
import com.fensabex.core.workflow.model.var.StringVar;

public class VariableReflector
  implements IReflectable<Variable<?>>
{

  @JsonProperty
  public long type;

  @JsonProperty
  public String name;

  @JsonProperty
  public long uid;

  /**
   * Set only to true; for other variables it stays null and is left out of the JSON.
   */
  @JsonProperty
  @JsonInclude (JsonInclude.Include.NON_NULL)
  public Boolean isPassword;

  @JsonProperty
  public Object value;

  /**
   * Stored only when the variable's flags are positive; otherwise null and omitted.
   */
  @JsonProperty
  @JsonInclude (JsonInclude.Include.NON_NULL)
  public Integer flags;

  public VariableReflector()
  {

  }

  public VariableReflector( Variable<?> _variable )
  {
    this ();

    this.type  = _variable.getType();
    this.name  = _variable.getName ();
    this.uid   = _variable.getUID ();

    if( _variable instanceof StringVar )
    {
      if( ((StringVar) _variable).getIsPassword() )
      {
        this.isPassword = true;
      }
    }

    this.value = this.transformValueBeforeSerialize (_variable);

    if( _variable.getFlags () > 0 ) this.flags = _variable.getFlags ();
  }

  @Override
  public IReflectable<?> create ()
  {
    return new VariableReflector ();
  }

  @Override
  public Variable<?> resolveToNew ()
  {
    // May be null when the factory has no type for the stored code, and is then returned as null.
    Variable<?> variable = this.createInstance();

    // needs to happen after the value has been set!
    if( variable != null )
    {
      if( this.isPassword != null )
      {
        if( variable instanceof StringVar )
        {
          ((StringVar)variable).setIsPassword (this.isPassword);
        }
      }
    }

    return variable;
  }

  @Override
  public Variable<?> createInstance()
  {
    Variable<?> variable = VariableFactory.createVar (this.type, this.name, this.uid);

    if( variable != null )
    {
      // The value is transformed using this reflector's isPassword field, so decryption happens
      // before the variable itself is marked as a password.
      variable.setObjectValue ( this.transformValueAfterDeserialize (variable) );
    }

    return variable;
  }

  public Object transformValueBeforeSerialize ( Variable<?> _variable )
  {
    if( _variable instanceof StringVar )
    {
      if( ((StringVar)_variable).getIsPassword() )
      {
        // An empty password is stored unchanged. If encryption throws or gives null, the plain
        // value is stored and the failure is logged.
        if( !((StringVar)_variable).get ().isEmpty() && _variable.getValue () != null)
        {
          byte[] input = (((StringVar)_variable).get ()).getBytes (Charsets.UTF_8);

          try
          {
            byte[] encrypted = Crypto.encrypt (input);

            if( encrypted != null )
            {
              return new String (encrypted, Charsets.UTF_8);
            }
          }
          catch ( Exception e )
          {
            Logging.error("Could not encrypt password Variable! Saving as plain-text.");
          }

          return _variable.getValue ();
        }
        else
        {
          return _variable.getValue ();
        }
      }
    }

    return _variable.getValue();
  }

  public Object transformValueAfterDeserialize ( Variable<?> _variable )
  {
    // Only a non-empty String under a true password flag is decrypted. An IllegalArgumentException
    // keeps the stored text, any other exception yields "", and a null result keeps the stored
    // text.
    if ( this.isPassword != null && this.isPassword )
    {
      if ( this.value instanceof String )
      {
        if( !((String)this.value).isEmpty () )
        {
          byte[] input = ((String) this.value).getBytes (Charsets.UTF_8);

          try
          {
            byte[] decrypted = Crypto.decrypt (input);

            if( decrypted != null )
            {
              return new String (decrypted, Charsets.UTF_8);
            }
          }
          catch ( IllegalArgumentException e )
          {
            // value was not encrypted probably, return as it is
            return this.value;
          }
          catch ( Exception e )
          {
            Logging.error("Could not decrypt password Variable! Setting empty String for: " + _variable.getName () );

            return "";
          }

          return this.value;
        }
        else
        {
          return this.value;
        }
      }
    }

    return this.value;
  }

}
