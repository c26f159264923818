/*
 * Starts, restarts and stops three remote servers: a TCP server and a WebSocket server, each
 * addressed as endPoint plus ":" plus port, and an embedded Jetty server that hosts a Jersey REST
 * servlet and two static webroots. startRemoteAccess() resolves the TCP and WebSocket ports first
 * (constructor value, else preference, else default, with a negative value triggering
 * findNextPort()), then resolves and starts REST the same way. The setXxxPort setters only store a
 * new port and arm a shouldStartXxx flag, so a changed port takes effect when the matching
 * setXxxServer(true) is called. exit() stops all three servers and destroys the WebSocket router
 * context before the base class exits.
 */
package com.fensabex.core.app;

import com.fensabex.absint.Absint;
import com.fensabex.absint.WebSocketRouter;
import com.fensabex.core.lib.Logging;

import java.io.IOException;
import java.net.BindException;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.prefs.Preferences;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Runs up to three remote servers (TCP, WebSocket, REST) on ports that come from the constructor,
 * else from preferences, else the default ports; a negative port asks for a scan of
 * [portRangeStart, portRangeEnd). Only ports above 1023 are ever used to start a server.
 */
public class OnCoreApplicationRemote extends OnCoreApplicationBase implements IOnCoreApplicationRemote {

    public static final String defaultEndPoint = "tcp://*";
    /**
     * findNextPort() scans the half-open range from portRangeStart up to portRangeEnd, so by
     * default it tries ports 10000 through 19999.
     */
    public static final int defaultPortRangeStart = 10000;
    public static final int defaultPortRangeEnd = 20000;
    public static final int defaultWSPort = 10000;
    public static final int defaultTCPPort = 10001;
    public static final int defaultRESTPort = 8080;

    /**
     * Shared by all instances and read when init() and startRemoteAccess(String) run, so it must
     * be set before those calls; startRemoteAccess() still starts REST when it is set.
     */
    private static boolean disableAbsint = false;

    /**
     * Setting this after init() does not undo Absint.init(); it only makes later TCP and WebSocket
     * startups return early.
     */
    public static void setDisableAbsint(boolean _disableAbsint) {
        disableAbsint = _disableAbsint;
    }

    // =============================================================================================
    // members
    private String endPoint = defaultEndPoint;

    /**
     * Null whenever no TCP server is running; hasTcpSocket() and isTcpServerThread() rely on that.
     */
    private OCAbsintServerOCPTcp serverTcpSocket = null;
    private int tcpSocketPort = defaultTCPPort;
    /**
     * True while the port may still be replaced by the preference value in
     * startRemoteAccess(String); the constructor clears it when given a port outside 0..1023.
     */
    private boolean bTCPPortFromConfig = true;
    /**
     * Armed flag for setTcpServer(true), which builds a server only while this is true and then
     * clears it; setTcpServer(false) and a changed port re-arm it.
     */
    private boolean shouldStartTcp = true;

    private OCAbsintServerOCPWeb serverWebSocket = null;
    private int webSocketPort = defaultWSPort;
    private boolean bWebSocketPortFromConfig = true;
    private boolean shouldStartWeb = true;

    private Server serverRest = null;
    private int restPort = defaultRESTPort;
    private boolean bRESTPortFromConfig = true;
    private boolean shouldStartRest = true;

    /**
     * Bounds used by findNextPort(), changed only through setPortRangeStart() and
     * setDefaultPortRangeEnd(), which keep start below end.
     */
    private int portRangeStart = defaultPortRangeStart;
    private int portRangeEnd = defaultPortRangeEnd;

    // =============================================================================================
    // ctor
    public OnCoreApplicationRemote() {
        // Zero ports keep the defaults with the "from config" flags set; with null preferences no
        // preference lookup happens, so the defaults are used.
        this(null, 0, 0, 0,null);
    }

    public OnCoreApplicationRemote(Preferences _prefs) {
        this(_prefs, 0, 0, 0,null);
    }

    public OnCoreApplicationRemote(int _tcpPort, int _webPort) {
        // Delegates with a REST port of 0, so REST keeps its default or preference value.
        this(null, _tcpPort, _webPort, null);
    }

    public OnCoreApplicationRemote(int _tcpPort, int _webPort, String _ffPath) {
        this(null, _tcpPort, _webPort, _ffPath);
    }

    public OnCoreApplicationRemote(int _tcpPort, int _webPort, int _restPort, String _ffPath) {
        this(null, _tcpPort, _webPort, _restPort, _ffPath);
    }

    public OnCoreApplicationRemote(Preferences _prefs, int _tcpPort, int _webPort, String _ffPath) {
        this(_prefs,_tcpPort, _webPort, 0, _ffPath);
    }

    public OnCoreApplicationRemote(Preferences _prefs, int _tcpPort, int _webPort, int _restPort, String _ffPath) {
        super(_prefs,_ffPath);

        // Ports 0..1023 keep the default port and leave the "from config" flag set, so 0 (the
        // default ctors) means: read the port from preferences later, else use the default. A port
        // above 1023 or a negative one is taken as given, and negative asks for findNextPort() at
        // start.
        if (_tcpPort > 1023 || _tcpPort < 0) {
            tcpSocketPort = _tcpPort;
            bTCPPortFromConfig = false;
        }

        if (_webPort > 1023 || _webPort < 0) {
            webSocketPort = _webPort;
            bWebSocketPortFromConfig = false;
        }

        if (_restPort > 1023 || _restPort < 0) {
            restPort = _restPort;
            bRESTPortFromConfig = false;
        }

    }

    // =============================================================================================
    // init and exit
    @Override
    public void init() {
        // Absint is initialised before the base class init runs.
        if (!disableAbsint)
            Absint.init();
        super.init();
    }

    @Override
    public void exit() {
        // TCP and WebSocket servers are stopped before the WebSocket router context is destroyed,
        // and REST is stopped last.
        stopTCPServer();
        stopWebSocketServer();
        WebSocketRouter.destroyCtx();
        stopRestServer();

        super.exit();
    }

    // =============================================================================================
    // remote access
    public void startRemoteAccess() {
        // Always passes defaultEndPoint, so an endpoint given to an earlier
        // startRemoteAccess(String) call is replaced.
        startRemoteAccess(defaultEndPoint);

        int rest_port;
        // A preference of -1 (missing) or at most 1023 leaves restPort as it is; for example, 9090
        // replaces the default 8080, while 80 keeps 8080.
        if (bRESTPortFromConfig && getPreferences() != null) {
            rest_port = getPreferences().getInt(OnCorePreferences.KEY_REMOTEACCESS_REST_PORT, -1);
            if (rest_port > 1023)
                restPort = rest_port;
        }
        // Only a negative constructor port reaches this branch; if the scan finds nothing, the -1
        // result fails the next check and REST is not started.
        if (restPort < 0) {
            restPort = findNextPort();
        }
        if (restPort > 1023) {
            startRestAccess();
        }

    }

    private void startRestAccess() {
        Logging.info("start RESTful service on port: " + restPort);

        // An existing server is stopped before a new one is built; if stop throws, the reference
        // is still overwritten by the new Server below.
        if (serverRest != null) {
            try {
                serverRest.stop();
                serverRest = null;
            } catch (Exception e) {
                Logging.traceAndPrint("error stopping webserver", e);
            }
        }

        // A JVM-wide Jetty setting that stops resources from using cached URL connections.
        Resource.setDefaultUseCaches(false);
        // Raises the log4j level of all Jetty loggers to WARN, hiding their info and debug output.
        LogManager.getLogger("org.eclipse.jetty").setLevel(Level.WARN);
        // The port is only bound when start() is called below, which is where a port conflict
        // surfaces.
        serverRest = new Server(restPort);

        // add the REST servlet
        ServletContextHandler contextHandler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        contextHandler.setContextPath("/");

        ServletHolder jerseyServlet = contextHandler.addServlet(ServletContainer.class, "/webapi/*");
        jerseyServlet.setInitOrder(1);
        jerseyServlet.setInitParameter("jersey.config.server.provider.packages", "io.swagger.api");
        jerseyServlet.setInitParameter("jersey.config.server.provider.classnames", "org.glassfish.jersey.jackson.JacksonFeature");

        // add swagger servlet
        ServletHolder swaggerHolder = new ServletHolder(new DefaultServlet());
        // A separate context at /api serves static files through a DefaultServlet.
        ServletContextHandler swagger = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        swagger.setContextPath("/api");
        swagger.addServlet(swaggerHolder, "/*");

        try {
            // The webroot is the classpath directory holding index.html: a URI ending in
            // "/api/index.html" is cut back to "/api/"; if the file is absent, only an error is
            // logged and the context gets no resource base.
            URL apiU = OnCoreApplicationRemote.class.getResource("/api/index.html");

            if (apiU != null) {
                URI webRootUri = URI.create(apiU.toURI().toASCIIString().replaceFirst("/index.html$", "/"));
                swagger.setResourceBase(webRootUri.toURL().toExternalForm());
            } else {
                Logging.error("could not find api webroot");
            }
        } catch (URISyntaxException e) {
            Logging.traceAndPrint("error setting up webroot for api", e);
        } catch (MalformedURLException e) {
            Logging.traceAndPrint("error setting up webroot for api", e);
        }

        // add rootdir
        ServletHolder rootHolder = new ServletHolder(new DefaultServlet());
        contextHandler.addServlet(rootHolder, "/*");

        try {
            URL rootU = OnCoreApplicationRemote.class.getResource("/root/index.html");

            if (rootU != null) {
                URI webRootUri = URI.create(rootU.toURI().toASCIIString().replaceFirst("/index.html$", "/"));
                contextHandler.setResourceBase(webRootUri.toURL().toExternalForm());
            } else {
                Logging.error("could not find root webroot");
            }
        } catch (URISyntaxException e) {
            Logging.traceAndPrint("error setting up webroot for root", e);
        } catch (MalformedURLException e) {
            Logging.traceAndPrint("error setting up webroot for root", e);
        }

        // The handlers are tried in order, so requests under /api reach the swagger context and
        // all others go to the root context.
        HandlerList handlers = new HandlerList();
        handlers.addHandler(swagger);
        handlers.addHandler(contextHandler);
        serverRest.setHandler(handlers);

        try {
            serverRest.start();
            Logging.debug("jetty version: " + Server.getVersion());
        } catch (BindException e) {
            Logging.error("could not bind webserver on port: " + restPort + ": " + e.getMessage());
            serverRest = null;

        } catch (Exception e) {
            Logging.traceAndPrint("Error starting webserver on port " + restPort, e);
            serverRest = null;
        }
    }

    public int getRestPort() {
        return restPort;
    }

    /**
     * Each candidate port is bound with a ServerSocket that try-with-resources closes at once, and
     * the first one that binds is returned; for example, with 10000 busy and 10001 free it returns
     * 10001, and it returns -1 when every port in the range fails.
     */
    private int findNextPort() {
        for (int p = portRangeStart; p < portRangeEnd; ++p) {
            try (ServerSocket s = new ServerSocket(p)) {
                return p;
            } catch (IOException e) {
                // assume port in use
            }
        }
        return -1;
    }

    @Override
    public void startRemoteAccess(String _endpoint) {
        // Returns before anything changes, so endPoint and any running TCP or WebSocket server
        // stay as they were.
        if (disableAbsint) return;

        int port;

        endPoint = _endpoint;

        // Running servers are stopped before the ports are recomputed, so each call rebuilds both
        // servers.
        stopWebSocketServer();
        stopTCPServer();

        // Same rule as for REST: only a preference above 1023 replaces the port.
        if (bWebSocketPortFromConfig && getPreferences() != null) {
            port = getPreferences().getInt(OnCorePreferences.KEY_REMOTEACCESS_WS_PORT, -1);
            if (port > 1023)
                webSocketPort = port;
        }
        if (bTCPPortFromConfig && getPreferences() != null) {
            port = getPreferences().getInt(OnCorePreferences.KEY_REMOTEACCESS_TCP_PORT, -1);
            if (port > 1023)
                tcpSocketPort = port;
        }

        // The WebSocket scan runs before the TCP scan, and each scan starts again at
        // portRangeStart.
        if (webSocketPort < 0) {
            webSocketPort = findNextPort();
        }
        if (webSocketPort > 1023) {
            // A port of -1 from a failed scan skips creation, leaving the field null after the
            // stop above.
            this.serverWebSocket = new OCAbsintServerOCPWeb(this, this.endPoint + ":" + this.webSocketPort);
        }

        if (tcpSocketPort < 0) {
            tcpSocketPort = findNextPort();
        }
        if (tcpSocketPort > 1023) {
            this.serverTcpSocket = new OCAbsintServerOCPTcp(this, this.endPoint + ":" + this.tcpSocketPort);
        }
    }


    /**
     * true builds a server only while armed, using the stored endPoint and tcpSocketPort, so a
     * second true call is a no-op; false stops the server and re-arms the flag.
     */
    public void setTcpServer(boolean _state) {
        if (_state) {
            if (this.shouldStartTcp) {
                stopTCPServer();
                this.serverTcpSocket = new OCAbsintServerOCPTcp(this, endPoint + ":" + tcpSocketPort);
                this.shouldStartTcp = false;
            }
        } else {
            stopTCPServer();
            this.shouldStartTcp = true;
        }
    }

    private void stopTCPServer() {
        if (serverTcpSocket != null) {
            serverTcpSocket.stop();
            serverTcpSocket = null;
        }
    }

    public int getTcpSocketPort() {
        return tcpSocketPort;
    }

    /**
     * The running server is not restarted here, and the "from config" flag is left unchanged, so a
     * later startRemoteAccess() can still replace the port with the preference value; for example,
     * 12000 while the port is 10001 is stored and arms a restart, the same port does nothing, and
     * 80 or a failed scan (-1) is only logged.
     */
    public void setTcpSocketPort(int _tcpSocketPort) {
        if (_tcpSocketPort < 0)
            _tcpSocketPort = findNextPort();
        if (_tcpSocketPort > 1023 && _tcpSocketPort != this.tcpSocketPort) {
            this.tcpSocketPort = _tcpSocketPort;
            this.shouldStartTcp = true;
        } else if (_tcpSocketPort <= 1023) {
            Logging.debug("TCP port must be bigger than 1023");
        }
    }

    public boolean hasTcpSocket() {
        return (this.serverTcpSocket != null);
    }

    /**
     * Same arm-and-build scheme as setTcpServer, applied to the WebSocket server.
     */
    public void setWebSocketServer(boolean _state) {
        if (_state) {
            if (this.shouldStartWeb) {
                stopWebSocketServer();
                this.serverWebSocket = new OCAbsintServerOCPWeb(this, this.endPoint + ":" + this.webSocketPort);
                this.shouldStartWeb = false;
            }
        } else {
            stopWebSocketServer();
            this.shouldStartWeb = true;
        }
    }

    private void stopWebSocketServer() {
        if (this.serverWebSocket != null) {
            this.serverWebSocket.stop();
            this.serverWebSocket = null;
        }
    }

    public int getWebSocketPort() {
        return webSocketPort;
    }

    /**
     * Same rules as setTcpSocketPort: a negative value scans, an unchanged port does nothing, and
     * 1023 or below is only logged.
     */
    public void setWebSocketPort(int _webSocketPort) {
        if (_webSocketPort < 0)
            _webSocketPort = findNextPort();
        if (_webSocketPort > 1023 && _webSocketPort != this.webSocketPort) {
            this.webSocketPort = _webSocketPort;
            this.shouldStartWeb = true;
        } else if (_webSocketPort <= 1023) {
            Logging.debug("websocket port must be bigger than 1023");
        }
    }

    public boolean hasWebSocket() {
        return (this.serverWebSocket != null);
    }

    /**
     * Calls startRestAccess() directly with the stored restPort, without the preference lookup or
     * negative-port scan done in startRemoteAccess().
     */
    public void setRestServer(boolean _state) {
        if (_state) {
            if (this.shouldStartRest) {
                stopRestServer();
                startRestAccess();
                this.shouldStartRest = false;
            }
        } else {
            stopRestServer();
            this.shouldStartRest = true;
        }
    }

    /**
     * A running server is stopped and destroyed, with the reference cleared in finally even if
     * that fails; a server that is not running is only destroyed.
     */
    private void stopRestServer() {
        if (this.serverRest != null) {
            Logging.info("stopping REST server...");
            if (this.serverRest.isRunning()) {
                try {
                    serverRest.stop();
                    serverRest.destroy();
                } catch (Exception e) {
                    Logging.traceAndPrint("error stopping and destroying rest interface", e);
                } finally {
                    this.serverRest = null;
                }
            } else {
                this.serverRest.destroy();
                this.serverRest = null;
            }
        }
    }

    public boolean hasRest() {
        return (this.serverRest != null);
    }

    /**
     * Same rules as setTcpSocketPort, arming the flag that setRestServer(true) checks.
     */
    public void setRestPort(int _restPort) {
        if (_restPort < 0)
            _restPort = findNextPort();
        if (_restPort > 1023 && _restPort != this.restPort) {
            this.restPort = _restPort;
            this.shouldStartRest = true;
        } else if (_restPort <= 1023) {
            Logging.debug("REST port must be bigger than 1023");
        }
    }

    /**
     * With the end at 20000, 15000 is accepted, 25000 is logged as not below the end, 500 is
     * logged as not set, and 0 or a negative value is ignored silently.
     */
    public void setPortRangeStart(int _start) {
        if (_start > 1023 && _start < portRangeEnd) {
            this.portRangeStart = _start;
        } else if (_start >= portRangeEnd) {
            Logging.debug("port-range start >= port-range end: " + _start + ". current portrange: " +
                            "[" + portRangeStart + ", " + portRangeEnd + "]");
        } else if (_start > 0) {
            Logging.debug("did not set port-range start: " + _start + ". current portrange: " +
                            "[" + portRangeStart + ", " + portRangeEnd + "]");
        }
    }

    /**
     * Changes only this instance's portRangeEnd; for example, with the start at 10000, 30000 is
     * accepted, while 9000 is logged as not above the start.
     */
    public void setDefaultPortRangeEnd(int _end) {
        if (_end > 1023 && _end > portRangeStart) {
            this.portRangeEnd = _end;
        } else if (_end <= this.portRangeStart) {
            Logging.debug("port-range end <= port-range start: " + _end + ". current portrange: " +
                            "[" + portRangeStart + ", " + portRangeEnd + "]");
        } else if (_end > 0) {
            Logging.debug("did not set port-range end: " + _end + ". current portrange: " +
                            "[" + portRangeStart + ", " + portRangeEnd + "]");
        }
    }

    /**
     * Returns false when no WebSocket server exists; otherwise the server decides.
     */
    public boolean isWebServerThread(Thread _thread) {
        if (serverWebSocket != null) {
            return serverWebSocket.isServerThread(_thread);
        } else {
            return false;
        }
    }

    /**
     * Returns false when no TCP server exists; otherwise the server decides.
     */
    public boolean isTcpServerThread(Thread _thread) {
        if (serverTcpSocket != null) {
            return serverTcpSocket.isServerThread(_thread);
        } else {
            return false;
        }
    }
}
