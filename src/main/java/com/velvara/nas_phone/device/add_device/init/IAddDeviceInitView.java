/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.velvara.nas_phone.device.add_device.init;

public class IAddDeviceInitView {
}
