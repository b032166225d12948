/*
 * Stand-in for androidx.databinding:databinding-runtime, which no registry serves here: only the
 * member this app's mapper overrides.
 */
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
