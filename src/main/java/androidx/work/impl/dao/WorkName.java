package androidx.work.impl.dao;

/**
 * One row of the WorkName table: a unique work name and the work spec id it points at.
 */
public class WorkName {
    public String a;
    public String b;

    public WorkName(String name, String workSpecId) {
        this.a = name;
        this.b = workSpecId;
    }
}
