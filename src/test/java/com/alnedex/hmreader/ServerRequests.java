package com.alnedex.hmreader;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A test's own server, read by path: the program's start also calls the server set (the site rules),
 * so a test's server may see requests of the start besides those of the job under test.
 */
public final class ServerRequests {

    private ServerRequests() {
    }

    /** The server answers path with body, any other path with 404. */
    public static void answer(MockWebServer server, final String path, final String body) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return path.equals(request.getRequestUrl().encodedPath())
                        ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
    }

    /** The next request to path (no query), passing over others; fails when none comes within 5 s. */
    public static RecordedRequest take(MockWebServer server, String path) throws InterruptedException {
        for (RecordedRequest request; (request = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (path.equals(request.getRequestUrl().encodedPath())) {
                return request;
            }
        }
        throw new AssertionError("no request to " + path);
    }
}
