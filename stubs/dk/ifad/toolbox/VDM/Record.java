// Stand-in for the code-generator runtime library dk.ifad.toolbox.VDM, which no registry serves:
// only the members this project calls.
package dk.ifad.toolbox.VDM;

/**
 * A record value of the model; UTIL.clone copies it through clone().
 */
public interface Record {
	Object clone();
}
