package androidx.work.impl.dao;

/**
 * Writes WorkName rows.
 */
public interface WorkNameDao {
    void insert(WorkName workName);
}
