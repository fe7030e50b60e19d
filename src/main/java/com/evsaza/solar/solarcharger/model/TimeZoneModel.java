package com.evsaza.solar.solarcharger.model;

import java.util.List;

/**
 * assets/timezone.json: {"stringarray_eng": {"item": ["(UTC+08:00)/Beijing", ...]}}.
 */
public class TimeZoneModel {
    private StringarrayEngBean stringarray_eng;

    public StringarrayEngBean getStringarray_eng() {
        return stringarray_eng;
    }

    public static class StringarrayEngBean {
        private List<String> item;

        public List<String> getItem() {
            return item;
        }
    }
}
