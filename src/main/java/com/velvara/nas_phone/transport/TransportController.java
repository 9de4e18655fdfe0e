/*
 * Stores the ITransportView handed to its constructor; the class defines no other behaviour.
 */
package com.velvara.nas_phone.transport;

public class TransportController {

    private ITransportView mTransportView = null;

    public TransportController(ITransportView mTransportView) {
        this.mTransportView = mTransportView;
    }

}
