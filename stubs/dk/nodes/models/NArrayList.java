// Stand-in for the nodes framework's dk.nodes.models.NArrayList: an ArrayList whose whole content
// can be replaced in place.
package dk.nodes.models;

import java.util.ArrayList;
import java.util.Collection;

public class NArrayList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public void setList(Collection<? extends T> list) {
        clear();
        addAll(list);
    }
}
