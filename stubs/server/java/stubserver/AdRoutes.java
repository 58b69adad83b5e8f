/*
 * Part of the stand-in for the program's own server (see StubServer).
 */
package stubserver;

class AdRoutes {

    static void register(final StubServer server) {
    }
}
