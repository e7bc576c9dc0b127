/*
 * Builds an HTTP server hosting five JAX-RS resources, each handed its backing object, with file
 * data under one directory split into microflow and sort folders. The esclient URL handler is made
 * visible before the server starts, so URLs with that scheme reach the in-memory pipes.
 */
package com.pb.spectrum.platform.server.runtime.core.ws;

import com.g1.dcg.server.classloader.ClassLoaderManager;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.executor.impl.MicroFlowFileFactory;
import com.pb.spectrum.platform.server.runtime.core.service.StandInServiceRuntime;
import com.pb.spectrum.platform.server.runtime.core.sort.distributed.SortDistributorManager;
import com.pb.spectrum.platform.server.runtime.core.ws.dataflow.microflow.MicroFlowDataJAXRSService;
import com.pb.spectrum.platform.server.runtime.core.ws.dataflow.sort.DistributedSortJAXRSService;
import com.pb.spectrum.platform.server.runtime.core.ws.protocol.esclient.ESClientJAXRSService;
import com.pb.spectrum.platform.server.runtime.core.ws.remote.RemoteClassLoaderJAXRSService;
import com.pb.spectrum.platform.server.runtime.core.ws.service.ServiceGatewayJAXRSService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URI;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JAXRSServer {
    private static final Logger logger = LoggerFactory.getLogger(JAXRSServer.class);

    /**
     * Arguments are port then data directory, defaulting to 8080 and data; a non-numeric port
     * throws NumberFormatException.
     */
    public static void main(String[] args) {
        File data = new File(args.length > 1 ? args[1] : "data");
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, data);
        // Logs the bound port, which differs from the argument when 0 asks for any free port.
        logger.info("Serving on port {}, data directory {}", server.getAddress().getPort(), data.getAbsolutePath());
    }

    public static HttpServer start(int port, File data) {
        // java.net.URL looks for a class named <package>.<scheme>.Handler, so esclient URLs
        // resolve to protocol.esclient.Handler; this must be set before the first such URL is
        // built, and it overwrites any earlier value.
        System.setProperty("java.protocol.handler.pkgs", "com.pb.spectrum.platform.server.runtime.core.protocol");

        MicroFlowDataJAXRSService microFlowData = new MicroFlowDataJAXRSService();
        microFlowData.setMicroFlowFileFactory(new MicroFlowFileFactory(new File(data, "microflow")));
        DistributedSortJAXRSService distributedSort = new DistributedSortJAXRSService();
        distributedSort.setSortDistributorManager(new SortDistributorManager(new File(data, "sort")));
        RemoteClassLoaderJAXRSService remoteClassLoader = new RemoteClassLoaderJAXRSService();
        remoteClassLoader.setClassLoaderManager(new ClassLoaderManager());
        ServiceGatewayJAXRSService serviceGateway = new ServiceGatewayJAXRSService();
        serviceGateway.setServiceGateway(new StandInServiceRuntime());

        // Registered as instances, so each object, with its injected dependency, serves every
        // request.
        ResourceConfig config = new ResourceConfig().registerInstances(microFlowData, distributedSort,
                new ESClientJAXRSService(), remoteClassLoader, serviceGateway);
        return JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/"), config);
    }
}
