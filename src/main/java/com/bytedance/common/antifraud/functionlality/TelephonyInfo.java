/*
 * Collects SIM and cell data for the antifraud package: operator, IMSI, ICC ID, SIM state,
 * voicemail number, the ICC IDs of active subscriptions, and the serving cell. A single lazily
 * created instance holds the application Context and a TelephonyManager; getters that read
 * identifiers first check READ_PHONE_STATE through PermissionChecker and return empty or null
 * without it. Cell lookup detects a vendor telephony class via getSimType, obtains the matching
 * service and class, then tries several reflective getCellLocation variants before converting
 * getAllCellInfo results in castCellLocation. getCellInfo flattens the found location into a
 * string map.
 */
package com.bytedance.common.antifraud.functionlality;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.bytedance.common.antifraud.permission.PermissionChecker;
import com.bytedance.common.utility.Logger;
import com.ss.android.framework.app.AppContextHolder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class TelephonyInfo {
    private static TelephonyInfo instance = null;
    private TelephonyManager telephonyManager = null;
    private Context context = null;

    private TelephonyInfo() {
        try {
            context = AppContextHolder.getContext();
            // If getContext returns null this call throws and is caught, leaving telephonyManager
            // null, so getters guarded by a null check on it return their defaults.
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            Logger.e("Telephony", "Get telephonyManager failed: " + e.getMessage());
        }
    }

    public static TelephonyInfo getInstance() {
        if (instance == null) {
            synchronized (TelephonyInfo.class) {
                if (instance == null) {
                    instance = new TelephonyInfo();
                }
            }
        }
        return instance;
    }

    public String getSimOperator() {
        String op = "";
        try {
            if (telephonyManager != null) {
                // The SIM operator code is used when present; if it is null or empty the network
                // operator name takes its place, so the result can be either form.
                op = telephonyManager.getSimOperator();
                if (op == null || op.isEmpty())
                    op = telephonyManager.getNetworkOperatorName();
                if (op == null)
                    op = "";
            }
        } catch (Exception e) {
            Logger.e("Telephony", "Get network Operator failed: " + e.getMessage());
        }
        return op;
    }

    public String getImsi() {
        String imsi = "";
        try {
            // Without READ_PHONE_STATE the subscriber ID is never requested and an empty string is
            // returned.
            if (!PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
                return "";

            if (telephonyManager != null) {
                imsi = telephonyManager.getSubscriberId();
                if (imsi == null)
                    imsi = "";
            }
        } catch (Exception e) {
            Logger.e("Telephony", "getImsi failed: " + e.getMessage());
        }

        return imsi;
    }

    public String getIccId() {
        String iccId = "";
        try {
            if (!PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
                return "";

            if (telephonyManager != null) {
                iccId = telephonyManager.getSimSerialNumber();
                if (iccId == null)
                    iccId = "";
            }
        } catch (Exception e) {
            Logger.e("Telephony", "getIccId failed: " + e.getMessage());
        }

        return iccId;
    }

    public int getSimState() {
        try {
            if (telephonyManager != null) {
                return telephonyManager.getSimState();
            }
        } catch (Exception e) {
            Logger.e("Telephony", "getSimStatus failed: " + e.getMessage());
        }
        // Reached when there is no manager or the call threw.
        return TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Returns 1 when the MSimTelephonyManager class exists, otherwise 2 when TelephonyManager2
     * exists, otherwise 0; the first check wins if both are present, and these codes select the
     * service name and class below.
     */
    private int getSimType() {
        try {
            Class.forName("android.telephony.MSimTelephonyManager");
            return 1;
        } catch (Exception e) {
            Logger.e("Telephony", "class.forname android.telephony.MSimTelephonyManager failed: " + e.getMessage());
            try {
                Class.forName("android.telephony.TelephonyManager2");
                return 2;
            } catch (Exception e2) {
                Logger.e("Telephony", "class.forname android.telephony.TelephonyManager2 failed: " + e2.getMessage());
                return 0;
            }
        }
    }

    private Object getSystemServiceByName(String service) {
        Object ret = null;
        try {
            // Asks the application Context, not the stored one, for the service; null if there is
            // no context or the lookup throws.
            if (context != null)
                ret = context.getApplicationContext().getSystemService(service);
        } catch (Exception e) {
            Logger.e("Telephony", "getSystemService " + service + " failed: " + e.getMessage());
        }
        return ret;
    }

    private Object getTelephonyService() {
        String serviceName = null;

        // Codes from getSimType map to a service name: 0 to the standard telephony service, 1 to
        // phone_msim, 2 to phone2.
        switch (getSimType()) {
            case 0:
                serviceName = Context.TELEPHONY_SERVICE;
                break;
            case 1:
                serviceName = "phone_msim";
                break;
            case 2:
                serviceName = "phone2";
                break;
            default:
                return null;
        }

        return getSystemServiceByName(serviceName);
    }

    private Class<?> getTelephonyManagerClass() {
        // Loaded through the system class loader so it can be compared with the service object
        // from getTelephonyService; null if loading fails.
        ClassLoader systemloader = ClassLoader.getSystemClassLoader();

        String className = null;
        switch (getSimType()) {
            case 0:
                className = "android.telephony.TelephonyManager";
                break;
            case 1:
                className = "android.telephony.MSimTelephonyManager";
                break;
            case 2:
                className = "android.telephony.TelephonyManager2";
                break;
            default:
                return null;
        }

        Class<?> clazz = null;
        try {
            clazz = systemloader.loadClass(className);
        } catch (Exception e) {
            Logger.e("Telephony", "loadClass " + className + " failed: " + e.getMessage());
        }

        return clazz;
    }

    /**
     * Parameter types come from the runtime classes of the arguments, with boxed Integer turned
     * into int so methods taking primitives match; for example Integer.valueOf(0) makes the lookup
     * seek getCellLocation(int). getDeclaredMethod only finds methods declared on the receiver's
     * own class, not inherited ones.
     */
    private int invokeIntMethod(Object receiver, String method, Object... args) throws Exception {
        Class<?> c = receiver.getClass();
        Class<?>[] paramTypes = new Class<?>[args.length];
        for (int i = 0; i < paramTypes.length; i++) {
            paramTypes[i] = args[i].getClass();
            if (paramTypes[i] == Integer.class)
                paramTypes[i] = Integer.TYPE;
        }
        Method m = c.getDeclaredMethod(method, paramTypes);
        boolean oldAccessible = m.isAccessible();
        if (oldAccessible == false)
            m.setAccessible(true);
        Object ret = m.invoke(receiver, args);
        return (Integer) ret;
    }

    /**
     * Same lookup as invokeIntMethod but returns the raw result, which may be null.
     */
    private Object invokeMethod(Object receiver, String method, Object... args) throws Exception {
        Class<?> c = receiver.getClass();
        Class<?>[] paramTypes = new Class<?>[args.length];
        for (int i = 0; i < paramTypes.length; i++) {
            paramTypes[i] = args[i].getClass();
            if (paramTypes[i] == Integer.class)
                paramTypes[i] = Integer.TYPE;
        }
        Method m = c.getDeclaredMethod(method, paramTypes);
        boolean oldAccessible = m.isAccessible();
        if (oldAccessible == false)
            m.setAccessible(true);
        return m.invoke(receiver, args);
    }

    /**
     * Returns null for a null or empty list; otherwise walks the items in order and stops at the
     * first one whose type and cell identity can be read, so later cells are ignored.
     */
    private CellLocation castCellLocation(List<?> o) {
        if (o == null || o.isEmpty()) {
            return null;
        }

        ClassLoader systemloader = ClassLoader.getSystemClassLoader();

        CellLocation cl = null;
        CdmaCellLocation cdmaCellLocation = null;
        int type = 0;
        for (int i = 0; i < o.size(); i++) {
            Object item = o.get(i);
            if (item == null)
                continue;

            try {
                Class<?> cellInfoGsmClass = systemloader.loadClass("android.telephony.CellInfoGsm");
                Class<?> cellInfoWcdmaClass = systemloader.loadClass("android.telephony.CellInfoWcdma");
                Class<?> cellInfoLteClass = systemloader.loadClass("android.telephony.CellInfoLte");
                Class<?> cellInfoCdmaClass = systemloader.loadClass("android.telephony.CellInfoCdma");

                // Type codes: 1 GSM, 2 WCDMA, 3 LTE, 4 CDMA, and 0 for anything else, which is
                // skipped.
                if (cellInfoGsmClass.isInstance(item))
                    type = 1;
                else if (cellInfoWcdmaClass.isInstance(item))
                    type = 2;
                else if (cellInfoLteClass.isInstance(item))
                    type = 3;
                else if (cellInfoCdmaClass.isInstance(item))
                    type = 4;
                else
                    type = 0;

                if (type <= 0)
                    continue;

                Object cellinfo = null;
                if (type == 1)
                    cellinfo = cellInfoGsmClass.cast(item);
                else if (type == 2)
                    cellinfo = cellInfoWcdmaClass.cast(item);
                else if (type == 3)
                    cellinfo = cellInfoLteClass.cast(item);
                else if (type == 4)
                    cellinfo = cellInfoCdmaClass.cast(item);

                Object cellIdentity = invokeMethod(cellinfo, "getCellIdentity");
                if (cellIdentity == null)
                    continue;

                // A CDMA identity fills a CdmaCellLocation with base station, latitude, longitude,
                // system and network IDs in the order setCellLocationData takes them.
                if (type == 4) {
                    cdmaCellLocation = new CdmaCellLocation();

                    int systemId = invokeIntMethod(cellIdentity, "getSystemId");
                    int networdId = invokeIntMethod(cellIdentity, "getNetworkId");
                    int baseId = invokeIntMethod(cellIdentity, "getBasestationId");
                    int lng = invokeIntMethod(cellIdentity, "getLongitude");
                    int lat = invokeIntMethod(cellIdentity, "getLatitude");
                    cdmaCellLocation.setCellLocationData(baseId, lat, lng, systemId, networdId);
                    break;
                }

                // LTE has no LAC or CID getters, so its tracking area code and cell identity are
                // stored in a GsmCellLocation in those slots.
                if (type == 3) {
                    int tac = invokeIntMethod(cellIdentity, "getTac");
                    int ci = invokeIntMethod(cellIdentity, "getCi");

                    GsmCellLocation gsmCellLocation = new GsmCellLocation();
                    gsmCellLocation.setLacAndCid(tac, ci);
                    cl = gsmCellLocation;
                    break;
                }

                // GSM and WCDMA both expose getLac and getCid and share this path.
                int lac = invokeIntMethod(cellIdentity, "getLac");
                int cid = invokeIntMethod(cellIdentity, "getCid");

                GsmCellLocation gsmCellLocation = new GsmCellLocation();
                gsmCellLocation.setLacAndCid(lac, cid);
                cl = gsmCellLocation;
                break;
            } catch (Exception e) {
                // A failure on one item is logged and the loop moves on to the next item.
                Logger.e("Telephony", "castCellLocation failed: " + e.getMessage());
            }
        }

        // The CDMA result sits in a separate variable, so the final type selects which one to
        // return.
        if (type == 4)
            return cdmaCellLocation;

        return cl;
    }

    public CellLocation getCellLocation() {
        // Either fine or coarse location permission is enough; with neither, no lookup is
        // attempted.
        if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION))
            return null;

        Object telephonyService = getTelephonyService();
        if (telephonyService == null)
            return null;

        try {
            Class<?> tmClass = getTelephonyManagerClass();

            CellLocation cellLocation = null;
            // The service is used only if it is an instance of the class picked from the same
            // getSimType code; otherwise the result is null.
            if (tmClass.isInstance(telephonyService)) {
                Object castedService = tmClass.cast(telephonyService);

                Object o = null;
                try {
                    // Fallback order: no-argument getCellLocation, then the int form with 0 and
                    // then 1, then getCellLocationGemini with 1, and last the converted
                    // getAllCellInfo list; each step runs only while nothing has been found.
                    o = invokeMethod(castedService, "getCellLocation");
                } catch (Exception e) {
                }

                if (o == null) {
                    try {
                        o = invokeMethod(castedService, "getCellLocation", Integer.valueOf(0));
                        if (o == null) {
                            o = invokeMethod(castedService, "getCellLocation", Integer.valueOf(1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (o == null) {
                    try {
                        o = invokeMethod(castedService, "getCellLocationGemini", Integer.valueOf(1));
                    } catch (Exception e) {
                    }
                }

                if (o == null) {
                    List<?> cellinfos = null;
                    try {
                        cellinfos = (List<?>) invokeMethod(castedService, "getAllCellInfo");
                    } catch (Exception e) {
                    }
                    // A null list from a failed call makes castCellLocation return null.
                    o = castCellLocation(cellinfos);
                }

                // Any non-null result must be a CellLocation; otherwise the cast throws and the
                // outer catch returns null.
                cellLocation = (CellLocation) o;
            }

            return cellLocation;
        } catch (Exception e) {
            Logger.e("Telephony", "getCellLocation failed: " + e.getMessage());
        }

        return null;
    }

    public HashMap<String, String> getCellInfo() {
        if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        // Null is returned only without location permission; with it, an empty map means no
        // location was found or it is neither GSM nor CDMA.
        HashMap<String, String> cellInfo = new HashMap<>();

        try {
            // Fall back to the TelephonyManager when the reflective lookup finds nothing
            CellLocation location = getCellLocation();
            if (location == null && telephonyManager != null)
                location = telephonyManager.getCellLocation();

            if (location != null) {
                // Example for a GSM location with cid 1234 and lac 56: the map holds type "gsm",
                // cid "1234" and lac "56".
                if (location instanceof GsmCellLocation) {
                    cellInfo.put("type", "gsm");
                    GsmCellLocation gsmLocation = (GsmCellLocation) location;
                    cellInfo.put("cid", String.valueOf(gsmLocation.getCid()));
                    cellInfo.put("lac", String.valueOf(gsmLocation.getLac()));
                } else if (location instanceof CdmaCellLocation) {
                    cellInfo.put("type", "cdma");
                    CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
                    cellInfo.put("bid", String.valueOf(cdmaLocation.getBaseStationId()));
                    cellInfo.put("nid", String.valueOf(cdmaLocation.getNetworkId()));
                    cellInfo.put("sid", String.valueOf(cdmaLocation.getSystemId()));
                    cellInfo.put("lat", String.valueOf(cdmaLocation.getBaseStationLatitude()));
                    cellInfo.put("lng", String.valueOf(cdmaLocation.getBaseStationLongitude()));
                }
            }
        } catch (Exception e) {
            Logger.e("Telephony", "getCellInfo failed: " + e.getMessage());
        }
        return cellInfo;
    }

    public static String[] getSimSerialNumbers(Context context) {
        // Static and independent of the instance: it uses the given context and returns null for a
        // null context, missing READ_PHONE_STATE, or no active subscription.
        if (context == null)
            return null;

        if (!PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
            return null;

        String[] ret = null;
        try {
            // From API 22 each active subscription contributes its ICC ID in list order; earlier
            // releases yield a one-element array from the default TelephonyManager. If a call
            // throws after the array is created, the array is returned with the entries filled so
            // far.
            if (Build.VERSION.SDK_INT >= 22) {
                SubscriptionManager manager = SubscriptionManager.from(context);
                List<SubscriptionInfo> subscriptionList = manager.getActiveSubscriptionInfoList();
                if (subscriptionList == null || subscriptionList.isEmpty()) {
                    // no active subscription
                    return null;
                }
                ret = new String[subscriptionList.size()];
                for (int i = 0; i < subscriptionList.size(); ++i) {
                    SubscriptionInfo subscriptionInfo = subscriptionList.get(i);
                    ret[i] = subscriptionInfo.getIccId();
                }
            } else {
                ret = new String[1];
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                ret[0] = manager.getSimSerialNumber();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    public String getVoiceMailNumber() {
        // Null signals no manager, no READ_PHONE_STATE permission, or a failed call.
        if (telephonyManager == null)
            return null;

        if (!PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
            return null;

        try {
            return telephonyManager.getVoiceMailNumber();
        } catch (Exception e) {
        }
        return null;
    }
}
