/*
 * Stores the view passed to its constructor in a field and defines no other behaviour.
 */
package com.velvara.nas_phone.device.add_device.init;

public class AddDeviceInitController {

    private IAddDeviceInitView mView;

    public AddDeviceInitController(IAddDeviceInitView view) {
        mView = view;
    }
}
