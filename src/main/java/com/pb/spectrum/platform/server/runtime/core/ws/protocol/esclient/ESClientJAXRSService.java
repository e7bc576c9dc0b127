/*
 * Bridges HTTP requests to esclient: URL connections, so a remote caller can read from or write to
 * a stream named by a key under /esclient/v1.0/{key}. Both methods build the same URL with
 * register=false and leave it to the esclient scheme's URL handler to resolve the key. The class
 * keeps no state beyond its logger.
 */
package com.pb.spectrum.platform.server.runtime.core.ws.protocol.esclient;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.platform.server.runtime.core.protocol.esclient.StreamClosedException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/esclient")
@Manager
public class ESClientJAXRSService {
    private static final Logger logger = LoggerFactory.getLogger(
            ESClientJAXRSService.class);


    @GET
    @Produces(MediaType.APPLICATION_OCTET_STREAM + ";charset=UTF-8")
    @Path("/v1.0/{key}")
    public Response getStream(
            @PathParam("key")
            String key
    ) throws IOException {
        logger.debug("GET request for key={}", key);

        URL url = new URL("esclient:" + key + "?register=false");
        InputStream inputStream = url.openConnection().getInputStream();

        logger.debug("Copying data, key={}", key);

        // The connection's stream is handed to the JAX-RS runtime as the entity, so the actual
        // copy happens after this method returns.
        return Response.ok().entity(new BufferedInputStream(inputStream)).build();
    }


    @POST
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Path("/v1.0/{key}")
    public Response setStream(
            @PathParam("key")
            String key,

            InputStream istream
    ) throws IOException {
        logger.debug("POST request for key={}", key);
        URL url = new URL("esclient:" + key + "?register=false");

        // try-with-resources closes the connection's output stream on every path, including the
        // early returns below.
        try(
            OutputStream os = url.openConnection().getOutputStream()
        ){
            logger.debug("Copying data, key={}", key);
            try {
                // IOUtils.copy returns an int and gives -1 when more than Integer.MAX_VALUE bytes
                // were copied, so the logged count is only meaningful for smaller bodies.
                int bytesCopied = IOUtils.copy(istream, os);
                logger.debug("Copied {} bytes", bytesCopied);
                return Response.ok().build();
            }catch (StreamClosedException e){
                // a closed stream is not treated as an error
                logger.debug("Stream closed, key={}", key);
                return Response.ok().build();
            }catch (Exception e){
                // Other copy failures become a 500 response carrying the exception as its entity
                // instead of being thrown. A failure while opening or closing the output stream
                // still propagates as an IOException.
                return Response.serverError().entity(e).build();
            }
        }finally{
            logger.debug("Done, key={}", key);
        }
    }
}
