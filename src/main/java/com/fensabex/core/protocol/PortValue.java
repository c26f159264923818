/*
 * Carries a port's id, name, type code and value for the protocol. make(Port) checks the port's
 * kind in a fixed order, and the first matching branch decides how the value is read. It then
 * hands off to the generic factory, which only passes its four arguments to the constructor.
 */
package com.fensabex.core.protocol;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.builtin.VariableUnit;
import com.fensabex.core.workflow.model.port.ByteBufferPort;
import com.fensabex.core.workflow.model.port.ColorPort;
import com.fensabex.core.workflow.model.port.ObjectPort;
import com.fensabex.core.workflow.model.port.StructurePort;
import com.fensabex.core.workflow.model.port.UnitPort;

import java.util.ArrayList;

/**
 * Entity to hold port value information. This extends IdName to provide the
 * port name.
 *
 */
public class PortValue<T> extends IdName
{
	public static <D> PortValue<D> make(String _id, String _name, String _valueTypeStr, D _value)
	{
		return new PortValue<D>(_id, _name, _valueTypeStr, _value);
	}

	public static PortValue<?> make(Port<?> port)
	{
		PortValue<?> portValue;

		// Unit ports send the referenced unit as an id and name pair rather than the unit object
		// itself.
		if (port instanceof UnitPort)
		{
			IdName idName = new IdName(((UnitPort) port).getValue().getUuid(), ((UnitPort) port).getValue().getName());
			portValue = make(OCP.createPortID(port), port.getName(),
					VariableType.fourCCFromVarType(VariableType.UNIT), idName);
		}
		else if (port instanceof ObjectPort)
		{
			// Object ports send the text of the value's toString.
			portValue = make(OCP.createPortID(port), port.getName(),
					VariableType.fourCCFromVarType(VariableType.UNIT), ((ObjectPort) port).getValue().toString());
		}
		else if (port.getUnitReference() instanceof VariableUnit)
		{
			// A port whose unit reference is a VariableUnit takes its name, type and value from
			// the referenced variable rather than from the port. This check runs before the color,
			// byte buffer and structure checks, so it wins over them.
			final Variable<?> varRef = ((VariableUnit) port.getUnitReference()).getVariableRef();
			portValue = make(OCP.createPortID(port), varRef.getName(),
					VariableType.fourCCFromVarType(varRef.getType()), varRef.getValue());
		}
		else if (port instanceof ColorPort)
		{
			final ColorPort cport = (ColorPort) port;
			portValue = make(OCP.createPortID(port), port.getName(), VariableType.fourCCFromVarType(port.getType()),
					cport.getValue().getRGBComponents(null));
		}
		else if (port instanceof ByteBufferPort)
		{
			final byte[] value = ((ByteBufferPort) port).getByteArray();
			// Copies the primitive bytes into a list of boxed Byte values, one entry per byte, in
			// the same order.
			final ArrayList<Byte> bl = new ArrayList<Byte>();
			for (final byte b : value)
			{
				bl.add(b);
			}
			portValue = make(OCP.createPortID(port), port.getName(), VariableType.fourCCFromVarType(port.getType()),
				bl);
		}
		else if (port instanceof StructurePort)
		{
			portValue = make(OCP.createPortID(port), port.getName(), VariableType.fourCCFromVarType(port.getType()),
				((StructurePort) port).get().toMap());
		}
		else
		{
			portValue = make(OCP.createPortID(port), port.getName(), VariableType.fourCCFromVarType(port.getType()),
				port.getValue());
		}

		return portValue;
	}

	/**
	 * Type code string, as produced by VariableType.fourCCFromVarType in make.
	 */
	private String portValueType;
	private T value;

	public PortValue()
	{
		this(null, null, null, null);
	}

	public PortValue(final String _id, final String _name, final String _valueType, final T _value)
	{
		super();
		setId(_id);
		setName(_name);
		this.portValueType = _valueType;
		this.value = _value;
	}

	public String getPortValueType()
	{
		return this.portValueType;
	}

	public void setPortValueType(final String valueType)
	{
		this.portValueType = valueType;
	}

	public T getValue()
	{
		return this.value;
	}

	public void setValue(final T value)
	{
		this.value = value;
	}
}
