// Stand-in for the IDE's API: holds the IDE's listeners, and main does the IDE's part in starting add-ins.
package oracle.ide;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Ide {

    // a listener may leave the list while it is being told of an event
    private static final List<IdeListener> listeners = new CopyOnWriteArrayList<IdeListener>();

    private Ide() {
    }

    public static void addIdeListener(IdeListener listener) {
        listeners.add(listener);
    }

    public static void removeIdeListener(IdeListener listener) {
        listeners.remove(listener);
    }

    /** Creates and initializes the add-ins whose class names it is given, then opens the main window. */
    public static void main(String[] addinClassNames) throws Exception {
        for (String name : addinClassNames) {
            Constructor<?> constructor = Class.forName(name).getDeclaredConstructor();
            constructor.setAccessible(true);
            ((Addin) constructor.newInstance()).initialize();
        }
        for (IdeListener listener : listeners) {
            listener.mainWindowOpened(new IdeEvent());
        }
    }
}
