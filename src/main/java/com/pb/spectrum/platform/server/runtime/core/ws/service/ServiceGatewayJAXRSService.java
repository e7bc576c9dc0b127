/*
 * Publishes a ServiceGateway as a JSON endpoint at POST /service/process. Each request goes
 * unchanged to the injected delegate, and its response is returned as is.
 */
package com.pb.spectrum.platform.server.runtime.core.ws.service;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.platform.server.runtime.api.service.ServiceGateway;
import com.pb.spectrum.platform.server.runtime.api.service.ServiceGatewayException;
import com.pb.spectrum.platform.server.runtime.api.service.ServiceRequest;
import com.pb.spectrum.platform.server.runtime.api.service.ServiceResponse;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Manager
@Path("/service")
public class ServiceGatewayJAXRSService implements ServiceGateway {

    /**
     * The delegate that does the real processing. It must be set through setServiceGateway before
     * a request arrives.
     */
    private ServiceGateway serviceGateway;

    public ServiceGatewayJAXRSService() {
    }

    public void setServiceGateway(ServiceGateway serviceGateway) {
        this.serviceGateway = serviceGateway;
    }

    @Override
    @POST
    @Path("/process")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ServiceResponse process(ServiceRequest request) throws ServiceGatewayException {
        // A ServiceGatewayException from the delegate propagates unchanged, leaving its mapping to
        // an HTTP status to the JAX-RS runtime.
        return this.serviceGateway.process(request);
    }

}
