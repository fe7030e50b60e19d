/*
 * PV subclass that assigns the inherited voltage, current and time fields directly and adds
 * nothing else.
 */
package com.evsaza.solar.solarcharger.model;

public class BT extends PV {


    public BT(float voltage, float current, String time) {
        this.voltage = voltage;
        this.current = current;
        this.time = time;
    }
}
