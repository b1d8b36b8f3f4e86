package androidx.work.impl.model;

import java.util.List;

/**
 * Writes WorkTag rows and lists the tags of one work spec id.
 */
public interface WorkTagDao {
    void insert(WorkTag workTag);

    List<String> getTagsForWorkSpecId(String workSpecId);
}
