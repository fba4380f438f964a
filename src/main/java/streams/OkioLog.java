/*
 * Gives callers one static Logger to share.
 */
package streams;

import java.util.logging.Logger;

public abstract class OkioLog {

    public static final Logger logger = Logger.getLogger("okio.Okio");
}
