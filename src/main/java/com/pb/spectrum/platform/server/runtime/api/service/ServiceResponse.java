/*
 * Mutable bean carrying a service's output map, null until set and kept by reference.
 */
package com.pb.spectrum.platform.server.runtime.api.service;

import java.util.Map;

public class ServiceResponse {

    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
