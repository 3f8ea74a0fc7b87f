/*
 * Tracks, for each integer thread id, a name, a status object and a stack of object ids, plus cti,
 * the thread that getStatus, setStatus, pushObj, popObj and peekObj act on. The constructor seeds
 * thread 1 "VdmTools" as SUSPENDED with object 0 on its stack, the same id 0 that TraceObjects
 * seeds. The stack's top is index 0 of the vector. getThreadId maps a thread name back to its id
 * by scanning every entry.
 */
package obreren;

import dk.ifad.toolbox.VDM.CGException;
import dk.ifad.toolbox.VDM.Record;
import dk.ifad.toolbox.VDM.UTIL;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import quotes.SUSPENDED;

public class TraceThreads {

	/**
	 * Per-thread record; clone passes status and objects through UTIL.clone, unlike objAdm, which
	 * reuses its field references.
	 */
	private static class thrAdm implements Record {

		public String thrName;
		public Object thrStat;
		public Vector objects;

		public thrAdm () {}
		public thrAdm (final String _thrName, final Object _thrStat, final Vector _objects) {
			thrName = _thrName;
			thrStat = _thrStat;
			objects = _objects; }

		public Object clone () {
			return new thrAdm (
				thrName,
				UTIL.clone (thrStat),
				(Vector) UTIL.clone (objects)); }

		public String toString (){
			return "mk_TraceThreads`thrAdm(" + UTIL.toString(thrName) + "," + UTIL.toString(thrStat) + ","
				+ UTIL.toString(objects) + ")"; }

	    /* Compare {thrName, thrStat, objects} and {obj.thrName, obj.thrStat, obj.objects} */
		public boolean equals ( final Object obj) {
			if (!(obj instanceof thrAdm)){
				return false; }
			final thrAdm temp = (thrAdm) obj;
			return UTIL.equals (thrName, temp.thrName) &&
				   UTIL.equals (thrStat, temp.thrStat) &&
				   UTIL.equals (objects, temp.objects); }

		public int hashCode () {
			return (thrName == null ? 0 : thrName.hashCode()) +
						 (thrStat == null ? 0 : thrStat.hashCode()) +
						 (objects == null ? 0 : objects.hashCode()); } };

  static UTIL.VDMCompare vdmComp = new UTIL.VDMCompare();
	private HashMap adm = new HashMap();
	private Integer cti = null;

	public TraceThreads () throws CGException {

		try {

			thrAdm initial = null;

			{
				final Vector initialObjects
					= new Vector();
				initialObjects.add(new Integer(0));

				initial
					= new thrAdm (
						"VdmTools",
						new SUSPENDED(),
						initialObjects);
				adm = new HashMap(); // : map Int to thrAdm
				adm.put (new Integer(1), initial);
				cti = new Integer(1); // : Int
			}
		} catch (Exception e) {
			e.printStackTrace (System.out);
			System.out.println (e.getMessage ()); } };

	/**
	 * A new thread starts SUSPENDED with a one-element stack holding oid; an existing tid is left
	 * unchanged.
	 */
	public void addThread (Integer tid, Integer oid, String tnm) throws CGException {
		final HashSet keys = new HashSet();

		keys.clear();

		keys.addAll (adm.keySet ());

		if (! keys.contains (tid)) {
			{
				thrAdm val = null;
				{
					Vector objs = null;
					objs = new Vector();
					objs.add(oid);
					val = new thrAdm (tnm, new SUSPENDED(), objs); }
				adm.put (tid, val); } } };



	/**
	 * No registration check is made here; getStatus, pushObj, popObj and peekObj read adm's entry
	 * for cti first, so they expect cti to be registered.
	 */
	public void setCurThread (final Integer tid) throws CGException {
		cti = UTIL.NumberToInt (UTIL.clone (tid)); }

	public Integer getCurThread () throws CGException {
		return cti; };

	/**
	 * If cti has no entry, a blank record is created, so its name and objects stay null.
	 */
	public void setStatus (final Object status) throws CGException {
		thrAdm val = null;

		if (adm.containsKey (cti)) {
			val = (thrAdm) adm.get (cti); }
		else {
			val = new thrAdm (); }

		val.thrStat = status;
		adm.put (cti, val); };

	public Object getStatus () throws CGException {
		return ((thrAdm) adm.get (cti)).thrStat; };

	/**
	 * Builds a new vector with oid first and then the old stack, so [5, 0] becomes [7, 5, 0] after
	 * pushing 7.
	 */
	public void pushObj (final Integer oid) throws CGException {
		Vector objs = null;
		Vector temp = null;
		{
			objs = new Vector();
			objs.add(oid); }
		Vector oldObjs = ((thrAdm) adm.get (cti)).objects;
		temp = (Vector) objs.clone();
		temp.addAll (oldObjs);
		thrAdm val = null;

		if (adm.containsKey (cti)) {
			val = (thrAdm) adm.get (cti); }
		else {
			val = new thrAdm (); }

		val.objects = temp;
		(adm).put (cti, val); };

	/**
	 * Returns index 0 and stores a copy of the rest, so [7, 5, 0] returns 7 and leaves [5, 0]. On
	 * an empty stack, get(0) throws ArrayIndexOutOfBoundsException.
	 */
	public Integer popObj () throws CGException {
		Integer head = null;
		head = UTIL.NumberToInt (((thrAdm) adm.get (cti)).objects.get(0));

		Vector tail = null;
		Vector curObjs = ((thrAdm) adm.get (cti)).objects;
		tail = new Vector((curObjs).subList (1, curObjs.size()));
		thrAdm val = null;

		if (adm.containsKey (cti)) {
			val = (thrAdm) adm.get (cti); }
		else {
			val = new thrAdm (); }

		val.objects = tail;
		adm.put (cti, val);
		return head; };

	public Integer peekObj () throws CGException {
		return
			UTIL.NumberToInt (((thrAdm) adm.get (cti)).objects.get(0)); }

	/**
	 * Without a break, the last match visited wins, so when several threads share a name the
	 * chosen id depends on HashSet iteration order. Returns null when no name matches.
	 */
	public Integer getThreadId (final String className) throws CGException {
		Integer res = null;
		HashSet keys = new HashSet();
		keys.clear();
		keys.addAll ((adm).keySet());
		Integer idx = null;
		final Iterator iter = (keys).iterator();

		while (iter.hasNext()){
			idx = UTIL.NumberToInt (iter.next());
			thrAdm entry = (thrAdm)(adm).get (idx);
			String tnm = null;
			boolean success = true;
			if (entry instanceof thrAdm) {
		  	Vector fields = new Vector();
		  	fields.add (entry.thrName);
		  	fields.add (entry.thrStat);
		  	fields.add (entry.objects);
		  	if (success = 3 == fields.size()) {
          tnm = UTIL.ConvertToString(fields.get(0)); } }
			else {
			  success = false; }

			if (!success) {
				UTIL.RunTime (
					"Run-Time Error:Pattern match did not succeed in value definition");}

			if (UTIL.equals (tnm, className)) {
				res = UTIL.NumberToInt (UTIL.clone (idx));

			}
		}
    return res; };

	/**
	 * Prints cti and then each record in its mk_TraceThreads`thrAdm(...) form.
	 */
	public void dump () throws CGException {
    System.out.println ("Current thread = " + cti.toString ());
    System.out.println (adm.toString ()); }; };
