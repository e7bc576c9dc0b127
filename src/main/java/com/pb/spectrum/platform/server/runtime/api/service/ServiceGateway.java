/*
 * Contract that turns one service request into a response or a checked failure.
 */
package com.pb.spectrum.platform.server.runtime.api.service;

public interface ServiceGateway {

    ServiceResponse process(ServiceRequest request) throws ServiceGatewayException;
}
