/*
 * Part of the stand-in for the program's own server (see StubServer): the web reader's site rules, the
 * sample site of site_rules.json (the novel site whose pages the tests serve).
 * - resource/url: for type 2 (the site rules) {url} of the rules file, whose "key" parameter carries the
 *   key the file is encrypted with; {} for other types.
 * - rules/sites.dat: site_rules.json packed the way the app's reader (WebSiteRuleManager.fetchRemoteRules)
 *   takes it in transport: gzip, then AES (ECB, PKCS5 padding). The key is made from the rules' digest,
 *   so the address stays the same while the rules do and the app fetches them once. The rule_config
 *   bundled with the app is no part of this.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class RuleRoutes {

    private static final String RULES = "site_rules.json";
    private static final int KEY_SIZE = 16;
    /** The "key" parameter: a 3-byte header (HEAD, FILLER, 0), HEAD bytes of the key, FILLER bytes of filler, the rest of the key. */
    private static final int HEAD = 6;
    private static final int FILLER = 3;

    static void register(final StubServer server) {
        server.route("resource/url", req -> {
            JsonObject answer = new JsonObject();
            if ("2".equals(req.param("type"))) {
                byte[] digest = digest(server);
                byte[] param = new byte[3 + KEY_SIZE + FILLER];
                param[0] = HEAD;
                param[1] = FILLER;
                System.arraycopy(digest, 0, param, 3, HEAD);
                System.arraycopy(digest, KEY_SIZE, param, 3 + HEAD, FILLER);
                System.arraycopy(digest, HEAD, param, 3 + HEAD + FILLER, KEY_SIZE - HEAD);
                String key = Base64.getEncoder().encodeToString(param);
                // the app decodes the parameter twice (the address's query, then URLDecoder)
                answer.addProperty("url", req.baseUrl() + "rules/sites.dat?key="
                        + URLEncoder.encode(URLEncoder.encode(key, "UTF-8"), "UTF-8"));
            }
            return answer;
        });
        server.route("rules/sites.dat", req -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(server.data.bytes(RULES));
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest(server), KEY_SIZE), "AES"));
            return cipher.doFinal(zipped.toByteArray());
        });
    }

    private static byte[] digest(StubServer server) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(server.data.bytes(RULES));
    }
}
