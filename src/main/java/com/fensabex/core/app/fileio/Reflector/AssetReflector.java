package com.fensabex.core.app.fileio.Reflector;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fensabex.core.workflow.model.Asset;

/**
 * Rebuilds assets from JSON: id, name, type and, for a string asset, its content.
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
        // The content of a file asset stays in the archive's media folder; only the content of a
        // string asset is written here. A missing asset leaves every field empty.
        if (_asset != null) {
            this.id = _asset.getId();
            this.name = _asset.getName();
            this.type = _asset.getType();
            this.content = _asset.isString() ? _asset.getContent() : null;
        }
    }

    @Override
    public Asset<?> resolveToNew() {
        @SuppressWarnings("unchecked")
        final Asset<Object> asset = (Asset<Object>) createInstance();
        if (this.id != null) {
            asset.setId(this.id);
        }
        asset.setContent(this.content);
        return asset;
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
