package androidx.work.impl.model;

/**
 * One row of the WorkName table: a unique work name and the work spec id it points at.
 */
public class WorkName {
    public String name;
    public String workSpecId;

    public WorkName(String name, String workSpecId) {
        this.name = name;
        this.workSpecId = workSpecId;
    }
}
