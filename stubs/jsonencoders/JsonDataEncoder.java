// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package jsonencoders;

import java.io.IOException;
import java.io.Writer;

import encoders.DataEncoder;
import encoders.EncodingException;

public class JsonDataEncoder implements DataEncoder {
    /**
     * Writes nothing, unlike the library encoder.
     */
    public void encode(Object value, Writer writer) throws IOException, EncodingException {
    }
}
