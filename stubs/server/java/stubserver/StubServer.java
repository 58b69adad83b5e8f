/*
 * Stand-in for the program's own server, which can't be had. It is no part of the app: it is compiled
 * with the tests and started by the README's start command (AppStart), on this machine. It answers the
 * paths the app's clients call under ConfigManager.getServerUrl(), in the shapes those clients parse,
 * each answer computed from the request and the data folder stubs/server/data. Billing is not rebuilt:
 * a balance starts at 0 and no call raises it, no order is ever paid and no user is VIP.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubServer extends Dispatcher {

    /** One path's answer: a String is sent as it is, a byte[] as a file, a MockResponse whole, anything else as JSON. */
    public interface Route {
        Object answer(Req req) throws Exception;
    }

    final Data data;
    final Users users = new Users();
    final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final MockWebServer server = new MockWebServer();
    /** MockWebServer's own log of each request, kept quiet: dispatch prints one line a request. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    static {
        SERVER_LOG.setLevel(Level.WARNING);
    }

    public StubServer(File dataDir) {
        data = new Data(dataDir);
        ConfigRoutes.register(this);
        BookRoutes.register(this);
        SearchRoutes.register(this);
        UserRoutes.register(this);
        ShelfRoutes.register(this);
        PayRoutes.register(this);
        ReadingRoutes.register(this);
        VoiceRoutes.register(this);
        ActivityRoutes.register(this);
        AdRoutes.register(this);
        RuleRoutes.register(this);
        PageRoutes.register(this);
        server.setDispatcher(this);
    }

    /** Answers path (no leading "/", e.g. "book/detail") with route. */
    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts listening on 127.0.0.1 at port (0: any free one); returns the base address, ending in "/". */
    public String start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        MockResponse response = answer(request);
        System.out.println("server: " + request.getMethod() + " " + request.getPath() + " -> " + response.getStatus());
        return response;
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath().replaceFirst("^/+", "");
        Route route = routes.get(path);
        if (route == null) {
            return new MockResponse().setResponseCode(404).setBody("no such path: " + path);
        }
        try {
            return toResponse(route.answer(new Req(request)));
        } catch (Req.Refused e) {
            return new MockResponse().setResponseCode(400).setBody(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse toResponse(Object answer) {
        if (answer instanceof MockResponse) {
            return (MockResponse) answer;
        }
        if (answer instanceof byte[]) {
            return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                    .setBody(new Buffer().write((byte[]) answer));
        }
        if (answer instanceof String) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody((String) answer);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(answer));
    }

    /** Runs the replacement alone: java stubserver.StubServer [port] [data folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println("Server replacement at " + new StubServer(dir).start(port));
    }
}
