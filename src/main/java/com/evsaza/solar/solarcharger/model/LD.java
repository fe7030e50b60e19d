/*
 * PV subclass that assigns the inherited voltage, current and time fields directly and adds
 * nothing else.
 */
package com.evsaza.solar.solarcharger.model;

public class LD extends PV {

    public LD(float voltage, float current, String time) {
        this.voltage = voltage;
        this.current = current;
        this.time = time;
    }
}
