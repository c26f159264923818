/*
 * Keeps a registry of unit categories, each identified by a numeric id made from a short string
 * through FourCC. create returns the already registered instance when the id is known, so all
 * constants and callers share one object per id.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.FourCC;

import java.util.ArrayList;

public class UnitCategory
{
    public static final UnitCategory NONE;

    /*
    Predefined categories. The id string is converted to a FourCC, so it has at most 4 characters.
     */
    public static final UnitCategory EVENT;
    public static final UnitCategory FLOW_CONTROL;
    public static final UnitCategory CORE;

    /**
     * Static blocks and field initializers run in source order, so categories are registered in
     * the order written here, which is the order values() returns.
     */
    static
    {
        NONE = create("none", "All Categories", "none");
        // core
        EVENT = create("even", "Event", "event");
        FLOW_CONTROL = create("flow", "Flow Control", "flow_control");
        CORE = create("core", "Core", "core");
    }

    public static final UnitCategory DATA;
    public static final UnitCategory FILE;
    static
    {
        DATA = create("data", "Data", "data");
        FILE = create("file", "File", "file");
    }

    public static final UnitCategory GSTREAMER = create("gst_","GStreamer", "gstreamer");

    //image
    public static final UnitCategory IMAGE;

    //media
    public static final UnitCategory MOVIE;
    public static final UnitCategory AUDIO;

    public static final UnitCategory NETWORK;
    static
    {
        IMAGE = create("img_", "Image", "image");
        AUDIO = create("audi", "Audio", "audio");
        MOVIE = create("mov_", "Movie", "movie");
        NETWORK = create("net_", "Network", "network");

    }

    public static final UnitCategory MATH;
    public static final UnitCategory DATABASE;

    static
    {
        MATH = create("math", "Math", "math");
        DATABASE = create("dbas", "Database", "database");
    }

    public static final UnitCategory STRING = create("str_","String", "string");

    public static final UnitCategory SYSTEM = create("sys_", "System", "system");
    public static final UnitCategory ROUTER_CONTROL = create("rout", "Router Control", "router");
    public static final UnitCategory JUST_SUITE = create("just", "just:Suite", "just_suite");

    public static final UnitCategory MOS = create("mos_", "MOS","mos");

    //ui
    public static final UnitCategory UI = create("_ui_", "UI", "ui");

    public static final UnitCategory TIME = create("time", "Time", "time");

    public static final UnitCategory OFFICE = create("offi", "Office", "office");

    public static final UnitCategory MAM = create("mam_", "Media Asset Management", "mam");

    public static final UnitCategory DEPRECATED = create("depr", "Deprecated", "deprecated");

    private final long id;
    private final String name;
    private final String key;

    /**
     * For an id that is already registered, the existing category is returned and the given name
     * and key are ignored.
     */
    public static UnitCategory create (final String _idString, final String _name, final String _key)
    {
        // The list is created here on first use because the constants above call create before the
        // declaration of categories is reached.
        if (categories == null)
        {
            categories = new ArrayList<> ();
        }

        long id = FourCC.stringToFourCC(_idString);

        UnitCategory uc = findByID(id);

        if (uc == null)
        {
            uc = new UnitCategory(id, _name, _key);
            categories.add(uc);
        }

        return uc;
    }

    /**
     * Linear search; returns null for an unknown id and before any category was created.
     */
    public static UnitCategory findByID (final long _id)
    {
        if (categories == null)
        {
            return null;
        }

        for (UnitCategory uc : categories)
        {
            if (uc.id == _id)
            {
                return uc;
            }
        }

        return null;
    }

    public static UnitCategory[] values ()
    {
        return categories.toArray(new UnitCategory[categories.size() ]);
    }

    /**
     * Must stay without an initializer: one would run after the constants above were registered
     * and replace the list with an empty one.
     */
    private static ArrayList<UnitCategory> categories;

    private UnitCategory(final long _id, final String _name, final String _key)
    {
        id = _id;
        name = _name;
        key = _key;
    }

    public long getID()
    {
        return  id;
    }

    public String getName()
    {
        return name;
    }

    public String getKey()
    {
        return key;
    }

    @Override
    public String toString ()
    {
        return name;
    }
}
