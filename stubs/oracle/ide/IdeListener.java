// Stand-in for the IDE's API: told of the IDE's life cycle.
package oracle.ide;

public interface IdeListener {

    void addinsLoaded(IdeEvent ideEvent);

    void mainWindowClosing(IdeEvent ideEvent);

    void mainWindowOpened(IdeEvent ideEvent);
}
