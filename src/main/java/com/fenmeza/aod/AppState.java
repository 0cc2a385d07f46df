package com.fenmeza.aod;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppState {

    private static final AppState instance = new AppState();
    private static final Object temperatureLock = new Object();
    private static final Object pressureLock = new Object();
    private static final Object timeLock = new Object();
    private static final Object coordinatesLock = new Object();
    private static final Object descriptionLock = new Object();
    private static final Object humidityLock = new Object();
    private static final Object deviceNameLock = new Object();
    private static final Object locationLock = new Object();
    private static final Object reserveLockA = new Object();
    private static final Object reserveLockB = new Object();
    private static final Object connectedHostsLock = new Object();
    private static final Object connectedLock = new Object();
    private static final Object statusTextLock = new Object();
    private static final Object reserveLockC = new Object();
    private static final Object enabledLock = new Object();
    private static final Object userIdLock = new Object();
    private static final Object readyLock = new Object();
    private static final Object reserveLockD = new Object();
    private static final Object lastUpdateLock = new Object();
    private static final Object loadingLock = new Object();
    private static final Object autoLoginLock = new Object();
    private static final Object vibrateLock = new Object();
    private static final Object notificationsLock = new Object();
    private static final Object darkModeLock = new Object();
    private static final Object fullscreenLock = new Object();
    private static final Object autoRotateLock = new Object();
    private static final Object brightnessLock = new Object();
    private static final Object uuidLock = new Object();
    private static final Object serverNameLock = new Object();
    private static final Object idleLock = new Object();
    private static final Object nicknameLock = new Object();
    private static final Object sessionIdLock = new Object();
    private static final Object readerWriterLock = new Object();
    private static final Object activeLock = new Object();
    private static final Object noticeLock = new Object();

    // ===== Fachliche Daten =====
    private String temperature = "0";
    private String description = "";
    private String pressure = "0";
    private String time = "00:00:00";
    private String coordinates = "0,0";
    private String humidity;
    private String deviceName;
    private String location;
    private ArrayList<String> connectedHosts = new ArrayList<>();
    private boolean connected = false;
    private String statusText;

    // ===== App-Infrastruktur =====
    private Boolean enabled = false;
    private Integer userId = -1;
    private boolean ready = false;
    private String lastUpdate;
    private AtomicBoolean loading = new AtomicBoolean(false);
    private AtomicBoolean idle = new AtomicBoolean(true);

    // ===== Einstellungen =====
    private boolean autoLogin = false;
    private boolean vibrate = false;
    private boolean notifications = true;
    private boolean darkMode = false;
    private boolean fullscreen = false;
    private boolean autoRotate = true;
    private int brightness = 25;

    // ===== Session / Verbindung =====
    private String uuid;
    private String serverName;
    private String nickname;
    private String sessionId;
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
        synchronized (temperatureLock) {
            if (temperature.contains(".")) {
                return temperature.substring(0, temperature.indexOf(".") + 2) + "\u00b0C";
            }
            return temperature;
        }
    }

    public void setTemperature(String value) {
        synchronized (temperatureLock) {
            this.temperature = value;
        }
    }

    public String getPressure() {
        synchronized (pressureLock) {
            return pressure;
        }
    }

    public void setPressure(String value) {
        synchronized (pressureLock) {
            this.pressure = value;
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

    public String getCoordinates() {
        synchronized (coordinatesLock) {
            return coordinates;
        }
    }

    public void setCoordinates(String value) {
        synchronized (coordinatesLock) {
            this.coordinates = value;
        }
    }

    public String getDescription() {
        synchronized (descriptionLock) {
            return description;
        }
    }

    public void setDescription(String value) {
        synchronized (descriptionLock) {
            this.description = value;
        }
    }

    public String getHumidity() {
        synchronized (humidityLock) {
            return humidity;
        }
    }

    public void setHumidity(String value) {
        synchronized (humidityLock) {
            this.humidity = value;
        }
    }

    public String getDeviceName() {
        synchronized (deviceNameLock) {
            return deviceName;
        }
    }

    public void setDeviceName(String value) {
        synchronized (deviceNameLock) {
            this.deviceName = value;
        }
    }

    public String getLocation() {
        synchronized (locationLock) {
            return location;
        }
    }

    public void setLocation(String value) {
        synchronized (locationLock) {
            this.location = value;
        }
    }

    public ArrayList<String> getConnectedHosts() {
        synchronized (connectedHostsLock) {
            return connectedHosts;
        }
    }

    public boolean isConnected() {
        synchronized (connectedLock) {
            return connected;
        }
    }

    public String getStatusText() {
        synchronized (statusTextLock) {
            return statusText;
        }
    }

    public void setStatusText(String value) {
        synchronized (statusTextLock) {
            this.statusText = value;
        }
    }

    // -------------------------------------------------------------------------
    // App-Infrastruktur
    // -------------------------------------------------------------------------

    public Boolean getEnabled() {
        synchronized (enabledLock) {
            return enabled;
        }
    }

    public Integer getUserId() {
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

    public boolean isVibrate() {
        synchronized (vibrateLock) {
            return vibrate;
        }
    }

    public void setVibrate(boolean value) {
        synchronized (vibrateLock) {
            this.vibrate = value;
        }
    }

    public boolean isNotifications() {
        synchronized (notificationsLock) {
            return notifications;
        }
    }

    public void setNotifications(boolean value) {
        synchronized (notificationsLock) {
            this.notifications = value;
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

    public boolean isAutoRotate() {
        synchronized (autoRotateLock) {
            return autoRotate;
        }
    }

    public void setAutoRotate(boolean value) {
        synchronized (autoRotateLock) {
            this.autoRotate = value;
        }
    }

    public int getBrightness() {
        synchronized (brightnessLock) {
            return brightness;
        }
    }

    public void setBrightness(int value) {
        synchronized (brightnessLock) {
            this.brightness = value;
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

    public String getServerName() {
        synchronized (serverNameLock) {
            return serverName;
        }
    }

    public void setServerName(String value) {
        synchronized (serverNameLock) {
            this.serverName = value;
        }
    }

    public AtomicBoolean getIdle() {
        synchronized (idleLock) {
            return idle;
        }
    }

    public String getNickname() {
        synchronized (nicknameLock) {
            return nickname;
        }
    }

    public void setNickname(String value) {
        synchronized (nicknameLock) {
            this.nickname = value;
        }
    }

    public String getSessionId() {
        synchronized (sessionIdLock) {
            return sessionId;
        }
    }

    public void setSessionId(String value) {
        synchronized (sessionIdLock) {
            this.sessionId = value;
        }
    }

    public BufferedReader getReader() {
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
