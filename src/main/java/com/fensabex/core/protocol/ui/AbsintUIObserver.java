/*
 * Forwards UI value events to a remote client: each broadcast wraps the data in a Response tagged
 * with a protocol code, packs it with Packer and sends it through the AbsintClient given at
 * construction.
 */
package com.fensabex.core.protocol.ui;

import com.fensabex.absint.AbsintClient;
import com.fensabex.absint.Packer;
import com.fensabex.core.protocol.OCP;
import com.fensabex.core.protocol.Response;
import com.fensabex.core.workflow.model.ui.IUIObserver;

public class AbsintUIObserver implements IUIObserver {

    /**
     * Set only by the constructor; a null client makes both broadcasts fail with a
     * NullPointerException.
     */
    private AbsintClient client = null;

    public AbsintUIObserver(AbsintClient _client) {
        client = _client;
    }

    public AbsintClient getClient() {
        return client;
    }

	/* (non-Javadoc)
	 * @see com.fensabex.core.workflow.model.ui.IUIObserver#broadcastValueChange(java.lang.Object)
	 */
    @Override
    public void broadcastValueChange(Object _data) {
        client.send(Packer.pack(new Response(OCP.uiportValueUpdate, _data)));
    }

	/* (non-Javadoc)
	 * @see com.fensabex.core.workflow.model.ui.IUIObserver#broadcastValueAdd(java.lang.Object)
	 */
    @Override
    public void broadcastValueAdd(Object _data) {
        // Additions are tagged linkUI, not the uiportValueUpdate code used for value changes.
        client.send(Packer.pack(new Response(OCP.linkUI, _data)));
    }
}
