/*
 * Part of the stand-in for the program's own server (see StubServer).
 */
package stubserver;

class ReadingRoutes {

    static void register(final StubServer server) {
    }
}
