/*
 * Keeps the server port in one static field shared by the whole process; resetPort restores the
 * starting value 6528.
 */
package cn.bralaro.core.server.share;

public class ServerPort {
    private static int port = 6528;

    public static int getPort() {
        return port;
    }

    public static void setPort(int p) {
        port = p;
    }

    public static void resetPort() {
        port = 6528;
    }
}
