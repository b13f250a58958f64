/*
 * Holds the single DeviceSession that AntiSpamManager reads through getInstance when signing URLs
 * and sending the sp name request, so setClient should run before either of those.
 */
package android.ss.com.antispam;

public class AntiSpamHolder {

    private static AntiSpamHolder instance;
    private DeviceSession         client;

    private AntiSpamHolder() {

    }

    public static AntiSpamHolder getInstance() {
        if (instance == null) {
            synchronized (AntiSpamHolder.class) {
                if (instance == null) {
                    instance = new AntiSpamHolder();
                }
            }
        }
        return instance;
    }

    public void setClient(DeviceSession client_) {
        client = client_;
    }

    public DeviceSession getClient() {

        return client;
    }
}
