package androidx.work.impl.model;

/**
 * Writes WorkName rows.
 */
public interface WorkNameDao {
    void insert(WorkName workName);
}
