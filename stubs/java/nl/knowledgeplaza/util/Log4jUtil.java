// Stand-in for Log4jUtil of the outside library nl.knowledgeplaza.util, which no registry serves:
// only the member this project calls.
package nl.knowledgeplaza.util;

import org.apache.log4j.Logger;

public class Log4jUtil {

    /** The log4j logger named after the class that calls this method. */
    public static Logger createLogger() {
        return Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }
}
