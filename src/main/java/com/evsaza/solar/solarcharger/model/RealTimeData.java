/*
 * Serializable snapshot of device readings: voltage and current for PV, battery and load, a load
 * on/off flag, and model, version and MAC strings. Each power getter multiplies the stored voltage
 * and current on every call instead of keeping a separate field.
 */
package com.evsaza.solar.solarcharger.model;

import java.io.Serializable;

public class RealTimeData implements Serializable {

    /**
     * Numeric fields start at zero, so every power getter returns 0 until both of its setters have
     * run; the string fields start null.
     */
    private float pv_voltage = 0.0f;
    private float pv_current = 0.0f;
    private float battery_voltage = 0.0f;
    private float battery_current = 0.0f;
    private float load_voltage = 0.0f;
    private float load_current = 0.0f;
    private boolean load_state = false;
    private String model_name = null;
    private String stm_version = null;
    private String esp_version = null;
    private String device_mac = null;

    public String getDevice_mac() {
        return device_mac;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }

    public String getStm_version() {
        return stm_version;
    }

    public void setStm_version(String stm_version) {
        this.stm_version = stm_version;
    }

    public String getEsp_version() {
        return esp_version;
    }

    public void setEsp_version(String esp_version) {
        this.esp_version = esp_version;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public boolean isLoad_state() {
        return load_state;
    }

    public void setLoad_state(boolean load_state) {
        this.load_state = load_state;
    }

    public float getPv_voltage() {
        return pv_voltage;
    }

    public void setPv_voltage(float pv_voltage) {
        this.pv_voltage = pv_voltage;
    }

    public float getPv_current() {
        return pv_current;
    }

    public void setPv_current(float pv_current) {
        this.pv_current = pv_current;
    }

    /**
     * Product of the two floats: a voltage of 18.5 and a current of 2.0 give 37.0.
     */
    public float getPv_power() {
        return pv_current * pv_voltage;
    }

    public float getBattery_voltage() {
        return battery_voltage;
    }

    public void setBattery_voltage(float battery_voltage) {
        this.battery_voltage = battery_voltage;
    }

    public float getBattery_current() {
        return battery_current;
    }

    public void setBattery_current(float battery_current) {
        this.battery_current = battery_current;
    }

    /**
     * The sign follows the current, so a voltage of 12.0 with a current of -3.0 gives -36.0.
     */
    public float getBattery_power() {
        return battery_voltage * battery_current;
    }

    public float getLoad_voltage() {
        return load_voltage;
    }

    public void setLoad_voltage(float load_voltage) {
        this.load_voltage = load_voltage;
    }

    public float getLoad_current() {
        return load_current;
    }

    public void setLoad_current(float load_current) {
        this.load_current = load_current;
    }

    /**
     * Recomputed from the current fields on each call, so the result changes as soon as either
     * load setter runs.
     */
    public float getLoad_power() {
        return load_current * load_voltage;
    }

}
