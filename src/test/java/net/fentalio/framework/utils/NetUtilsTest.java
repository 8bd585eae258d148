package net.fentalio.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import net.fentalio.framework.R;
import net.fentalio.framework.TestFrameworkApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestFrameworkApplication.class)
public class NetUtilsTest {
    private HttpServer mServer;
    private String mBaseUrl;
    private final List<String> mRequestEncodings = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Echoes the (unpacked) request body, packed with gzip.
        mServer.createContext("/echo", exchange -> {
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            mRequestEncodings.add(String.valueOf(encoding));
            byte[] body = StreamUtils.readAllBytes(exchange.getRequestBody());
            if ("gzip".equals(encoding)) body = GZIP.decompress(body);
            byte[] packed = GZIP.compress(body);
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, packed.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(packed);
            }
        });
        mServer.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void postsGzippedWhenSmallerAndUnpacksAGzippedReply() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 200; i++) sb.append("销售订单,");
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(body, NetUtils.post(mBaseUrl + "/echo", body, true));
        // A tiny body would grow when packed, so it goes as it is.
        assertArrayEquals("ab".getBytes(), NetUtils.post(mBaseUrl + "/echo", "ab".getBytes(), true));
        assertEquals("[gzip, null]", mRequestEncodings.toString());
    }

    @Test
    public void mapsStatusAndConnectionErrorsToTheirMessages() throws Exception {
        final List<CharSequence> titles = new ArrayList<>();
        NetUtils.OnHandledKnownNetworkExceptionHanlder handler = (ex, title, content) -> titles.add(title);
        try {
            NetUtils.get(mBaseUrl + "/missing");
            fail();
        } catch (NetUtils.NetException ex) {
            assertEquals(404, ex.getStatusCode());
            assertTrue(NetUtils.handleAllKnownException(handler, ex));
        }
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        try {
            NetUtils.get("http://127.0.0.1:" + closedPort + "/echo");
            fail();
        } catch (Exception ex) {
            assertTrue(NetUtils.handleAllKnownException(handler, ex));
        }
        assertEquals(TextUtils.getString(R.string.info_HttpResponseException, 404, "服务器设置错误！404"), titles.get(0).toString());
        assertEquals(TextUtils.getString(R.string.info_ConnectionRefused), titles.get(1).toString());
    }
}
