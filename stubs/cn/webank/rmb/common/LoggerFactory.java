// Stand-in for WeBank RMB's logger factory, which no registry serves: only what this project calls.
package cn.webank.rmb.common;

public class LoggerFactory {
    public static class Logger {
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger();
    }
}
