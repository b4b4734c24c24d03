package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes a host or port value that a server entry keeps in Base64.
 */
public class ValueDecoder {

    public static String decode(String value) {
        // Surrounding whitespace is trimmed first. Input that is not Base64 throws
        // IllegalArgumentException.
        return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
    }
}
