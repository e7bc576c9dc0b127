package com.pb.spectrum.platform.server.runtime.core.service;

import com.pb.spectrum.platform.server.runtime.api.service.ServiceGateway;
import com.pb.spectrum.platform.server.runtime.api.service.ServiceRequest;
import com.pb.spectrum.platform.server.runtime.api.service.ServiceResponse;

/**
 * A stand-in for the server's service runtime, which runs named services and is not part of
 * this project: it answers every request with the request's own data.
 */
public class StandInServiceRuntime implements ServiceGateway {

    @Override
    public ServiceResponse process(ServiceRequest request) {
        ServiceResponse response = new ServiceResponse();
        response.setData(request.getData());
        return response;
    }
}
