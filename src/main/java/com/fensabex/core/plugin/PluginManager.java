/*
 * Finds plugin jars in directories, loads their classes and keeps two lists: unit plugins and
 * custom ports. registerPlugins(paths) works one directory at a time. It filters jars by license
 * state, picks or builds a class loader, then registers each jar. In each jar, a manifest class
 * list or a package scan sorts classes into ports, units and bootstrap hooks. Ports are created
 * first, then bootstrap hooks run with this manager, then units are created and recorded.
 * initPlugins and freePlugins are called afterwards and only touch the unit list.
 */
package com.fensabex.core.plugin;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.lib.ClassUtils;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.PortPlugin;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class PluginManager {

    /**
     * Passed as the verify flag of JarInputStream, so jar signatures are not checked while
     * reading; verifyPlugins also reports it.
     */
    private static final boolean VERIFY_PLUGINS = false;
    private static final String CLASS_SUFFIX = ".class";

    @SuppressWarnings("rawtypes")
    private static final Class[] parameters = new Class[]{URL.class};

    /**
     * Name prefixes accepted when the application is not licensed; the file must also end in .jar,
     * so ffmpeg-base-1.jar passes but ffmpeg-base-1.zip does not.
     */
    private static final String[] allowedUnitPrefixes = {
            "core-units.jar",

            "axle-units.jar",

            "ffmpeg-base-",
            "opencv-base-",

            "ffmpeg-units.jar",

            "justsuite-units.jar",
            "scripting-units.jar",
            "sql-units.jar",
            "office-units.jar",

            "router-kumo-units.jar",
            "router-atem-units.jar",
            "router-nevion-units.jar",

            "socialmedia-units.jar",
            "subtitler-FAB-units.jar",
            "zmq-units.jar"
    };
    private static final List<String> allowedUnits = Arrays.asList(allowedUnitPrefixes);

    /**
     * Unit plugins in registration order, filled by registerPlugin and by addUnitPlugin, which
     * bootstrap hooks can also call.
     */
    private final ArrayList<PluginEntry> pluginUnitEntries;
    /**
     * Custom port instances; initPlugins and freePlugins do not visit these.
     */
    private final ArrayList<PluginEntry> pluginPortEntries;

    public PluginManager() {
        pluginUnitEntries = new ArrayList<>();
        pluginPortEntries = new ArrayList<>();
    }

    /**
     * Adds up the jar counts from each directory, e.g. directories holding 2 and 3 matching jars
     * give 5; this counts jars found, not plugins created.
     */
    public int registerPlugins( String[] _paths, Class<?> _appClass ) {
        int num_registered = 0;
        for ( String path : _paths ) {
            num_registered += registerPlugins( path, _appClass );
        }
        return num_registered;
    }

    /**
     * The suffix test ignores case, so A.CLASS also counts.
     */
    private static boolean isJarEntryAClass( JarEntry _entry ) {
        return _entry.getName().toLowerCase().endsWith( CLASS_SUFFIX );
    }

    /**
     * Drops the last six characters and turns slashes into dots, e.g. com/x/Foo.class becomes
     * com.x.Foo.
     */
    private static String getJarEntryClassName( JarEntry _entry ) {
        return _entry.getName().substring( 0, _entry.getName().length() - CLASS_SUFFIX.length() ).replace( '/', '.' );
    }

    private static void logPluginLoaded( CorePlugin _plugin ) {
        Logging.info("----- " + _plugin.getPluginName() + " [" + _plugin.getClass().getName() + "]");
    }

    /**
     * Registers the matching jars directly inside one directory and returns how many matched.
     * Subdirectories are not searched. A path that is missing or not a directory makes listFiles
     * return null, so 0 is returned.
     */
    public int registerPlugins( String _path, Class<?> _appClass ) {
        // Unlicensed runs accept only jars whose name starts with an allowed prefix; licensed runs
        // accept any name ending in .jar. The .jar test ignores case, but the prefix match does
        // not.
        FileFilter jarFilter = pathname -> {
            if( !OnCoreApplicationBase.isLicensed() ) {
                for( String allowedUnitPrefix : allowedUnits ) {
                    if( pathname.getName().toLowerCase().endsWith( ".jar" )
                        && pathname.getName().startsWith( allowedUnitPrefix ) )
                    {
                        return true;
                    }
                }
                return false;
            } else {
                return pathname.getName().toLowerCase().endsWith( ".jar" );
            }
        };

        File[] jarFiles = ( new File( _path ) ).listFiles( jarFilter );
        if ( jarFiles == null || jarFiles.length == 0 ) {
            return 0;
        }

        // On Java 9 and later the system class loader is no URLClassLoader and takes no jars.
        boolean systemLoaderTakesJars = ClassLoader.getSystemClassLoader() instanceof URLClassLoader;
        for ( File jar : jarFiles ) {
            try {
                // Where the system class loader is a URLClassLoader, each jar is added to it. An
                // error is logged here rather than stopping the remaining jars.
                if ( systemLoaderTakesJars ) {
                    addURL( jar.toURI().toURL() );
                }
            } catch ( Exception e ) {
                Logging.traceAndPrint( "error adding url", e );
            }
        }

        // The application's class loader; null means its class came from the bootstrap loader.
        ClassLoader loader = _appClass.getClassLoader();

        // One URL per jar, at the same index as in jarFiles, for the loaders built below.
        URL[] urls = new URL[ jarFiles.length ];

        for ( int i = 0; i < jarFiles.length; ++i ) {
            try {
                urls[ i ] = jarFiles[ i ].toURI().toURL();
            } catch ( Exception e ) {
                Logging.logException( "unable to access jar URI/URL: ", e );
            }
        }

        // With no application loader, a temporary loader over the jars does the registration, with
        // the system loader as parent. It is closed afterwards, even when registration fails.
        if ( loader == null ) {
            loader = new URLClassLoader( urls, ClassLoader.getSystemClassLoader() );
            try {
                registerPlugins( jarFiles, loader );
            } catch ( Exception e) {
                Logging.logException(e);
            } finally {
                try {
                    ( ( URLClassLoader ) loader ).close();
                } catch ( IOException e ) {
                    Logging.logException( e );
                }
            }
        } else if ( !systemLoaderTakesJars ) {
            // The jars get a loader of their own on top of the application's. It stays open, as
            // units load more of their classes later.
            registerPlugins( jarFiles, new URLClassLoader( urls, loader ) );
        } else {
            // In this case the jars were already added to the system class loader above, so the
            // application's loader is used as it is.
            registerPlugins( jarFiles, loader );
        }

        return jarFiles.length;
    }

    /**
     * Each jar's failures are logged inside registerPlugin, so one bad jar does not stop the next.
     */
    private void registerPlugins(File[] jarFiles, ClassLoader loader) {
        for ( File jarFile : jarFiles ) {
            registerPlugin( jarFile, loader );
        }
    }

    /**
     * Loads each named class into the collection; a name that fails to load is logged and skipped,
     * so the collection may end up shorter than the list. Unlike the package scan, no abstract or
     * type checks are made here.
     */
    private void loadClasses( List<String> _strings, Collection<Class<?>> _classes, ClassLoader loader ) {
        _strings.forEach(  _s -> {
            try {
                Class<?> cls = loader.loadClass( _s );
                _classes.add( cls );
            } catch ( NoClassDefFoundError | ClassNotFoundException ignored ) {
                Logging.error( "could not load class: " + _s );
            }
        });

    }
    /**
     * Sorts one jar's classes into ports, units and bootstrap hooks, then creates them in a fixed
     * order: ports, then hooks, then units. So the hooks run before any unit of the same jar is
     * recorded. Any exception or linkage error is logged and ends work on this jar only; entries
     * already recorded stay.
     */
    private void registerPlugin(File jarFile, ClassLoader loader) {
        Logging.info("accessing jar file: " + jarFile.getName());
        try ( FileInputStream fis = new FileInputStream( jarFile ); JarInputStream jaris = new JarInputStream( fis, VERIFY_PLUGINS ) ) {
			
		    logPluginManifest( jaris );
		
		    // these classes will be created
		    Collection<Class<?>> customPortClasses = new ArrayList<>();
		    Collection<Class<?>> unitPluginClasses = new ArrayList<>();
		    Collection<Class<?>> bootstrapClasses = new ArrayList<>();
		
		    Manifest manifest = jaris.getManifest();
		    // A jar without a manifest gets empty attributes, so all three lists are null and the
		    // package scan runs.
		    Attributes attr = manifest != null ? manifest.getMainAttributes() : new Attributes();
		    String customPortClassesStr = attr.getValue( "customPortClasses" );
		    String unitPluginClassesStr = attr.getValue( "unitPluginClasses" );
		    String bootstrapClassesStr = attr.getValue( "bootstrapClasses" );
		
		    // load only the classes defined by manifest
		    if( customPortClassesStr != null || unitPluginClassesStr != null || bootstrapClassesStr != null ) {
		
		        if( customPortClassesStr != null ) {
		            loadClasses( Arrays.asList( customPortClassesStr.split( ":" )), customPortClasses, loader );
		        }
		
		        if( unitPluginClassesStr != null ) {
		            loadClasses( Arrays.asList( unitPluginClassesStr.split( ":" )), unitPluginClasses, loader );
		        }
		
		        if( bootstrapClassesStr != null ) {
		            loadClasses( Arrays.asList( bootstrapClassesStr.split( ":" )), bootstrapClasses, loader );
		        }
		    } else {
		
		        // no class lists in the manifest - scan all classes in the unit packages
		        JarEntry entry;
		        while( ( entry = jaris.getNextJarEntry() ) != null ) {
		
		            // Only class entries under plugins/units, oncore or com/fensabex are
		            // considered. The prefix check is case-insensitive.
		            if( !isJarEntryAClass( entry ) || !isInUnitPackage( entry ) ) {
		                continue;
		            }
		
		            String className = getJarEntryClassName( entry );
		            // Only NoClassDefFoundError is ignored below; a ClassNotFoundException reaches
		            // the outer catch and ends this jar.
		            try {
		                Class<?> cls = loader.loadClass( className );
		                // Abstract classes, interfaces included, cannot be created later, so they
		                // are skipped.
		                if( Modifier.isAbstract( cls.getModifiers() ) ) {
		                    continue;
		                }
		
		                // The checks run in this order and each class joins one group only, so a
		                // class that is both a PortPlugin and a CorePlugin is treated as a port.
		                if( PortPlugin.class.isAssignableFrom( cls ) ) {
		                    customPortClasses.add( cls );
		                    continue;
		                }
		
		                if( ClassUtils.implementsInterface( cls, CorePlugin.class.getName() ) ) {
		                    unitPluginClasses.add( cls );
		                    continue;
		                }
		
		                if( PluginPackageBootstrap.class.isAssignableFrom( cls ) ) {
		                    bootstrapClasses.add( cls );
		                    continue;
		                }
		
		            } catch ( NoClassDefFoundError ignored ) {}
		        }
		    }
		
		
		    if( !customPortClasses.isEmpty() ) {
		        Logging.info( "--- custom ports" );
		        for ( Class<?> cls : customPortClasses ) {
		            CorePlugin cp = null;
		            try {
		                // The result is cast to CorePlugin. A class without a no-argument
		                // constructor is logged and skipped, while other failures end this jar.
		                cp = (CorePlugin) cls.newInstance();
		            } catch ( InstantiationException _e ) {
		                Logging.error( "Missing Empty constructor in custom port: " + cls.getName() );
		            }
		            if ( cp != null ) {
		                pluginPortEntries.add( new PluginEntry( jarFile, cp ) );
		                logPluginLoaded( cp );
		            }
		        }
		    }
		
		    // Bootstrap hooks run after ports are recorded and before units, and they receive this
		    // manager.
		    bootstrapPackage( jarFile, bootstrapClasses );
		
		    Logging.info( "--- units" );
		    for ( Class<?> cls : unitPluginClasses ) {
		        CorePlugin cp = (CorePlugin) cls.newInstance();
		        // Template plugins are still created here, but they are not recorded.
		        if( cp != null && !cp.isTemplatePlugin() ) {
		            addUnitPlugin( jarFile, cp );
		            logPluginLoaded( cp );
		        }
		    }
        } catch ( Exception | LinkageError e ) {
            Logging.logException( "error accessing jar: ", e );
        }
    }

    /**
     * Tests the entry path's prefix, ignoring case; during a scan, entries outside these roots are
     * never loaded.
     */
    private boolean isInUnitPackage( JarEntry _entry ) {
        String entryname = _entry.getName().toLowerCase();
        return (   entryname.startsWith( "plugins/units" )
                || entryname.startsWith( "oncore" )
                || entryname.startsWith( "com/fensabex" ) );
    }

    /**
     * Creates and runs each hook in order. A false result is logged as fatal and the next hook
     * still runs. An exception goes up to registerPlugin and stops this jar.
     */
    private void bootstrapPackage( File jarFile, Iterable<Class<?>> bootstrapClasses ) throws InstantiationException, IllegalAccessException {
        for ( Class<?> cls : bootstrapClasses ) {
            logBootstrap( jarFile, cls );
            PluginPackageBootstrap boot = (PluginPackageBootstrap) cls.newInstance();
            if ( !boot.bootstrap( this, jarFile ) ) {
                logBootstrapFailed( cls );
            }
        }
    }

    private static void logBootstrap( File jarFile, Class<?> cls ) {
        Logging.info( "----- bootstrapping " + jarFile.getName() + " with " + cls.getName() );
    }

    private static void logBootstrapFailed( Class<?> cls ) {
        Logging.fatal( "Plugin package bootstrap failed! " + cls.getName() );
    }

    /**
     * Public so that bootstrap hooks holding this manager can record units themselves; no
     * duplicate check is made.
     */
    public void addUnitPlugin( File jarFile, CorePlugin plugin ) {
        pluginUnitEntries.add( new PluginEntry( jarFile, plugin ) );
    }

    /**
     * Logs the manifest's name, version, timestamp and Created-By; a missing name, timestamp or
     * version is reported, a missing Created-By is not.
     */
    private void logPluginManifest( JarInputStream jarStream ) {
        if ( jarStream.getManifest() == null ) {
            Logging.debug( "no manifest found in unit-package" );
            return;
        }
        Attributes attr = jarStream.getManifest().getMainAttributes();
        String name = attr.getValue( "name" );
        String version = attr.getValue( "version" );
        String timestamp = attr.getValue( "timestamp" );
        String createdBy = attr.getValue( "Created-By" );

        if ( name != null )
            Logging.info( "\tname: " + name );
        else
            Logging.info( "\tunit-package does not contain a package name" );

        if ( createdBy != null ) {
            Logging.info( "\tcreated by: " + createdBy );
        }

        if ( timestamp != null ) {
            Logging.info( "\tcreated on: " + timestamp );
        } else {
            Logging.info( "\tunit-package does not contain a timestamp" );
        }

        if ( version != null ) {
            Logging.info( "\tversion: " + version );
        } else {
            Logging.info( "\tunit-package does not contain a version" );
        }
    }

    /**
     * Adds a URL to the given loader by calling its protected addURL through reflection. If the
     * URL's string form already matches one present, ignoring case, it is logged and not added.
     * Any failure is rethrown as an IOException without the original cause.
     */
    public static void addURL( URLClassLoader _classLoader, URL _url ) throws IOException {
        URL[] urls = _classLoader.getURLs();
        for ( int i = 0; i < urls.length; i++ ) {
            if ( urls[ i ].toString().equalsIgnoreCase( _url.toString() ) ) {
                Logging.error( "URL " + _url + " is already in the CLASSPATH" );
                return;
            }
        }
        @SuppressWarnings("rawtypes")
        Class sysclass = URLClassLoader.class;

        try {
            //noinspection unchecked
            Method method = sysclass.getDeclaredMethod( "addURL", parameters );
            method.setAccessible( true );
            method.invoke( _classLoader, _url );
        } catch ( Throwable t ) {
            throw new IOException( "Error, could not add URL to system classloader" );
        }

    }

    /**
     * Casts the system loader, so it only works when that loader is a URLClassLoader;
     * registerPlugins checks this before calling.
     */
    private static void addURL( URL _url ) throws IOException {
        addURL( ( URLClassLoader ) ClassLoader.getSystemClassLoader(), _url );
    }

    /**
     * Returns the live list, so entries added later are seen through this Iterable.
     */
    public Iterable<PluginEntry> getPluginUnitEntries() {
        return pluginUnitEntries;
    }

    /**
     * Calls initPlugin on each unit in registration order; a failing plugin is logged and the rest
     * still run. Ports are not initialised here.
     */
    public void initPlugins() {
        for ( PluginEntry p : pluginUnitEntries ) {
            try {
                p.plugin.initPlugin( this );
            } catch ( Exception e ) {
                Logging.logException( "failed to init plugin: ", e );
            }
        }
    }

    /**
     * Same order and failure handling as initPlugins.
     */
    public void freePlugins() {
        for ( PluginEntry p : pluginUnitEntries ) {
            try {
                p.plugin.freePlugin();
            } catch ( Exception e ) {
                Logging.logException( "failed to free plugin: ", e );
            }
        }
    }

    /**
     * Returns the first entry whose plugin equals the argument, or null if none does; searches
     * units only, one by one.
     */
    public PluginEntry findPluginUnitEntry( CorePlugin _plugin ) {
        for ( PluginEntry pe : pluginUnitEntries ) {
            if ( Objects.equals( pe.plugin, _plugin )) {
                return pe;
            }
        }
        return null;
    }

    public Iterable<PluginEntry> getPluginPortEntries() {
        return pluginPortEntries;
    }

    public static boolean verifyPlugins() {
        return VERIFY_PLUGINS;
    }
}
