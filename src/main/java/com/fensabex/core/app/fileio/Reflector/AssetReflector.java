package com.fensabex.core.app.fileio.Reflector;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fensabex.core.workflow.model.Asset;

/**
 * Rebuilds assets from JSON with name and type only; content is never restored.
 */
public class AssetReflector implements IReflectable<Asset<?>> {

    @JsonProperty
    public String id;
    @JsonProperty
    public String name;
    @JsonProperty
    public long type;
    @JsonProperty
    public Object content;

    /**
     * default constructor for deserialization
     */
    public AssetReflector() {
    }

    /**
     * constructor for serialization
     * 
     * @param _asset
     */
    public AssetReflector(final Asset<?> _asset) {
        // Here we do not serialize the actual content
    }

    @Override
    public Asset<?> resolveToNew() {
        return null;
    }

    @Override
    public Asset<?> createInstance() {
        if (this.type == Asset.FILE) {
            return new Asset<>(this.name, null, this.type, null);
        }
        if (this.type == Asset.STRING) {
            return new Asset<>(this.name, null, this.type, null);
        }
        // Any type other than FILE or STRING falls back to STRING.
        return new Asset<>(this.name, null, Asset.STRING, null);
    }

    @Override
    public IReflectable<?> create() {
        return new AssetReflector();
    }
}
