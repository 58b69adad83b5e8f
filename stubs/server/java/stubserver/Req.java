/*
 * Part of the stand-in for the program's own server (see StubServer): one request, with its parameters
 * taken from the query and from a form body.
 */
package stubserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class Req {

    /** Thrown when a request lacks what its client always sends: answered with HTTP 400. */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    final RecordedRequest request;
    private final Map<String, String> params = new HashMap<>();

    Req(RecordedRequest request) {
        this.request = request;
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
            for (String name : form.queryParameterNames()) {
                params.put(name, form.queryParameter(name));
            }
        }
    }

    /** The parameter, or null. */
    String param(String name) {
        return params.get(name);
    }

    String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The parameter; refused when it is missing or empty. */
    String require(String name) throws Refused {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refused("missing " + name);
        }
        return value;
    }

    /** The page of items that the parameters pageName (from 1) and sizeName (default 10) ask for. */
    <T> List<T> page(List<T> items, String pageName, String sizeName) {
        int size = Math.max(1, intParam(sizeName, 10));
        int from = Math.min(items.size(), (Math.max(1, intParam(pageName, 1)) - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    /** The answer for a request about something the server does not hold: HTTP 404. */
    static MockResponse notFound(String what) {
        return new MockResponse().setResponseCode(404).setBody("no such " + what);
    }

    /** The request's path after the server's base, e.g. "book/detail". */
    String path() {
        return request.getRequestUrl().encodedPath().replaceFirst("^/+", "");
    }

    /** The server's own base address as the client called it, ending in "/". */
    String baseUrl() {
        return request.getRequestUrl().resolve("/").toString();
    }
}
