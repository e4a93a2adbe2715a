// Stand-in for the IDE's API: an ordered list inside a HashStructure.
package oracle.javatools.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListStructure {

    private final List<Object> items = new ArrayList<Object>();

    public void add(Object item) {
        items.add(item);
    }

    public Iterator<Object> iterator() {
        return items.iterator();
    }
}
