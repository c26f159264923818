/*
 * Holds string-keyed members in insertion order, where a member may be a nested Structure, a list
 * or any other value. The static resolve methods build this tree from plain Maps and Lists, and
 * toMap turns it back into plain maps. Index-based reads go through cached key and value lists
 * that checkDirty rebuilds from the member map whenever listsDirty is set, so every method that
 * changes members must set that flag. The copy methods build shallow, deep or dot-joined flat
 * copies from another Structure.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.Logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

public class Structure
{

    public static final String ARRAY = "array";
    private LinkedHashMap<String, Object> members;

    /**
     * Rebuilds a list recursively: nested Maps become Structures, nested Lists become new
     * ArrayLists, and all other elements are added as they are.
     */
    @SuppressWarnings ("unchecked")
    public static ArrayList<Object> resolve (List<?> _list)
    {
        ArrayList<Object> out = new ArrayList<>();
        _list.forEach(value -> {
            if (value instanceof Map<?, ?>)
            {
                out.add(resolve((Map<?, ?>) value));
            }
            else if (value instanceof List<?>)
            {
                out.add(resolve((List<?>) value));
            }
            else
            {
                out.add(value);
            }
        });

        return out;
    }

    /**
     * Turns a map into a Structure, recursing into nested maps and lists. Keys are converted with
     * toString, so a null key throws; keys with the same text collapse into one member, e.g.
     * Integer 1 and "1" both become "1", and the one iterated later wins.
     */
    @SuppressWarnings ("unchecked")
    public static Structure resolve (Map<?, ?> _map)
    {
        Structure out = new Structure();
        _map.forEach((key, value) -> {
            if (value instanceof Map<?, ?>)
            {
                out.addMember(key.toString(), resolve((Map<?, ?>) value));
            }
            else if (value instanceof List<?>)
            {
                out.addMember(key.toString(), resolve((List<?>) value));
            }
            else
            {
                out.addMember(key.toString(), value);
            }
        });
        return out;
    }


    public Structure ()
    {
        // Insertion order matters because getKeyAtIndex and getMemberAtIndex index members in this
        // order.
        members = new LinkedHashMap<> ();
    }

    public int getMemberCount ()
    {
        return members.size();
    }

    /**
     * Snapshots of the map's keys and values used for index lookups; they are only valid while
     * listsDirty is false.
     */
    private List<String> keyList = new ArrayList<> ();
    private List<Object> valList = new ArrayList<> ();
    private boolean listsDirty = false;

    public String getKeyAtIndex (int _index)
    {
        if (_index < members.size())
        {
            // Also forces a rebuild when the map changed without setting the flag, such as through
            // the live keySet() or values() views or a map handed to setMembers; such a change is
            // caught only if the size differs.
            if (members.size() != keyList.size())
            {
                listsDirty = true;
            }
            checkDirty();
            return keyList.get(_index);
        }
        // An index at or past the end is logged and yields null rather than an exception.
        return (String) reportBadIndex(_index, "key");
    }

    public Object getMemberAtIndex (int _index)
    {
        if (_index < members.size())
        {
            if (members.size() != valList.size())
            {
                listsDirty = true;
            }
            checkDirty();
            return valList.get(_index);
        }
        return reportBadIndex(_index, "member");
    }

    public void setMembers (LinkedHashMap _map)
    {
        // The given map itself is stored, not a copy, so later changes the caller makes to it show
        // up here.
        members = _map;
        listsDirty = true;
    }

    public Object getMemberWithKey (String _key)
    {
        return members.get(_key);
    }

    public boolean containsKey(String _key){
        return members.containsKey(_key);
    }

    /**
     * Walks all keys but the last through nested Structures and reads the last key from the
     * Structure reached, e.g. ("a","b","c") returns this.a.b.c. The chain must hold at least one
     * key.
     */
    @Nullable
    public Object getMemberWithKey (String... keyChain)
    {
        // Walk down the key chain through nested structures; null if a link is not a Structure
        Structure sub = this;
        for(int i = 0; i< keyChain.length -1; i++)
        {
            Object subObj = sub.getMemberWithKey(keyChain[i]);
            if(!(subObj instanceof Structure))
            {
                return null;
            }
            sub = (Structure)sub.getMemberWithKey(keyChain[i]);
        }
        return sub.getMemberWithKey(keyChain[keyChain.length-1]);
    }

    /**
     * Matches by reference identity, not equals, so an equal but distinct object is not found.
     */
    public boolean hasMember (Object _value)
    {
        if (_value == null)
        {
            return false;
        }

        boolean result = false;
        for (String key : keySet())
        {
            if (members.get(key) == _value)
            {
                result = true;
                break;
            }
        }
        return result;
    }

    public Object addMember (final String _key, final Object _value)
    {
        return addMember(_key, _value, true);
    }

    /**
     * With _overwrite false and a non-null existing value, both are kept in a new two-element list
     * and null is returned; repeating this nests, e.g. adding 2 then 3 to key "k" holding 1 gives
     * [[1, 2], 3]. Otherwise the value replaces any old one, which is returned.
     */
    public Object addMember (final String _key, final Object _value, final boolean _overwrite)
    {
        Object previous = null;

        if (!_overwrite && members.containsKey(_key) && members.get(_key) != null)
        {
            // Keep both values by collecting them in a list
            Object obj = members.get(_key);
            ArrayList<Object> arr = new ArrayList<>();
            arr.add(obj);
            arr.add(_value);
            members.put(_key, arr);
        }
        else
        {
            previous = members.put(_key, _value);
        }

        listsDirty = true;

        return previous;
    }

    public void removeMember (final String _key, final Object _value)
    {
        // The flag is ORed so that a pending rebuild is never cleared; this overload removes only
        // when the key maps to an equal value.
        listsDirty |= members.remove(_key, _value);
    }

    public void removeMember (final String _key)
    {
        listsDirty |= members.remove(_key) != null;
    }

    public void clear ()
    {
        members.clear();
        listsDirty = true;
    }

    /**
     * Returns either the deep size ({@link #deepSize()}) or the shallow size ({@link #size()}).
     *
     * @param _deep flag to switch between shallow and deep
     * @return size
     */
    public int size (boolean _deep)
    {
        if (_deep)
        {
            return deepSize();
        }
        else
        {
            return this.size();
        }

    }

    /**
     * @return The number of members in the structure.
     */
    public int size ()
    {
        return members.size();
    }

    /**
     * @return Evaluates whether the members map is empty.
     */
    public boolean isEmpty ()
    {
        return members.isEmpty();
    }

    /**
     * Counts each entry in the members map and adds the deepSize() method of any values that are of class Structure.
     *
     * @return number of members and their submembers
     */
    public int deepSize ()
    {
        int size = members.size();

        for (int i = 0; i < getMemberCount(); i++)
        {
            Object val = getMemberAtIndex(i);
            if (val instanceof Structure)
            {
                size += ((Structure) val).deepSize();
            }
        }

        return size;
    }

    private void checkDirty ()
    {
        if (listsDirty)
        {
            // Copies, not views, so later edits to the map cannot shift indices until the next
            // rebuild.
            keyList = new ArrayList<String> (members.keySet());
            valList = new ArrayList<Object> (members.values());
            listsDirty = false;
        }
    }

    private Object reportBadIndex (final int _index, final String _type)
    {
        Logging.debug("requested bad " + _type + " index: " + _index + ", available: " + members.size());
        return null;
    }

    /**
     * Clears _dest, then copies _length members starting at _index. With 5 members, (dest, 3, 2)
     * copies indices 3 and 4, while (dest, 3, 3) fails because 3 + 3 > 5. A zero length with a
     * valid index leaves _dest empty and returns true.
     */
    public boolean range (Structure _dest, int _index, int _length)
    {
        if (_index >= this.size() || _index + _length > this.size())
        {
            this.reportBadIndex(_index, "structure");
            return false;
        }

        _dest.clear();

        String k;
        Object v;

        for (int i = _index; i < _index + _length; ++i)
        {
            k = this.getKeyAtIndex(i);
            v = this.getMemberAtIndex(i);
            _dest.addMember(k, v);
        }

        return true;
    }

    public void copyFrom (Structure _value, final boolean _deep)
    {
        if (_deep)
        {
            copyFromDeep(_value);
        }
        else
        {
            copyFrom(_value);
        }
    }

    /**
     * Shallow copy: nested Structures and lists are shared with the source.
     */
    public void copyFrom (Structure _value)
    {
        this.clear();

        String key;
        Object val;

        for (int i = 0; i < _value.getMemberCount(); i++)
        {
            key = _value.getKeyAtIndex(i);
            val = _value.getMemberAtIndex(i);

            this.addMember(key, val);
        }
    }

    /**
     * Only nested Structures are duplicated; lists and other values are still shared.
     */
    public void copyFromDeep (Structure _value)
    {
        this.clear();

        String key;
        Object val;
        Structure s;

        for (int i = 0; i < _value.getMemberCount(); ++i)
        {
            key = _value.getKeyAtIndex(i);
            val = _value.getMemberAtIndex(i);
            if (val instanceof Structure)
            {
                s = new Structure();
                this.addMember(key, s);
                // The new child is filled after it is added, which works because the map holds a
                // reference to it.
                s.copyFromDeep((Structure) val);
            }
            else
            {
                this.addMember(key, val);
            }
        }
    }

    /**
     * Leaf values are stored under their dot-joined path, e.g. {a:{b:1}} under prefix "root"
     * becomes "root.a.b" = 1. Since addMember overwrites, two paths that join to the same text,
     * such as a top-level key "a.b" and a nested a then b, keep only the later value.
     */
    private void copyFromDeepFlat (Structure _value, final String _prevKey)
    {
        String key, comp_key;
        Object val;

        for (int i = 0; i < _value.getMemberCount(); ++i)
        {
            key = _value.getKeyAtIndex(i);
            val = _value.getMemberAtIndex(i);

            comp_key = _prevKey + "." + key;

            if (val instanceof Structure)
            {
                copyFromDeepFlat((Structure) val, comp_key);
            }
            else
            {
                this.addMember(comp_key, val);
            }
        }
    }

    public void copyFromDeepFlat (Structure _value)
    {
        this.clear();

        copyFromDeepFlat(_value, "root");
    }

    /**
     * Counts leaf values only: nested Structures add their own leaf count, so {a:1, b:{c:2, d:3}}
     * gives 3 and an empty nested Structure adds 0.
     */
    public int deepFlatSize ()
    {
        int size = 0;

        for (int i = 0; i < getMemberCount(); i++)
        {
            Object val = getMemberAtIndex(i);
            if (val instanceof Structure)
            {
                size += ((Structure) val).deepFlatSize();
            }
            else
            {
                size += 1;
            }
        }

        return size;
    }

    public Set<String> keySet ()
    {
        return members.keySet();
    }

    public Collection<Object> values ()
    {
        return members.values();
    }

    @Override
    public String toString ()
    {
        final StringBuilder builder = new StringBuilder();
        // Output looks like "Structure@hash: k1: v1, k2: v2".
        builder.append(super.toString() + ": ");

        members.forEach((_s, _o) -> {
            builder.append(_s + ": " + _o);
            builder.append(", ");
        });

        // Delete the last two characters (the trailing separator).
        builder.setLength(builder.length() - 2);
        return builder.toString();
    }

    /**
     * Values are compared with Objects.equals; Structure does not override equals, so nested
     * Structures match only when they are the same instance, while lists compare element by
     * element.
     */
    public boolean compare (final Structure _in)
    {
        if (members.size() != _in.members.size())
        {
            return false;
        }

        for (String key : members.keySet())
        {
            if (!_in.members.containsKey(key) || !Objects.equals(members.get(key), _in.members.get(key)))
            {
                return false;
            }
        }

        return true;
    }

    private ArrayList<Object> toArray (final List<?> _list)
    {
        final ArrayList<Object> theList = new ArrayList<>();
        _list.forEach(_o -> {
            if (_o instanceof Structure)
            {
                theList.add(((Structure) _o).toMap());
            }
            else if (_o instanceof List<?>)
            {
                theList.add(toArray((List<?>) _o));
            }
            else
            {
                theList.add(_o);
            }
        });
        return theList;
    }

    /**
     * A HashMap is used, so the result does not keep member order; nested Structures and lists are
     * converted recursively through toArray.
     */
    public Map<String, Object> toMap ()
    {
        final Map<String, Object> map = new HashMap<>();
        members.forEach((key, value) ->
                        {
                            if (value instanceof Structure)
                            {
                                map.put(key, ((Structure) value).toMap());
                            }
                            else if (value instanceof List<?>)
                            {
                                map.put(key, toArray((List<?>) value));
                            }
                            else
                            {
                                map.put(key, value);
                            }
                        }
        );
        return map;
    }
}
