/*
 * Builds and reads a paste string made of a core part and a UI part, each prefixed by its marker
 * and joined core first. On the writing side, setCoreData and setUiData rebuild the joined text
 * and getStampOutput returns it, gzip-compressed and Base64-encoded unless compression is off. On
 * the reading side, the string constructor stores the input and getCoreString or getUIString split
 * it on the markers, replacing the stored text with its decompressed form when no marker is found.
 * Alongside, the object stores caller-supplied lists of new workflows, units, connections and
 * variables and an id map, and hands them back.
 */
package com.fensabex.core.app.fileio;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.PortConnection;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.Workflow;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import javax.annotation.Nullable;

public class Stamp {
    /**
     * Markers that prefix the two parts; reading splits the joined text on them, so a core payload
     * containing the UI marker would be cut there.
     */
    static final String CORE_IDENTIFIER = "!)(*@#CORE: ";
    static final String UI_IDENTIFIER = "^*&()UI: ";
    private boolean compressData = true;
    /**
     * Id map supplied by callers through setNewIds; null until then.
     */
    private HashMap<String, String> newIds;

    private String core = "";
    private String ui = "";
    /**
     * Joined core and UI text; on the reading side it may hold compressed text until a getter
     * replaces it with the decompressed form.
     */
    private String stamp = "";
    private boolean explicitSelect = false;

    private ArrayList<Workflow> newWorkflows = new ArrayList<>();
    private ArrayList<Unit> newUnits = new ArrayList<>();
    private ArrayList<PortConnection> newPortConnections = new ArrayList<>();
    private ArrayList<Variable<?>> newLocalVars = new ArrayList<>();
    private ArrayList<Variable<?>> newGlobalVars = new ArrayList<>();

    public Stamp() {
        this(true);
    }

    public Stamp(final boolean _compressData) {
        this.compressData = _compressData;
    }

    /**
     * Reading constructor: compression stays at its default, and the getters detect compressed
     * input themselves.
     */
    public Stamp(final String _stampString) {
        this.stamp = _stampString;
    }

    /**
     * Each setter rebuilds the joined text, so they can be called in any order and the core part
     * still comes first.
     */
    public void setCoreData(final String _coreData) {
        this.core = CORE_IDENTIFIER + _coreData;
        this.setStampData();
    }

    public void setUiData(final String _uiData) {
        this.ui = UI_IDENTIFIER + _uiData;
        this.setStampData();
    }

    public void setNewIds(final HashMap<String, String> _newIds) {
        this.newIds = _newIds;
    }

    public HashMap<String, String> getNewIds() {
        return this.newIds;
    }

    /**
     * Returns null when no core data was set or compression fails; uncompressed, core "x" with no
     * UI data gives the core marker followed by x.
     */
    public String getStampOutput() {
        if (this.core == null || this.core.isEmpty()) {
            return null;
        }
        this.setStampData();
        if (this.compressData) {
            try {
                return compress(this.stamp);
            } catch (final IOException _e) {
                Logging.logException(_e);
            }
        } else {
            return this.stamp;
        }
        return null;
    }

    private void setStampData() {
        this.stamp = this.core + this.ui;
    }

    @Nullable
    public String getCoreString() {
        if (this.stamp != null && !this.stamp.isEmpty()) {
            if (this.stamp.contains(CORE_IDENTIFIER)) {
                // Drops the marker length from the start of the text, then cuts at the UI marker;
                // for core marker + "abc" + UI marker + "ui" this yields "abc".
                String stampsub = this.stamp.substring(CORE_IDENTIFIER.length());
                if (stampsub.contains(UI_IDENTIFIER)) {
                    stampsub = stampsub.substring(0, stampsub.indexOf(UI_IDENTIFIER));
                }
                return stampsub;
            } else {
                try {
                    // Without the core marker the text is treated as compressed: it is replaced by
                    // its decompressed form and read again, and a Base64 or gzip failure ends in
                    // null.
                    this.stamp = decompress(this.stamp);
                    return this.getCoreString();
                } catch (IllegalArgumentException | IOException _e) {
                    Logging.info("Invalid Paste String");
                }
            }
        }
        return null;
    }

    public String getUIString() {
        if (this.stamp != null && !this.stamp.isEmpty()) {
            if (this.stamp.contains(UI_IDENTIFIER)) {
                // Returns everything after the UI marker to the end of the text, decompressing
                // first in the same way as getCoreString.
                return this.stamp.substring(this.stamp.indexOf(UI_IDENTIFIER) + UI_IDENTIFIER.length());
            } else {
                try {
                    this.stamp = decompress(this.stamp);
                    return this.getUIString();
                } catch (final IllegalArgumentException | IOException _e) {
                    Logging.logException("invalid paste string", _e);
                }
            }
        }
        return null;
    }

    /**
     * Gzips the string and Base64-encodes the result; null or empty input is returned unchanged.
     */
    public static String compress(final String str) throws IOException {
        if ((str == null) || (str.length() == 0)) {
            return str;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream in try-with-resources finishes it, so the full compressed data
        // is in the buffer before it is encoded.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(str.getBytes());
        } catch (final IOException ex) {
            Logging.logException(ex);
        }
        final byte[] b = Base64.getEncoder().encode(out.toByteArray());
        return new String(b);
    }

    public static String decompress(final String str) throws IOException, ZipException {
        if ((str == null) || (str.length() == 0)) {
            return str;
        }
        // Non-Base64 input throws IllegalArgumentException here, which both getters catch.
        final byte[] b = Base64.getDecoder().decode(str);
        String outStr = "";
        final ByteArrayInputStream in = new ByteArrayInputStream(b);
        try (GZIPInputStream gzip = new GZIPInputStream(in)) {
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(gzip))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    outStr += line;
                }
            }
        }
        return outStr;
    }

    public boolean isExplicitSelect() {
        return this.explicitSelect;
    }

    public void setExplicitSelect(final boolean _explicitSelect) {
        this.explicitSelect = _explicitSelect;
    }

    /**
     * Setters store the given list itself, and getters return that same list.
     */
    public void setNewWorkflowsRefs(final ArrayList<Workflow> _newWorkflowsRefs) {
        this.newWorkflows = _newWorkflowsRefs;
    }

    public ArrayList<Workflow> getNewWorkflowsRef() {
        return this.newWorkflows;
    }

    /**
     * Clears only the workflow list and the id map; the other lists keep their contents.
     */
    public void dispose() {
        this.newWorkflows.clear();
        this.newIds.clear();
    }

    public void setNewUnits(final ArrayList<Unit> _newUnits) {
        this.newUnits = _newUnits;
    }

    public void setNewPortConnections(final ArrayList<PortConnection> _newPortConnections) {
        this.newPortConnections = _newPortConnections;
    }

    public void setNewLocalVars(final ArrayList<Variable<?>> _newVars) {
        this.newLocalVars = _newVars;
    }

    public void setNewGlobalVars(final ArrayList<Variable<?>> _newVars) {
        this.newGlobalVars = _newVars;
    }

    public ArrayList<PortConnection> getNewPortConnections() {
        return this.newPortConnections;
    }

    public ArrayList<Unit> getNewUnits() {
        return this.newUnits;
    }

    public ArrayList<Variable<?>> getNewLocalVars() {
        return this.newLocalVars;
    }

    public ArrayList<Variable<?>> getNewGlobalVars() {
        return this.newGlobalVars;
    }
}
