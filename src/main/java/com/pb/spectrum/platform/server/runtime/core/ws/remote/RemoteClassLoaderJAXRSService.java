/*
 * Serves class and resource bytes from the server's class loader over REST at
 * /classloader/class/{resourceName}, where the name may span several path segments. The name is
 * URL-decoded and looked up through the injected ClassLoaderManager. If not found, it is retried
 * with a .class suffix. The setter must run before requests arrive.
 */
package com.pb.spectrum.platform.server.runtime.core.ws.remote;

import com.g1.dcg.manager.Manager;
import com.g1.dcg.server.classloader.ClassLoaderManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/classloader")
@Manager
public class RemoteClassLoaderJAXRSService {
	
	private static final Log log = LogFactory.getLog(RemoteClassLoaderJAXRSService.class);
	
	private ClassLoaderManager classLoaderManager;

	public RemoteClassLoaderJAXRSService() {
	}
	
	public void setClassLoaderManager(ClassLoaderManager clMgr) {
		classLoaderManager = clMgr;
	}
	
    @GET
    @Path("/class/{resourceName:.*}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response getClass(@PathParam("resourceName") String resourceName) throws IOException {
    	// Decoding turns escapes such as %2F back into '/'. URLDecoder also turns '+' into a
    	// space.
    	String decodedResourceName = URLDecoder.decode(resourceName, "UTF-8");
        InputStream stream = loadClass(decodedResourceName);
        // Neither lookup found anything, so the caller gets a 404 rather than an empty body.
        if(stream == null){
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok().entity(new BufferedInputStream(stream)).build();
    }
    
    private InputStream loadClass(String resourceName) {
		if (log.isDebugEnabled()) {
			log.debug("Attempt to load resource " + resourceName);
		}
		// For example, a request for a/b/Foo first tries that exact name and then a/b/Foo.class. A
		// name already ending in .class gets only the first try.
		InputStream input = classLoaderManager.getClassLoader().getResourceAsStream(resourceName);
        // retry with the ".class" suffix when the name lacks it
        if (input == null && !resourceName.endsWith(".class")) {
	        if (log.isDebugEnabled()) {
				log.debug("Attempt to load resource " + resourceName + ".class");
			}
            input = classLoaderManager.getClassLoader().getResourceAsStream(resourceName + ".class");
        }
        return input;
    }

}
