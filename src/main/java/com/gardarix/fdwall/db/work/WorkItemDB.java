/*
 * An ObjectBox entity for one item of a work: its type, its effect's folder and a JSON text
 * describing that effect's files.
 */
package com.gardarix.fdwall.db.work;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class WorkItemDB {

    /**
     * Zero until ObjectBox's put assigns one.
     */
    @Id
    public long id;
    // "Effect" for an effect.
    public String itemType;
    // The effect's folder.
    public String effectPath;
    // JSON: "file" the effect JSON in effectPath, "audio" a file there or "", "img" "w,h", "parallax".
    public String effectResource;

    public String getItemType() {
        return itemType;
    }

    public String getEffectPath() {
        return effectPath;
    }

    public String getEffectResource() {
        return effectResource;
    }
}
