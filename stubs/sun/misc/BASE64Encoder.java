// Stand-in for the JDK's old internal sun.misc.BASE64Encoder, which JDK 17 no longer has. It hands
// the work on to java.util.Base64 (MIME form: lines of 76 characters, each ended by a newline).
package sun.misc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {

    public String encodeBuffer(byte[] buffer) {
        String encoded = Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(buffer);
        return encoded + "\n";
    }
}
