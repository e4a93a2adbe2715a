// Stand-in for the IDE's API: a class that keeps its data in a HashStructure.
package oracle.javatools.data;

public abstract class HashStructureAdapter {

    private final HashStructure hashStructure;

    protected HashStructureAdapter(HashStructure hashStructure) {
        this.hashStructure = hashStructure;
    }

    public HashStructure getHashStructure() {
        return hashStructure;
    }
}
