package com.evsaza.solar.solarcharger.model;

import java.util.List;

/**
 * The power history reply: one DataBean a day (a month for the year), oldest first.
 */
public class GetHistoryDataModel {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String time;
        private float powerGeneration;
        private float powerConsumption;

        public String getTime() {
            return time;
        }

        public float getPowerGeneration() {
            return powerGeneration;
        }

        public float getPowerConsumption() {
            return powerConsumption;
        }
    }
}
