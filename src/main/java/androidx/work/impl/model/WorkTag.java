package androidx.work.impl.model;

/**
 * One row of the WorkTag table: a tag and the work spec id it belongs to.
 */
public class WorkTag {
    public String tag;
    public String workSpecId;

    public WorkTag(String tag, String workSpecId) {
        this.tag = tag;
        this.workSpecId = workSpecId;
    }
}
