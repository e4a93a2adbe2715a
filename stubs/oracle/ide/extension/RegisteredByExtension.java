// Stand-in for the IDE's API: names the extension that registers a class.
package oracle.ide.extension;

public @interface RegisteredByExtension {

    String value();
}
