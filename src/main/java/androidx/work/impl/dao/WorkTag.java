package androidx.work.impl.dao;

/**
 * One row of the WorkTag table: a tag and the work spec id it belongs to.
 */
public class WorkTag {
    public String a;
    public String b;

    public WorkTag(String tag, String workSpecId) {
        this.a = tag;
        this.b = workSpecId;
    }
}
