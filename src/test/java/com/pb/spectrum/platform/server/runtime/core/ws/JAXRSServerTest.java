/*
 * Starts one server on a free port for the whole class, with a temporary folder as its data
 * directory, and drives each resource over HTTP. Fixture files are written straight into the data
 * directory, and results are checked both in responses and on disk. Server state is shared across
 * tests, so each test uses its own ids, stages and pipe keys.
 */
package com.pb.spectrum.platform.server.runtime.core.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pb.spectrum.platform.server.runtime.core.protocol.esclient.StreamClosedException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JAXRSServerTest {

    /**
     * A class-level rule, so the folder exists before start runs and lasts through every test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static HttpServer server;
    private static File data;

    @BeforeClass
    public static void start() {
        data = folder.getRoot();
        server = JAXRSServer.start(0, data);
    }

    /**
     * Any body is written before the caller reads the response, since the request goes out when
     * the response code or stream is first asked for. The 10-second read timeout turns a stalled
     * pipe into a failure instead of a hang.
     */
    private static HttpURLConnection call(String method, String path, String type, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://localhost:" + server.getAddress().getPort() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setReadTimeout(10000);
        if (body != null) {
            // Needed before getOutputStream, which otherwise throws a ProtocolException.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            connection.getOutputStream().write(body);
        }
        return connection;
    }

    /**
     * Fails the test unless the status is 200, then returns the whole body.
     */
    private static byte[] get(String path) throws IOException {
        HttpURLConnection connection = call("GET", path, null, null);
        assertEquals(200, connection.getResponseCode());
        return connection.getInputStream().readAllBytes();
    }

    private static File write(String path, String content) throws IOException {
        File file = new File(data, path);
        // Creates missing folders such as microflow/flow/stage/7 before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @Test
    public void classLoaderAnswersResourceBytesOr404() throws IOException {
        // The class is asked for by its slash-separated name, both with and without the .class
        // suffix, and both requests must return the compiled bytes.
        String name = JAXRSServer.class.getName().replace('.', '/');
        byte[] expected = JAXRSServer.class.getResourceAsStream("JAXRSServer.class").readAllBytes();
        assertArrayEquals(expected, get("/classloader/class/" + name + ".class"));
        assertArrayEquals(expected, get("/classloader/class/" + name));
        // An unknown class name must give 404.
        assertEquals(404, call("GET", "/classloader/class/no/such/Name", null, null).getResponseCode());
    }

    @Test
    public void microFlowGetStreamsThenDeletesFile() throws IOException {
        File file = write("microflow/flow/stage/7/part.bin", "rows");
        // The GET serves the part and then removes it, so the repeated GET fails with 500.
        assertArrayEquals("rows".getBytes(), get("/microflowdata/flow/stage/7/part.bin"));
        assertFalse(file.exists());
        assertEquals(500, call("GET", "/microflowdata/flow/stage/7/part.bin", null, null).getResponseCode());
    }

    @Test
    public void microFlowDeleteRemovesFile() throws IOException {
        File file = write("microflow/flow/stage/8/part.bin", "rows");
        // DELETE answers 204 No Content and removes the file.
        assertEquals(204, call("DELETE", "/microflowdata/flow/stage/8/part.bin", null, null).getResponseCode());
        assertFalse(file.exists());
    }

    @Test
    public void sortStreamsInputAndStoresOutput() throws IOException {
        write("sort/s1.input", "input");
        assertArrayEquals("input".getBytes(), get("/distributedsort/input/s1"));
        // A sort id with no input file surfaces as a 500.
        assertEquals(500, call("GET", "/distributedsort/input/unknown", null, null).getResponseCode());
        // An older output exists first, to show that the POST replaces it rather than failing.
        write("sort/s1.output", "earlier output");
        assertEquals(200, call("POST", "/distributedsort/output/s1", "application/octet-stream",
                "output".getBytes()).getResponseCode());
        assertEquals("output", Files.readString(new File(data, "sort/s1.output").toPath()));
    }

    @Test
    public void esclientGetReceivesPostedBytes() throws Exception {
        // 100000 bytes is more than the pipe's 8192-byte buffer, so the writer must block and
        // resume as the reader drains; the fixed seed gives the same data on every run.
        byte[] body = new byte[100000];
        new Random(1).nextBytes(body);
        // The reader runs on another thread, since the POST cannot finish until its bytes are
        // read.
        CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
            try {
                return get("/esclient/v1.0/k1");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(200, call("POST", "/esclient/v1.0/k1", "application/octet-stream", body).getResponseCode());
        // Waits for the reader and checks that every byte arrived in order.
        assertArrayEquals(body, received.get());
    }

    @Test(expected = StreamClosedException.class)
    public void esclientWriteAfterReaderClosedThrows() throws IOException {
        // Opened straight through java.net.URL in this JVM, which works because start set the
        // handler property; both URLs share a path, so they get the two ends of one pipe.
        InputStream input = new URL("esclient:k2?register=false").openConnection().getInputStream();
        OutputStream output = new URL("esclient:k2?register=false").openConnection().getOutputStream();
        input.close();
        // The reader has already closed, so this write must throw StreamClosedException.
        output.write(1);
    }

    @Test
    public void serviceAnswersGatewayDataOr400() throws IOException {
        // The JSON body carries serviceName and data, and the response must return the same data
        // under data.
        HttpURLConnection ok = call("POST", "/service/process", "application/json",
                "{\"serviceName\":\"echo\",\"data\":{\"a\":1,\"b\":\"two\"}}".getBytes());
        assertEquals("{\"data\":{\"a\":1,\"b\":\"two\"}}", new String(ok.getInputStream().readAllBytes()));
        // Malformed JSON must be rejected with 400.
        assertEquals(400, call("POST", "/service/process", "application/json", "{bad".getBytes()).getResponseCode());
    }
}
