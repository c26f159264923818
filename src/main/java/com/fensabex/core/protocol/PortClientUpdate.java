/*
 * Observes one port and pushes its value to one client. update reacts only to VALUE_CHANGED
 * notifications. onValueChanged then builds a portValueUpdate response carrying the port id, name,
 * type code and current value. It stamps the response with the current time in milliseconds, packs
 * it and sends it.
 */
package com.fensabex.core.protocol;

import com.fensabex.absint.AbsintClient;
import com.fensabex.absint.Packer;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.lib.Observable;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.VariableObserver;
import com.fensabex.core.workflow.model.VariableType;

import java.util.Date;

public class PortClientUpdate implements VariableObserver
{
	protected AbsintClient client = null;
	protected Port<?> port = null;

	public PortClientUpdate(final AbsintClient _client, final Port<?> _port)
	{
		this.client = _client;
		this.port = _port;
	}

	public AbsintClient getClient()
	{
		return client;
	}

	public void onValueChanged(final Port<?> _port)
	{
		// This is a reference comparison: a notification about any other port instance is logged
		// and dropped, so nothing is sent.
		if (_port != this.port)
		{
			Logging.error("onValueChanged: different port");
			return;
		}

		final Response response = new Response();
		response.setCommand(OCP.portValueUpdate);
		final PortValue<?> data = PortValue.make(OCP.createPortID(this.port), this.port.getName(),
				VariableType.fourCCFromVarType(this.port.getType()), this.port.getValue());
		response.setData(data);
		response.setTimestamp(new Date().getTime());

		this.client.send(Packer.pack(response));
	}

	@Override
	public void update(final Observable o, final Object arg)
	{
		final ChangeData data = (ChangeData) arg;
		switch (data.getType())
		{
		case VALUE_CHANGED:
			onValueChanged((Port<?>) data.getVariable());
			break;
		default:
			break;
		}
	}
}
