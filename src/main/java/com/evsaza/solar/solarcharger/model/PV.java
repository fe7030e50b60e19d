/*
 * Holds one voltage, current and time reading behind getters; the fields are protected so BT and
 * LD can assign them after the empty constructor runs.
 */
package com.evsaza.solar.solarcharger.model;

public class PV {

    public float getVoltage() {
        return voltage;
    }

    public float getCurrent() {
        return current;
    }

    public String getTime() {
        return time;
    }

    protected float voltage;
    protected float current;
    protected String time;

    public PV(float voltage, float current, String time) {
        this.voltage = voltage;
        this.current = current;
        this.time = time;
    }

    public PV() {

    }
}
