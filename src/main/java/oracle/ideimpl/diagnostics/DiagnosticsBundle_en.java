/*
 * Supplies the English locale variant of DiagnosticsBundle, adding no entries of its own.
 */
package oracle.ideimpl.diagnostics;

public class DiagnosticsBundle_en extends DiagnosticsBundle {
}
