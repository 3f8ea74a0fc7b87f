/*
 * Keeps, for each integer object id, a record of a name, a drawing position and a pending-call
 * counter, and draws one object's column of a trace diagram through a PaintBox. The constructor
 * seeds id 0 named "VdmTools" and makes it cob, and addObject registers further ids without
 * overwriting. pushCall, popCall and peekCall all act on the entry for cob, so setCurObject should
 * name an id already in adm. draw needs init to have supplied pb first, and reads the current
 * thread id and status from a TraceThreads instance.
 */
package obreren;

import dk.ifad.toolbox.VDM.CGException;
import dk.ifad.toolbox.VDM.Record;
import dk.ifad.toolbox.VDM.UTIL;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import quotes.SUSPENDED;
import quotes.WAITING;

public class TraceObjects {

	/**
	 * Per-object record whose equals and hashCode cover all three fields, so two records holding
	 * equal values compare equal; objPos stays null until setPosition is called for that id.
	 */
	private static class objAdm implements Record {
		public String objName;
		public Integer objPos;
		public Integer calls;

		public objAdm() {}
		public objAdm(final String _objName, final Integer _objPos, final Integer _calls) {
			objName = _objName;
			objPos = _objPos;
			calls = _calls; }

		public Object clone() {
			return new objAdm(objName, objPos, calls); }

		public String toString() {
			return "mk_TraceObjects`objAdm(" + UTIL.toString(objName) + "," + UTIL.toString(objPos) + ","
				+ UTIL.toString(calls) + ")"; }

		/* Compare {objName, objPos, calls} and {obj.objName, obj.objPos, obj.calls} */
		public boolean equals(final Object obj) {
			if (!(obj instanceof objAdm)) return false;
			objAdm temp = (objAdm) obj;

			return UTIL.equals(objName, temp.objName) && UTIL.equals(objPos, temp.objPos) && UTIL.equals(calls, temp.calls); }

		public int hashCode() {
			// Summing the field hashes keeps hashCode consistent with equals, since records with
			// equal fields give equal sums.
			return
				(objName == null ? 0 : objName.hashCode()) +
				(objPos == null ? 0 : objPos.hashCode()) +
				(calls == null ? 0 : calls.hashCode()); } }

	static UTIL.VDMCompare vdmComp = new UTIL.VDMCompare();
	/**
	 * Maps Integer object ids to objAdm records; the constructor and addObject are the only places
	 * that add keys other than cob.
	 */
	private HashMap adm = new HashMap();
	private Integer cob = null;
	private PaintBox pb = null;

	public TraceObjects() throws CGException {
		try {
			objAdm initial = null;
			{
				initial = new objAdm("VdmTools", new Integer(0), new Integer(0));
				adm = new HashMap();
				adm.put(new Integer(0), initial);
				cob = new Integer(0);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			System.out.println(e.getMessage());
		}
	}

	public String toStr(Integer id) throws CGException { return (id.toString()); }

	public void init(PaintBox pbox) throws CGException { pb = (PaintBox) UTIL.clone(pbox); }

	/**
	 * An id already in adm keeps its name, position and calls; a new entry starts with a null
	 * position and zero calls.
	 */
	public void addObject(Integer objId, String name) throws CGException {
		HashSet keys = new HashSet();
		keys.clear();
		keys.addAll(adm.keySet());
		if (!(keys.contains(objId))) {
			objAdm entry = null;
			entry = new objAdm(name, null, new Integer(0));
			adm.put(objId, entry);
		}
	}

	public void setCurObject(Integer objId) throws CGException { cob = UTIL.NumberToInt(UTIL.clone(objId)); }

	public Integer getCurObject() throws CGException { return (cob); }

	/**
	 * Ids not in adm are ignored. Otherwise the record is rebuilt with the old name and call count
	 * and the new position. The three-element vector stands in for a record pattern match, so the
	 * error branch is reached only when the stored value is not an objAdm.
	 */
	public void setPosition(Integer objId, Integer pos) throws CGException {
		if (adm.containsKey(objId)) {
			objAdm entry = null;
			entry = (objAdm) adm.get(objId);
			Integer callCount = null;
			String objName = null;
			boolean matched = true;
			if (entry instanceof objAdm) {
				Vector fields = new Vector();
				fields.add(entry.objName);
				fields.add(entry.objPos);
				fields.add(entry.calls);
				if (matched = 3 == fields.size()) {
					objName = UTIL.ConvertToString(fields.get(0));
					callCount = UTIL.NumberToInt(fields.get(2)); } }
			else {
				matched = false; }
			if (!(matched)) {
				UTIL.RunTime("Run-Time Error:Pattern match did not succeed in value definition");
				;
			}
			objAdm updated = null;
			updated = new objAdm(objName, pos, callCount);
			(adm).put(objId, updated);
		}
	}

	/**
	 * Returns null both for an unregistered id and for a registered id whose position was never
	 * set, so a null result does not tell the two apart.
	 */
	public Integer getPosition(Integer objId) throws CGException {
		Integer returnValue = null;
		if (adm.containsKey(objId)) {
			objAdm entry = null;
			entry = (objAdm) adm.get(objId);
			Integer pos = null;
			boolean matched = true;
			if (entry instanceof objAdm) {
				Vector fields = new Vector();
				fields.add(entry.objName);
				fields.add(entry.objPos);
				fields.add(entry.calls);
				if (matched = 3 == fields.size()) {
					pos = UTIL.NumberToInt(fields.get(1)); } }
			else {
				matched = false; }
			if (!(matched)) {
				UTIL.RunTime("Run-Time Error:Pattern match did not succeed in value definition");
				;
			}
			returnValue = pos; }
		else {
			returnValue = null; }
		return returnValue; }

	/**
	 * The old count is read from cob's entry before the containsKey check, so cob must already be
	 * registered. The same record object is updated in place and put back; for example calls 2
	 * becomes 3.
	 */
	public void pushCall() throws CGException {
		Integer newCalls = null;
		Integer oldCalls = null;
		{
			{
				objAdm current = null;
				current = (objAdm)(adm).get(cob);
				oldCalls = current.calls; }
			newCalls = new Integer(oldCalls.intValue() + 1); }
		objAdm entry = null;
		if (adm.containsKey(cob)) {
			entry = (objAdm)(adm).get(cob); }
		else {
			entry = new objAdm(); }
		entry.calls = newCalls;
		(adm).put(cob, entry); }

	/**
	 * Mirror of pushCall with no lower bound, so an unmatched pop can leave a negative count,
	 * which draw then treats as zero markers.
	 */
	public void popCall() throws CGException {
		Integer newCalls = null;
		Integer oldCalls = null;
		{
			{
				objAdm current = null;
				current = (objAdm)(adm).get(cob);
				oldCalls = current.calls; }
			newCalls = new Integer(oldCalls.intValue() - 1); }
		objAdm entry = null;
		if (adm.containsKey(cob)) {
			entry = (objAdm)(adm).get(cob); }
		else {
			entry = new objAdm(); }
		entry.calls = newCalls;
		(adm).put(cob, entry); }

	public Integer peekCall() throws CGException {
		Integer returnValue = null;
		{
			objAdm current = null;
			current = (objAdm)(adm).get(cob);
			returnValue = current.calls; }
		return returnValue; }

	/**
	 * For an idx with no entry the lookup yields null, the instanceof test fails, and the match
	 * error is reported through UTIL.RunTime.
	 */
	public String getClassName(Integer idx) throws CGException {
		objAdm entry = null;
		entry = (objAdm) adm.get(idx);
		String name = null;
		boolean matched = true;
		if (entry instanceof objAdm) {
			Vector fields = new Vector();
			fields.add(entry.objName);
			fields.add(entry.objPos);
			fields.add(entry.calls);
			if (matched = 3 == fields.size()) {
				name = UTIL.ConvertToString(fields.get(0)); } }
		else {
			matched = false; }
		if (!(matched)) {
			UTIL.RunTime("Run-Time Error:Pattern match did not succeed in value definition");
			;
		}
		return (name); }

	/**
	 * Appends the id in parentheses to the name, e.g. an entry named "Buffer" at id 3 gives
	 * "Buffer (3)".
	 */
	public String getExtClassName(Integer idx) throws CGException {
		objAdm entry = null;
		entry = (objAdm) adm.get(idx);
		String name = null;
		boolean matched = true;
		if (entry instanceof objAdm) {
			Vector fields = new Vector();
			fields.add(entry.objName);
			fields.add(entry.objPos);
			fields.add(entry.calls);
			if (matched = 3 == fields.size()) {
				name = UTIL.ConvertToString(fields.get(0)); } }
		else {
			matched = false; }
		if (!(matched)) {
			UTIL.RunTime("Run-Time Error:Pattern match did not succeed in value definition");
			;
		}
		return name.concat(" (").concat(toStr(idx)).concat(")"); }

	/**
	 * Each call draws a 20-unit vertical segment from (dx, dy) down to dy + 20, followed by one
	 * dashed marker per pending call. When objId is cob, a tick and the time label go on the
	 * chosen side; with left, dx 100 and dy 40, the tick runs from x 97 to x 92 at y 39, and the
	 * text is right-aligned at x 89, y 44. Every other object gets only a thin segment.
	 */
	public void draw(Integer objId, Integer dx, Integer dy, TraceThreads threads, Integer time, Boolean left) throws CGException {
		if (objId.intValue() == cob.intValue()) {
			pb.setNormal();
			pb.setWidth(new Integer(1));
			pb.setColor(new Integer(9));
			if (left) {
				pb.addLine(
					new Integer(dx.intValue() - 3),
					new Integer(dy.intValue() - 1),
					new Integer(dx.intValue() - 8),
					new Integer(dy.intValue() - 1));
				pb.addRightText(
					new Integer(dx.intValue() - 11),
					new Integer(dy.intValue() + 4), toStr(time)); }
			else {
				pb.addLine(
					new Integer(dx.intValue() + 3),
					new Integer(dy.intValue() - 1),
					new Integer(dx.intValue() + 8),
					new Integer(dy.intValue() - 1));
				pb.addText(
					new Integer(dx.intValue() + 11),
					new Integer(dy.intValue() + 4), toStr(time)); }
			pb.setWidth(new Integer(3));
			// The current thread id is passed directly as the colour, so each thread's active
			// segment takes a colour keyed by its id.
			pb.setColor(threads.getCurThread());
			Object status = null;
			status = threads.getStatus();
			boolean matched = true;
			// A SUSPENDED status replaces the thread colour. A WAITING status instead adds an "R"
			// label to the left of the segment and keeps the thread colour.
			if (!(UTIL.equals(status, new SUSPENDED())))
				matched = false;
			if (matched) {
				pb.setColor(new Integer(10)); }
			else {
				matched = true;
				if (!(UTIL.equals(status, new WAITING())))
					matched = false;
				if (matched) {
					pb.addText(
						new Integer(dx.intValue() - 12),
						new Integer(dy.intValue() + 15), "R"); } }
			pb.addLine(dx, dy, dx, new Integer(dy.intValue() + 20)); }
		else {
			pb.setNormal();
			pb.setWidth(new Integer(1));
			pb.setColor(new Integer(10));
			pb.addLine(dx, dy, dx, new Integer(dy.intValue() + 20)); }
		{
			// Markers stack leftwards from dx - 60 in steps of 10: with calls 2 and dx 200 they
			// sit at x 140 and x 130. A count of zero or less draws none.
			Integer callCount = ((objAdm) adm.get(objId)).calls;
			// one dashed marker per pending call
			for (int i = 1;
				i <= callCount.intValue();
				i++) {
				pb.setDashed();
				pb.setWidth(new Integer(1));
				pb.setColor(new Integer(0));
				pb.addLine(
					new Integer(dx.intValue() - 50 - i * 10),
					dy,
					new Integer(dx.intValue() - 50 - i * 10),
					new Integer(dy.intValue() + 20)); } } }

	/**
	 * Prints each record in its mk_TraceObjects`objAdm(...) form.
	 */
	public void dump() throws CGException { System.out.println(adm.toString()); } };
