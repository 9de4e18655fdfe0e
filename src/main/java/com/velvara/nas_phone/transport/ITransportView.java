/*
 * Empty interface that TransportController keeps as its view; it declares no methods.
 */
package com.velvara.nas_phone.transport;

public interface ITransportView{


}
