// Stand-in for the code-generator runtime library dk.ifad.toolbox.VDM, which no registry serves:
// only the members this project calls.
package dk.ifad.toolbox.VDM;

/**
 * A run-time error of the generated model code.
 */
public class CGException extends Exception {
	public CGException(String msg) { super(msg); }
}
