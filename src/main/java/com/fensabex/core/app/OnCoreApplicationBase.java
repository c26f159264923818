/*
 * Runs the application as one shared instance that holds the open project, its preferences, a
 * Guava event bus and the plugin manager. init() sets the log level, loads plugins and registers
 * their port and unit types, then reopens the last saved project or starts an empty one. exit()
 * closes the project and frees the plugins. Project and workflow calls go to the current Project,
 * and each change is posted on the event bus as an OnCoreProjectEvent or OnCoreWorkflowEvent for
 * subscribers. Saving and loading use the superclass's file formats, and a successful save records
 * the file for the next start.
 */
package com.fensabex.core.app;

import com.fensabex.core.app.events.OnCoreProjectEvent;
import com.fensabex.core.app.events.OnCoreWorkflowEvent;
import com.fensabex.core.app.fileio.OCPV2FormatCoreProject;
import com.fensabex.core.app.fileio.OCStampCore;
import com.fensabex.core.app.fileio.OCWV2FormatCore;
import com.fensabex.core.app.fileio.Stamp;
import com.fensabex.core.lib.FileUtils;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.plugin.PluginEntry;
import com.fensabex.core.plugin.PluginManager;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitFactory;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.factory.PortFactory;
import com.fensabex.license.TOALicenseKit;
import com.google.common.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.annotation.Nullable;

/**
 * The application: keeps the open project, the preferences, the event bus that units and events
 * use, and the plugins. The last instance created is the one onCoreInstance() hands out.
 */
public class OnCoreApplicationBase extends OnCoreSharedBase<Project> implements IOnCoreApplication {

    /**
     * getVersion(), getVersionMinor() and getVersionPatch() return these three numbers;
     * onCoreVersionString joins them with dots, which gives "1.0.0".
     */
    public static final int onCoreVersionMajor = 1;
    public static final int onCoreVersionMinor = 0;
    public static final int onCoreVersionPatch = 0;
    public static final String onCoreVersionString = onCoreVersionMajor + "." + onCoreVersionMinor + "." + onCoreVersionPatch;

    /**
     * The application's folder, one level above the folder of its jar; plugins are looked for in
     * its "plugins" folder.
     */
    public static final Path applicationPath = Paths.get(FileUtils.appHome).toAbsolutePath().normalize();
    public static final String PLUGIN_FOLDER = "plugins";

    /**
     * Each constructor call overwrites this field, so onCoreInstance() returns null until an
     * instance has been built.
     */
    private static OnCoreApplicationBase instance = null;

    private final Preferences preferences;
    /**
     * A random UUID drawn once per instance, so the id changes on every start.
     */
    private final String id = UUID.randomUUID().toString();
    private final EventBus eventBus = new EventBus("onCore");
    /**
     * Null means getFFMpegPath() falls back to the preference; setFFMpegPath() sets this field and
     * the preference together.
     */
    private String ffmpegPath;
    /**
     * Null after closeProject() until newProject() or setProject() runs; the workflow methods
     * below call into it directly and so need a project to be open.
     */
    private Project project = null;
    private PluginManager pluginManager = null;

    public static OnCoreApplicationBase onCoreInstance() {
        return instance;
    }

    /**
     * True only when the licence kit answers that the daemon is registered with the key stored in
     * the preferences; a kit that cannot load counts as unlicensed.
     */
    public static boolean isLicensed() {
        // Reads the default preference node when no instance exists yet, so the check can run
        // before the application is built.
        Preferences prefs = instance != null ? instance.getPreferences() : OnCorePreferences.create();
        try {
            TOALicenseKit kit = new TOALicenseKit();
            kit.initLicense(prefs.get(OnCorePreferences.KEY_LICENSE_KEY, ""));
            return kit.isRegisteredProduct(TOALicenseKit.TOAProduct_OnCoreDaemon, 0) == TOALicenseKit.TOALicenseTrue;
        } catch (Throwable e) {
            Logging.error("licence check failed: " + e);
            return false;
        }
    }

    /**
     * A null _prefs takes the default preference node; a null _ffmpegPath takes the preference.
     */
    public OnCoreApplicationBase(@Nullable Preferences _prefs, @Nullable String _ffmpegPath) {
        super(Project.class);
        preferences = _prefs != null ? _prefs : OnCorePreferences.create();
        ffmpegPath = _ffmpegPath;
        // Publishing happens at the end of the constructor, so the instance is handed out before
        // init() has run.
        instance = this;
    }

    @Override
    protected void initFormats() {
        // loadWorkflow() casts the format returned for Workflow.class to OCWV2FormatCore, so it
        // relies on this registration.
        formats.add(new OCPV2FormatCoreProject());
        formats.add(new OCWV2FormatCore());
    }

    // =============================================================================================
    // init and exit
    @Override
    public void init() {
        // The level is set first so that the messages logged below already follow it.
        Logging.setFileAppenderLevel(preferences.get(OnCorePreferences.KEY_LOG_FILE_LEVEL, OnCorePreferences.DEF_LOG_FILE_LEVEL));
        Logging.info("onCore " + onCoreVersionString + " in " + applicationPath);
        // Plugins are registered before a project is loaded, so port and unit types from plugins
        // are known when the project file is read.
        initPlugins();

        String last = preferences.get(OnCorePreferences.KEY_LAST_SAVED_WORKFLOW, "");
        // Short-circuits in order: the load option must be on, a path must be stored, and the load
        // must succeed; for example, if the option is on but the file is gone, load fails and an
        // "Untitled" project is created.
        if (!preferences.getBoolean(OnCorePreferences.KEY_LOAD_LAST_SAVED_WORKFLOW, false)
                || last.isEmpty() || !loadReturnBoolean(last)) {
            newProject("Untitled");
        }
    }

    @Override
    public void exit() {
        // The project is disposed while the plugins are still loaded, and only then are the
        // plugins freed.
        closeProject();
        // Lets exit() run when init() never created a plugin manager, and leaves the field null so
        // that a second exit() does nothing.
        if (pluginManager != null) {
            pluginManager.freePlugins();
            pluginManager = null;
        }
    }

    @Override
    public void initPlugins() {
        pluginManager = new PluginManager();
        // For example, with an application folder of /opt/oncore this becomes /opt/oncore/plugins.
        String folder = getHome() + File.separator + PLUGIN_FOLDER;
        Logging.info("plugin folder: " + folder);
        // getClass() is the runtime class, so a subclass passes itself rather than this base
        // class.
        pluginManager.registerPlugins(folder, getClass());
        // Port entries go to PortFactory and unit entries to UnitFactory, and
        // pluginManager.initPlugins() runs only after both registrations are done.
        for (PluginEntry entry : pluginManager.getPluginPortEntries()) {
            PortFactory.registerPort(entry);
        }
        for (PluginEntry entry : pluginManager.getPluginUnitEntries()) {
            UnitFactory.registerUnit(entry);
        }
        pluginManager.initPlugins();
    }

    // =============================================================================================
    // application data
    @Override
    public String getHome() {
        return applicationPath.toString();
    }

    public String getId() {
        return id;
    }

    @Override
    public int getVersion() {
        return onCoreVersionMajor;
    }

    @Override
    public int getVersionMinor() {
        return onCoreVersionMinor;
    }

    @Override
    public int getVersionPatch() {
        return onCoreVersionPatch;
    }

    @Override
    public String getVersionString() {
        return onCoreVersionString;
    }

    @Override
    public Preferences getPreferences() {
        return preferences;
    }

    /**
     * Logs the preference stored under the key.
     */
    @Override
    public void getProperty(String _key) {
        // A key with no stored value is logged as "key: null".
        Logging.info(_key + ": " + preferences.get(_key, null));
    }

    @Override
    public void setProperty(String _key, String _value) {
        preferences.put(_key, _value);
    }

    @Override
    public String getFFMpegPath() {
        // Resolution order: the field set by the constructor or setFFMpegPath(), then the stored
        // preference, then the application folder.
        return ffmpegPath != null ? ffmpegPath : preferences.get(OnCorePreferences.KEY_PATH_TO_FFMPEG, getHome());
    }

    @Override
    public void setFFMpegPath(File _file) {
        // getAbsolutePath() resolves a relative file against the current working directory at the
        // time of the call, so later changes to that directory do not affect the stored path.
        ffmpegPath = _file.getAbsolutePath();
        preferences.put(OnCorePreferences.KEY_PATH_TO_FFMPEG, ffmpegPath);
    }

    // =============================================================================================
    // events
    public void postEvent(Object _event) {
        // A plain Guava EventBus delivers the event to each @Subscribe method synchronously on the
        // thread that posts it.
        eventBus.post(_event);
    }

    public void registerEventBusSubsriber(Object _subscriber) {
        eventBus.register(_subscriber);
    }

    public void unregisterEventBusSubsriber(Object _subscriber) {
        // Guava throws IllegalArgumentException for a subscriber that is not registered, so
        // unregistering twice is harmless.
        try {
            eventBus.unregister(_subscriber);
        } catch (IllegalArgumentException e) {
            // was not registered
        }
    }

    // =============================================================================================
    // project
    @Override
    public Project getProject() {
        return project;
    }

    /**
     * The project that was open before is disposed.
     */
    public void setProject(Project _project) {
        // Passing the project that is already open neither disposes it nor skips the event; SET is
        // still posted, and it is also posted with null when the argument is null.
        if (project != null && project != _project) {
            project.dispose();
        }
        project = _project;
        postEvent(new OnCoreProjectEvent(OnCoreProjectEvent.ProjectCommand.SET, project));
    }

    @Override
    public Project newProject(String _name) {
        // Listeners first receive CLOSE for the old project, if one was open, and then NEW.
        closeProject();
        project = new Project(_name, this);
        postEvent(new OnCoreProjectEvent(OnCoreProjectEvent.ProjectCommand.NEW, project));
        return project;
    }

    @Override
    public void closeProject() {
        if (project != null) {
            project.dispose();
            project = null;
            // CLOSE is posted only when a project was actually open, and it carries null.
            postEvent(new OnCoreProjectEvent(OnCoreProjectEvent.ProjectCommand.CLOSE, null));
        }
    }

    /**
     * Opens the project file, which then becomes the open project; false when it could not be
     * loaded.
     */
    public boolean loadReturnBoolean(String _path) {
        return load(_path) != null;
    }

    /**
     * Remembers the file as the last saved project.
     */
    @Override
    public boolean save(Project _project, String _filePath) {
        boolean saved = super.save(_project, _filePath);
        // The preference is updated only when the save succeeded and the project has a location;
        // init() reads it on the next start.
        if (saved && _project.getLocation() != null) {
            preferences.put(OnCorePreferences.KEY_LAST_SAVED_WORKFLOW, _project.getLocation().getAbsolutePath());
        }
        return saved;
    }

    /**
     * Loads a workflow file for the project, without adding it to the project's workflows; null
     * when it could not be loaded.
     */
    @Nullable
    public Workflow loadWorkflow(String _path, Project _project) {
        // setProject() must be called before loadFile() so that the loaded workflow is built for
        // this project; only an IOException is caught here, and any other exception reaches the
        // caller.
        OCWV2FormatCore format = (OCWV2FormatCore) getNewestFileFormat(Workflow.class);
        format.setProject(_project);
        try {
            return format.loadFile(_path);
        } catch (IOException e) {
            Logging.logException("could not load workflow: ", e);
            return null;
        }
    }

    // =============================================================================================
    // workflows
    @Nullable
    public Workflow findWorkflowById(String _id) {
        // Returns whatever the project returns for an id it does not know.
        return project.getWorkflowWithId(_id);
    }

    @Override
    public Workflow findWorkflowByName(String _name) {
        return project.getWorkflowWithName(_name);
    }

    @Override
    public Vector<Workflow> findWorkflowsByName(String _name) {
        return project.getWorkflowsWithName(_name);
    }

    @Nullable
    public Unit getUnitWithId(String _id) {
        // Workflows are searched in the project's order, and the first unit with the id wins.
        for (Workflow wf : project.getWorkflows()) {
            Unit unit = wf.getUnitWithId(_id);
            if (unit != null) {
                return unit;
            }
        }
        return null;
    }

    @Override
    public Workflow createNewWorkflow(String _name) {
        return project.createWorkflow(_name);
    }

    /**
     * Copies the workflow through a stamp; the copy and each of its units get new ids, and the copy
     * joins the project.
     */
    @Nullable
    public Workflow duplicateWorkflow(Workflow _workflow) {
        // Stamps only the one workflow, then resolves the stamp into the current project, which
        // produces the copy with fresh ids.
        Stamp stamp = OCStampCore.resolveWorkflowStamp(OCStampCore.stampWorkflows(_workflow), project, true, false);
        // A stamp that failed or produced no workflow results in null, and no event is posted.
        if (stamp == null || stamp.getNewWorkflowsRef().isEmpty()) {
            return null;
        }
        // Only one workflow was stamped, so the first new workflow is the copy.
        Workflow copy = stamp.getNewWorkflowsRef().get(0);
        // For example, "Main" becomes "Main copy"; a second duplicate of "Main" gets the same
        // name.
        copy.setName(_workflow.getName() + " copy");
        // The project is marked dirty so that it is flagged as needing to be saved.
        project.setDirty(true);
        // The event carries the original, the copy and the stamp's old-to-new id mapping, so
        // subscribers can match units between the two.
        postEvent(new OnCoreWorkflowEvent(OnCoreWorkflowEvent.WorkflowCommand.DUPLICATE, _workflow, copy, stamp.getNewIds()));
        return copy;
    }

    @Override
    public void disposeWorkflow(Workflow _workflow) {
        project.disposeWorkflow(_workflow);
    }

    public void startWorkflows() {
        project.startWorkflows();
    }

    public void stopWorkflows() {
        project.stopWorkflows();
    }

    public void startWorkflowOnRun(Workflow _workflow) {
        project.startWorkflowOnRun(_workflow);
    }

    public void stopWorkflowOnRun(Workflow _workflow) {
        project.stopWorkflowOnRun(_workflow);
    }
}
