package com.mm.db;

/**
 * 描述：门口机 (devices row with type 1); subscribe tells whether its calls are pushed.
 */
public class DoorDevice extends Device {
    private static final long serialVersionUID = 1L;

    private int subscribe;

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }
}
