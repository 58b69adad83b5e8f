/*
 * Part of the stand-in for the program's own server (see StubServer): ad/configs. Ad services are not
 * rebuilt, so the config (ad_configs.json) names no ad slot; the app's H5 pages read it as it is.
 */
package stubserver;

class AdRoutes {

    static void register(final StubServer server) {
        server.route("ad/configs", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                return server.data.json("ad_configs.json");
            }
        });
    }
}
