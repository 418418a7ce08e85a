/*
 * An ObjectBox entity for one work: its items as a to-many relation, with their order kept apart
 * as a JSON text of item ids.
 */
package com.gardarix.fdwall.db.work;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToMany;

@Entity
public class WorkDB {

    @Id
    public long id;
    // A JSON array of WorkItemDB ids, in stack order.
    public String viewStack;
    /**
     * Changes to this list are saved when the work itself is put.
     */
    public ToMany<WorkItemDB> workItemDBS = new ToMany<>(this, WorkDB_.workItemDBS);
    // Set by ObjectBox; ToMany needs it without the Gradle byte-code transformer.
    transient BoxStore __boxStore;

    public String getViewStack() {
        return viewStack;
    }

    public ToMany<WorkItemDB> getWorkItemDBS() {
        return workItemDBS;
    }
}
