// Stand-in for the IDE's API: an event that the IDE sends to its listeners.
package oracle.ide;

public class IdeEvent {
}
