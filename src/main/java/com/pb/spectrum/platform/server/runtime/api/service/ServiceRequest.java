/*
 * Mutable request bean that names a service and carries its input map; both stay null until set.
 */
package com.pb.spectrum.platform.server.runtime.api.service;

import java.util.Map;

public class ServiceRequest {

    private String serviceName;
    /**
     * Stored by reference, so later changes to the caller's map show through.
     */
    private Map<String, Object> data;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
