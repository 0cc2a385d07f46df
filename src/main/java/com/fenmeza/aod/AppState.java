/*
 * Keeps the app's shared values in one instance, created when the class loads and reached only
 * through getInstance, since the constructor is private. The values include temperature, speed,
 * delay and next stop, infrastructure flags, user settings, and session data such as the uuid and
 * the socket reader and writer. Each getter and setter locks an object kept for that one value, so
 * threads working on different values never wait on each other. ApiClient reads the uuid and user
 * id from here to extend its queries, and ConnectThread stores the host here and appends to the
 * connected host list.
 */
package com.fenmeza.aod;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppState {

    /**
     * Built eagerly when the class loads, so every getInstance call returns this same object and
     * no creation race can occur.
     */
    private static final AppState instance = new AppState();
    /**
     * A value's getter and setter both lock the same object, so a read never sees a write half
     * done. Reader and writer are the exception: they share readerWriterLock. The locks are
     * static, which fits because only one AppState exists.
     */
    private static final Object temperatureLock = new Object();
    private static final Object speedLock = new Object();
    private static final Object timeLock = new Object();
    private static final Object delayLock = new Object();
    private static final Object outsideTemperatureLock = new Object();
    private static final Object passengersLock = new Object();
    private static final Object nextStopLock = new Object();
    private static final Object destinationLock = new Object();
    private static final Object reserveLockA = new Object();
    private static final Object reserveLockB = new Object();
    private static final Object connectedHostsLock = new Object();
    private static final Object connectedLock = new Object();
    private static final Object hostLock = new Object();
    private static final Object reserveLockC = new Object();
    private static final Object enabledLock = new Object();
    private static final Object userIdLock = new Object();
    private static final Object readyLock = new Object();
    private static final Object reserveLockD = new Object();
    private static final Object lastUpdateLock = new Object();
    private static final Object loadingLock = new Object();
    private static final Object autoLoginLock = new Object();
    private static final Object ticketShownLock = new Object();
    private static final Object autoTicketLock = new Object();
    private static final Object darkModeLock = new Object();
    private static final Object fullscreenLock = new Object();
    private static final Object darkLayoutLock = new Object();
    private static final Object pollIntervalLock = new Object();
    private static final Object uuidLock = new Object();
    private static final Object companyIdLock = new Object();
    private static final Object idleLock = new Object();
    private static final Object companyNameLock = new Object();
    private static final Object userNameLock = new Object();
    private static final Object readerWriterLock = new Object();
    private static final Object activeLock = new Object();
    private static final Object noticeLock = new Object();

    // ===== Fachliche Daten =====
    private String temperature = "0";
    /**
     * Unlike temperature, this starts as an empty string and is returned exactly as stored, with
     * no unit added.
     */
    private String outsideTemperature = "";
    private String speed = "0";
    private String time = "00:00:00";
    /**
     * Stored and returned as plain text with a comma as decimal mark; nothing here parses it.
     */
    private String delay = "0,0";
    /**
     * passengers, nextStop and destination have no start value, so their getters return null until
     * a setter has run.
     */
    private String passengers;
    private String nextStop;
    private String destination;
    /**
     * Created once and never replaced; getConnectedHosts hands out this same list, and
     * ConnectThread appends each reached host to it.
     */
    private ArrayList<String> connectedHosts = new ArrayList<>();
    private boolean connected = false;
    private String host;

    // ===== App-Infrastruktur =====
    private Boolean enabled = false;
    /**
     * Stays -1 until setUserId runs. When a request asks for the UUID and its query has no "&id=",
     * ApiClient appends this value, so requests made before it is set send id=-1.
     */
    private Integer userId = -1;
    private boolean ready = false;
    private String lastUpdate;
    /**
     * loading and idle are AtomicBoolean objects created once. Their getters return the object
     * itself, so callers read and flip the flag through it, and the getter's lock only covers
     * handing out the reference.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private AtomicBoolean idle = new AtomicBoolean(true);

    // ===== Einstellungen =====
    private boolean autoLogin = false;
    private boolean ticketShown = false;
    private boolean autoTicket = true;
    private boolean darkMode = false;
    private boolean fullscreen = false;
    private boolean darkLayout = true;
    private int pollInterval = 25;

    // ===== Session / Verbindung =====
    private String uuid;
    private String companyId;
    private String companyName;
    private String userName;
    /**
     * Only references are kept here. Reader and writer are set and fetched under the shared
     * readerWriterLock.
     */
    private BufferedReader reader;
    private PrintWriter writer;
    private boolean active = false;
    private String notice = "";

    private AppState() {
    }

    public static AppState getInstance() {
        return instance;
    }

    // -------------------------------------------------------------------------
    // Fachliche Daten
    // -------------------------------------------------------------------------

    public String getTemperature() {
        // Cuts to one decimal place and adds the degree sign only when the stored text contains a
        // dot. Example: "21.37" has its dot at index 2, substring(0, 4) gives "21.3", and the
        // result is "21.3°C". Text without a dot, such as the initial "0", comes back unchanged
        // and without a unit.
        synchronized (temperatureLock) {
            if (temperature.contains(".")) {
                return temperature.substring(0, temperature.indexOf(".") + 2) + "\u00b0C";
            }
            return temperature;
        }
    }

    public void setTemperature(String value) {
        // Stores the raw text; formatting happens on each read, so the stored value keeps every
        // digit.
        synchronized (temperatureLock) {
            this.temperature = value;
        }
    }

    public String getSpeed() {
        synchronized (speedLock) {
            return speed;
        }
    }

    public void setSpeed(String value) {
        synchronized (speedLock) {
            this.speed = value;
        }
    }

    public String getTime() {
        synchronized (timeLock) {
            return time;
        }
    }

    public void setTime(String value) {
        synchronized (timeLock) {
            time = value;
        }
    }

    public String getDelay() {
        synchronized (delayLock) {
            return delay;
        }
    }

    public void setDelay(String value) {
        synchronized (delayLock) {
            this.delay = value;
        }
    }

    public String getOutsideTemperature() {
        synchronized (outsideTemperatureLock) {
            return outsideTemperature;
        }
    }

    public void setOutsideTemperature(String value) {
        synchronized (outsideTemperatureLock) {
            this.outsideTemperature = value;
        }
    }

    public String getPassengers() {
        synchronized (passengersLock) {
            return passengers;
        }
    }

    public void setPassengers(String value) {
        synchronized (passengersLock) {
            this.passengers = value;
        }
    }

    public String getNextStop() {
        synchronized (nextStopLock) {
            return nextStop;
        }
    }

    public void setNextStop(String value) {
        synchronized (nextStopLock) {
            this.nextStop = value;
        }
    }

    public String getDestination() {
        synchronized (destinationLock) {
            return destination;
        }
    }

    public void setDestination(String value) {
        synchronized (destinationLock) {
            this.destination = value;
        }
    }

    public ArrayList<String> getConnectedHosts() {
        // Returns the list itself, not a copy. The lock covers only fetching the reference, so
        // items added or removed by callers are changed outside it.
        synchronized (connectedHostsLock) {
            return connectedHosts;
        }
    }

    public boolean isConnected() {
        // Starts false. ConnectThread builds the socket reader and writer only while this reports
        // true.
        synchronized (connectedLock) {
            return connected;
        }
    }

    public String getHost() {
        synchronized (hostLock) {
            return host;
        }
    }

    public void setHost(String value) {
        synchronized (hostLock) {
            this.host = value;
        }
    }

    // -------------------------------------------------------------------------
    // App-Infrastruktur
    // -------------------------------------------------------------------------

    public Boolean getEnabled() {
        // Returns the Boolean wrapper, which starts as false.
        synchronized (enabledLock) {
            return enabled;
        }
    }

    public Integer getUserId() {
        // Returns the Integer wrapper. It starts at -1, meaning no user id has been set yet.
        synchronized (userIdLock) {
            return userId;
        }
    }

    public void setUserId(Integer value) {
        synchronized (userIdLock) {
            this.userId = value;
        }
    }

    public boolean isReady() {
        synchronized (readyLock) {
            return ready;
        }
    }

    public String getLastUpdate() {
        synchronized (lastUpdateLock) {
            return lastUpdate;
        }
    }

    public void setLastUpdate(String value) {
        synchronized (lastUpdateLock) {
            this.lastUpdate = value;
        }
    }

    public AtomicBoolean getLoading() {
        synchronized (loadingLock) {
            return loading;
        }
    }

    // -------------------------------------------------------------------------
    // Einstellungen
    // -------------------------------------------------------------------------

    public boolean isAutoLogin() {
        synchronized (autoLoginLock) {
            return autoLogin;
        }
    }

    public void setAutoLogin(boolean value) {
        synchronized (autoLoginLock) {
            this.autoLogin = value;
        }
    }

    public boolean isTicketShown() {
        synchronized (ticketShownLock) {
            return ticketShown;
        }
    }

    public void setTicketShown(boolean value) {
        synchronized (ticketShownLock) {
            this.ticketShown = value;
        }
    }

    public boolean isAutoTicket() {
        synchronized (autoTicketLock) {
            return autoTicket;
        }
    }

    public void setAutoTicket(boolean value) {
        synchronized (autoTicketLock) {
            this.autoTicket = value;
        }
    }

    public boolean isDarkMode() {
        synchronized (darkModeLock) {
            return darkMode;
        }
    }

    public void setDarkMode(boolean value) {
        synchronized (darkModeLock) {
            this.darkMode = value;
        }
    }

    public boolean isFullscreen() {
        synchronized (fullscreenLock) {
            return fullscreen;
        }
    }

    public void setFullscreen(boolean value) {
        synchronized (fullscreenLock) {
            this.fullscreen = value;
        }
    }

    public boolean isDarkLayout() {
        synchronized (darkLayoutLock) {
            return darkLayout;
        }
    }

    public void setDarkLayout(boolean value) {
        synchronized (darkLayoutLock) {
            this.darkLayout = value;
        }
    }

    public int getPollInterval() {
        synchronized (pollIntervalLock) {
            return pollInterval;
        }
    }

    public void setPollInterval(int value) {
        synchronized (pollIntervalLock) {
            this.pollInterval = value;
        }
    }

    // -------------------------------------------------------------------------
    // Session / Verbindung
    // -------------------------------------------------------------------------

    public String getUuid() {
        synchronized (uuidLock) {
            return uuid;
        }
    }

    public void setUuid(String value) {
        synchronized (uuidLock) {
            this.uuid = value;
        }
    }

    public String getCompanyId() {
        synchronized (companyIdLock) {
            return companyId;
        }
    }

    public void setCompanyId(String value) {
        synchronized (companyIdLock) {
            this.companyId = value;
        }
    }

    public AtomicBoolean getIdle() {
        synchronized (idleLock) {
            return idle;
        }
    }

    public String getCompanyName() {
        synchronized (companyNameLock) {
            return companyName;
        }
    }

    public void setCompanyName(String value) {
        synchronized (companyNameLock) {
            this.companyName = value;
        }
    }

    public String getUserName() {
        synchronized (userNameLock) {
            return userName;
        }
    }

    public void setUserName(String value) {
        synchronized (userNameLock) {
            this.userName = value;
        }
    }

    public BufferedReader getReader() {
        // getReader, getWriter, setReader and setWriter all lock readerWriterLock, so only one of
        // them runs at a time.
        synchronized (readerWriterLock) {
            return reader;
        }
    }

    public PrintWriter getWriter() {
        synchronized (readerWriterLock) {
            return writer;
        }
    }

    public void setReader(BufferedReader value) {
        synchronized (readerWriterLock) {
            reader = value;
        }
    }

    public void setWriter(PrintWriter value) {
        synchronized (readerWriterLock) {
            writer = value;
        }
    }

    public boolean isActive() {
        synchronized (activeLock) {
            return active;
        }
    }

    public String getNotice() {
        synchronized (noticeLock) {
            return notice;
        }
    }

    public void setNotice(String value) {
        synchronized (noticeLock) {
            notice = value;
        }
    }
}
