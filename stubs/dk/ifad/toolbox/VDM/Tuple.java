// Stand-in for the code-generator runtime library dk.ifad.toolbox.VDM, which no registry serves:
// only the members this project calls.
package dk.ifad.toolbox.VDM;

import java.util.Arrays;

/**
 * A tuple value with fields numbered from 1; equal field by field.
 */
public class Tuple {
	private Object[] fields;

	public Tuple(int n) { fields = new Object[n]; }

	public void SetField(int i, Object v) { fields[i - 1] = v; }

	public Object GetField(int i) { return fields[i - 1]; }

	public boolean equals(Object obj) {
		return obj instanceof Tuple && Arrays.equals(fields, ((Tuple) obj).fields); }

	public int hashCode() { return Arrays.hashCode(fields); }
}
