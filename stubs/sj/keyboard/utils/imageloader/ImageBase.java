// Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): image URIs tagged with a scheme ("file://...",
// "assets://...") that tells ImageLoader where to load them from.
package sj.keyboard.utils.imageloader;

public interface ImageBase {

    enum Scheme {
        FILE("file"), ASSETS("assets"), UNKNOWN("");

        private final String prefix;

        Scheme(String scheme) {
            this.prefix = scheme + "://";
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme scheme : values()) {
                    if (scheme != UNKNOWN && uri.startsWith(scheme.prefix)) return scheme;
                }
            }
            return UNKNOWN;
        }

        /** The uri without this scheme's prefix. */
        public String crop(String uri) {
            return this != UNKNOWN && uri.startsWith(prefix) ? uri.substring(prefix.length()) : uri;
        }

        /** The uri without whatever scheme prefix it has. */
        public static String cropScheme(String uri) {
            return ofUri(uri).crop(uri);
        }
    }
}
