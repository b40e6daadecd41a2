// Stand-in for the platform's log (stubs/ replaces the host platform): java.util.logging with {} filled.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void warn(String message, Object... args) {
        log(Level.WARNING, message, args);
    }

    public void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    public void error(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }

    private void log(Level level, String message, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int next = 0;
        int from = 0;
        String template = String.valueOf(message);
        for (int at; (at = template.indexOf("{}", from)) >= 0 && args != null && next < args.length; from = at + 2) {
            text.append(template, from, at).append(args[next++]);
        }
        text.append(template.substring(from));
        Throwable error = args != null && args.length > next && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        logger.log(level, text.toString(), error);
    }
}
