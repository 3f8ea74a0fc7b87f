/*
 * Wraps one trace record behind the itemType marker in the item field: either an operation event
 * (OpAction) or a thread event (ThreadAction). Queries on the record work by pattern matching on
 * its concrete type. getClassName and getClassId pull class names and the instance id out of
 * whichever record is held. draw routes the record, by its type quote, to one drawer method per
 * event kind and passes an Integer cursor through. The two record classes implement value
 * equality, hashing, cloning and a mk_ style string form; an event built without arguments holds
 * no record until item is assigned.
 */
package obreren;

import dk.ifad.toolbox.VDM.CGException;
import dk.ifad.toolbox.VDM.Record;
import dk.ifad.toolbox.VDM.Tuple;
import dk.ifad.toolbox.VDM.UTIL;

import java.util.HashSet;
import java.util.Vector;

import quotes.ACT;
import quotes.DELAYEDSWAPIN;
import quotes.FIN;
import quotes.REQ;
import quotes.SWAPIN;
import quotes.SWAPOUT;

/**
 * Holds one record in item. Each matching method below tests OpAction first and ThreadAction
 * second, and anything else, including a null item, ends in UTIL.RunTime.
 */
public class TraceEvent {

    /**
     * Record of an operation event: a type quote, the object id, the class and base class names,
     * and the operation name. drawTraceEvent accepts REQ, ACT or FIN as the quote for this record.
     */
    public static class OpAction implements TraceEvent.itemType, Record {
        /**
         * Held as Object and compared with UTIL.equals against freshly built quote instances, so
         * it must be one of the quote classes for drawing to succeed.
         */
        public Object oa_utype;
        public Integer instance_uid;
        public String class_uname;
        public String base_uclass_uname;
        public String operation_uname;

        public OpAction() {
        }

        public OpAction(Object _type, Integer _object, String _class, String _baseClass, String _op) {
            oa_utype = _type;
            instance_uid = _object;
            class_uname = _class;
            base_uclass_uname = _baseClass;
            operation_uname = _op;
        }

        @Override
        public Object clone() {
            // Only the type quote passes through UTIL.clone; the id and the three names go to the
            // new record as the same Integer and String references, which are immutable.
            return new OpAction(UTIL.clone(oa_utype), instance_uid, class_uname, base_uclass_uname, operation_uname);
        }

        @Override
        public String toString() {
            // Renders as mk_TraceEvent`OpAction(type,id,class,base,op), each part formatted by
            // UTIL.toString.
            return "mk_TraceEvent`OpAction" + "(" + UTIL.toString(oa_utype) + "," +
                    UTIL.toString(instance_uid) + "," + UTIL.toString(class_uname) + "," + UTIL.toString(base_uclass_uname) + "," + UTIL.toString(operation_uname) +
                    ")";
        }

        @Override
        public boolean equals(Object obj) {
            // Equal only to another OpAction whose five fields all match under UTIL.equals; any
            // other class, and null, fails the instanceof test and gives false.
            return !(obj instanceof OpAction) ? false : UTIL.equals(this.oa_utype, ((OpAction) obj).oa_utype) && UTIL.equals(this.instance_uid, ((OpAction) obj).instance_uid) && UTIL.equals(this.class_uname, ((OpAction) obj).class_uname) && UTIL.equals(this.base_uclass_uname, ((OpAction) obj).base_uclass_uname) && UTIL.equals(this.operation_uname, ((OpAction) obj).operation_uname);
        }

        @Override
        public int hashCode() {
            // Sum of the five field hashes with null counted as 0; int addition wraps on overflow.
            // The sum ignores field order, so class "A" with base "B" hashes the same as class "B"
            // with base "A".
            return (oa_utype == null ? 0 : oa_utype.hashCode()) +
                    (instance_uid == null ? 0 : instance_uid.hashCode()) +
                    (class_uname == null ? 0 : class_uname.hashCode()) +
                    (base_uclass_uname == null ? 0 : base_uclass_uname.hashCode()) +
                    (operation_uname == null ? 0 : operation_uname.hashCode());
        }
    }

    /**
     * Record of a thread event: type quote, thread id, object id and class name. drawTraceEvent
     * accepts SWAPIN, DELAYEDSWAPIN or SWAPOUT as the quote for this record.
     */
    public static class ThreadAction implements TraceEvent.itemType, Record {
        public Object ta_utype;
        public Integer thread_uid;
        public Integer instance_uid;
        public String class_uname;

        public ThreadAction() {
        }

        public ThreadAction(Object _type, Integer _thread, Integer _object, String _class) {
            ta_utype = _type;
            thread_uid = _thread;
            instance_uid = _object;
            class_uname = _class;
        }

        @Override
        public Object clone() {
            // As in OpAction.clone, only the type quote goes through UTIL.clone; the ids and the
            // class name are passed on as the same references.
            return new ThreadAction(UTIL.clone(ta_utype), thread_uid, instance_uid, class_uname);
        }

        @Override
        public String toString() {
            return "mk_TraceEvent`ThreadAction" + "(" + UTIL.toString(ta_utype) + "," +
                    UTIL.toString(thread_uid) + "," + UTIL.toString(instance_uid) + "," + UTIL.toString(class_uname) +
                    ")";
        }

        @Override
        public boolean equals(Object obj) {
            // Equal only to another ThreadAction whose four fields all match under UTIL.equals.
            return !(obj instanceof ThreadAction) ? false : UTIL.equals(this.ta_utype, ((ThreadAction) obj).ta_utype) && UTIL.equals(this.thread_uid, ((ThreadAction) obj).thread_uid) && UTIL.equals(this.instance_uid, ((ThreadAction) obj).instance_uid) && UTIL.equals(this.class_uname, ((ThreadAction) obj).class_uname);
        }

        @Override
        public int hashCode() {
            // Sum of the four field hashes, with null counted as 0.
            return (ta_utype == null ? 0 : ta_utype.hashCode()) +
                    (thread_uid == null ? 0 : thread_uid.hashCode()) +
                    (instance_uid == null ? 0 : instance_uid.hashCode()) +
                    (class_uname == null ? 0 : class_uname.hashCode());
        }
    }

    /**
     * Marker shared by OpAction and ThreadAction, so that item can hold either kind of record.
     */
    public interface itemType {
    }

    static UTIL.VDMCompare vdmComp = new UTIL.VDMCompare();

    /**
     * Leaves item null; both other constructors call this first and then assign item.
     */
    public TraceEvent() throws CGException {
        item = null;
    }

    /**
     * ptype becomes the type quote, pobject the instance id, pclass and pbaseclass the class and
     * base class names, and pop the operation name.
     */
    public TraceEvent(Object ptype, Integer pobject, String pclass, String pbaseclass, String pop) throws CGException{
        this();

        // item receives the copy made by UTIL.clone, not the instance built here.
        item = (TraceEvent.itemType) UTIL.clone(new TraceEvent.OpAction(ptype, pobject, pclass, pbaseclass, pop));
    }

    /**
     * Thread-event constructor taking type, thread id, object id and class name; it differs from
     * the operation constructor by taking four arguments instead of five, which is how the
     * overload is picked.
     */
    public TraceEvent(Object _type, Integer _thread, Integer _object, String _class) throws CGException{
        this();

        item = (TraceEvent.itemType) UTIL.clone(new TraceEvent.ThreadAction(_type, _thread, _object, _class));
    }

    //////////////////////
    // Fields
    //////////////////////
    public itemType item = null;

    /**
     * Delegates to the held record; on an event built with the no-argument constructor item is
     * null and this throws NullPointerException.
     */
    @Override
    public String toString() {
        return item.toString();
    }

    //////////////////
    ////  CLASS NAME getters
    /////////////////
    public HashSet getClassName() throws CGException {
        // Builds the set of class names for the held record: an OpAction gives its base class and
        // class name, and a ThreadAction gives its single class name. Equal names collapse, so
        // class "Sub" with base "Base" gives two entries but class "Buffer" with base "Buffer"
        // gives one.
        HashSet names = new HashSet<>();
        boolean succ = true;
        String cn = null;
        String bcn = null;
        {
            succ = true;

            // succ records whether the OpAction case matched and decides below whether the
            // ThreadAction case is tried.
            if (succ = (this.item instanceof TraceEvent.OpAction)) {
                Vector fields = new Vector<>();
                fields.add(((TraceEvent.OpAction) this.item).oa_utype);
                fields.add(((TraceEvent.OpAction) this.item).instance_uid);
                fields.add(((TraceEvent.OpAction) this.item).class_uname);
                fields.add(((TraceEvent.OpAction) this.item).base_uclass_uname);
                fields.add(((TraceEvent.OpAction) this.item).operation_uname);
                // Positions follow the record layout: index 2 is class_uname and index 3 is
                // base_uclass_uname.
                if (succ = (5 == fields.size())) {
                    cn = UTIL.ConvertToString(fields.get(2));
                    bcn = UTIL.ConvertToString(fields.get(3));
                }
            }

            if (succ) {
                // A fresh set replaces the initial one, so only names from the matched case are
                // returned.
                names = new HashSet<>();
                names.add(bcn);
                names.add(cn);
            }
        }
        // Tried only when the item is not an OpAction.
        if (!succ) {
            String threadClassName = null;
            {
                succ = true;

                if (succ = (this.item instanceof TraceEvent.ThreadAction)) {
                    Vector fields = new Vector<>();
                    fields.add(((TraceEvent.ThreadAction) this.item).ta_utype);
                    fields.add(((TraceEvent.ThreadAction) this.item).thread_uid);
                    fields.add(((TraceEvent.ThreadAction) this.item).instance_uid);
                    fields.add(((TraceEvent.ThreadAction) this.item).class_uname);
                    if (succ = (4 == fields.size())) {
                        threadClassName = UTIL.ConvertToString(fields.get(3));
                    }
                }

                if (succ) {
                    names = new HashSet<>();
                    names.add(threadClassName);
                }
            }
        }

        // No case matched, as with a null item or another itemType implementation; the failure is
        // passed to UTIL.RunTime.
        if (!succ) {
            UTIL.RunTime("Run-Time Error:No \'others\' branch in CasesExpr");
        }

        return names;
    }

    //////////////////
    ////  INSTANCE ID getters
    /////////////////
    public Tuple getClassId() throws CGException {
        // Builds the pair (class name, instance id) for the held record, with Tuple fields
        // numbered from 1. An OpAction with id 7 and class "Buffer" yields ("Buffer", 7); its base
        // class name is not used.
        Tuple result = new Tuple(2);

        boolean succ = true;
        String cn = null;
        Integer id = null;
        {
            succ = true;

            if (succ = (this.item instanceof TraceEvent.OpAction)) {
                Vector fields = new Vector<>();
                fields.add(((TraceEvent.OpAction) this.item).oa_utype);
                fields.add(((TraceEvent.OpAction) this.item).instance_uid);
                fields.add(((TraceEvent.OpAction) this.item).class_uname);
                fields.add(((TraceEvent.OpAction) this.item).base_uclass_uname);
                fields.add(((TraceEvent.OpAction) this.item).operation_uname);
                if (succ = (5 == fields.size())) {
                    // Index 1 is the instance id and index 2 the class name; the type quote at
                    // index 0 is skipped.
                    id = UTIL.NumberToInt(fields.get(1));
                    cn = UTIL.ConvertToString(fields.get(2));
                }
            }

            if (succ) {
                result = new Tuple(2);
                result.SetField(1, cn);
                result.SetField(2, id);
            }
        }
        if (!succ) {
            String threadClassName = null;
            Integer threadInstanceId = null;
            {
                succ = true;

                if (succ = (this.item instanceof TraceEvent.ThreadAction)) {
                    Vector fields = new Vector<>();
                    fields.add(((TraceEvent.ThreadAction) this.item).ta_utype);
                    fields.add(((TraceEvent.ThreadAction) this.item).thread_uid);
                    fields.add(((TraceEvent.ThreadAction) this.item).instance_uid);
                    fields.add(((TraceEvent.ThreadAction) this.item).class_uname);
                    if (succ = (4 == fields.size())) {
                        // For a thread event the object id at index 2 is taken, not the thread id
                        // at index 1, so both cases report which object the event concerns.
                        threadInstanceId = UTIL.NumberToInt(fields.get(2));
                        threadClassName = UTIL.ConvertToString(fields.get(3));
                    }
                }

                if (succ) {
                    result = new Tuple(2);
                    result.SetField(1, threadClassName);
                    result.SetField(2, threadInstanceId);
                }
            }
        }

        // Same failure path as in getClassName when item is neither record kind.
        if (!succ) {
            UTIL.RunTime("Run-Time Error:No \'others\' branch in CasesExpr");
        }

        return result;
    }

    //////////////////////
    // Event Drawers
    //////////////////////
    public Integer drawRequest(OpAction event, 	Integer curObj) throws CGException {
        // Returns curObj unchanged; the event argument is not read.
        Integer result = null;
        boolean succ = true;
        result = curObj;
        if (!(succ)) {
            UTIL.RunTime("Run-Time Error:Pattern match failed in operation call in operation drawRequest");
        }

        return result;
    }

    /**
     * Like drawRequest, passes the cursor through untouched.
     */
    public Integer drawActivate(OpAction event, 	Integer curObj) throws CGException {
        Integer result = null;
        boolean succ = true;
        result = curObj;

        if (!(succ)) {
            UTIL.RunTime("Run-Time Error:Pattern match failed in operation call in operation drawActivate");
        }

        return result;
    }

    /**
     * Passes curObj through unchanged.
     */
    public Integer drawFinish(OpAction event, Integer curObj) throws CGException {
        Integer result = null;

        boolean succ = true;

        result = curObj;

        if (!succ) {
            UTIL.RunTime("Run-Time Error:Pattern match failed in operation call in operation drawFinish");
        }

        return result;
    }

    /**
     * Shared by the SWAPIN and DELAYEDSWAPIN cases of drawTraceEvent; returns curObj as given.
     */
    public Integer drawSwapIn(ThreadAction event, Integer curObj) throws CGException {
        Integer result = null;
        boolean succ = true;
        result = curObj;
        if (!succ) {
            UTIL.RunTime("Run-Time Error:Pattern match failed in operation call in operation drawSwapIn");
        }
        return result;
    }

    /**
     * Passes curObj through unchanged.
     */
    public Integer drawSwapOut(ThreadAction event, Integer curObj) throws CGException {
        Integer result = null;

        boolean succ = true;
        result = curObj;

        if (!(succ)) {
            UTIL.RunTime("Run-Time Error:Pattern match failed in operation call in operation drawSwapOut");

        }
        return result;
    }

    /**
     * Dispatches item on its concrete type and the type quote at index 0. For an OpAction it tries
     * REQ, ACT and FIN in that order, and for a ThreadAction it tries SWAPIN, DELAYEDSWAPIN and
     * SWAPOUT. The first match sets res, and succ stays true so that no later block runs.
     */
    public Integer drawTraceEvent(TraceEvent.itemType item, Integer curObj) throws CGException {
        Integer res = null;
        boolean succ = true;

        {
            succ = true;

            if (succ = (item instanceof TraceEvent.OpAction)) {
                Vector fields = new Vector<>();
                fields.add(((TraceEvent.OpAction) item).oa_utype);
                fields.add(((TraceEvent.OpAction) item).instance_uid);
                fields.add(((TraceEvent.OpAction) item).class_uname);
                fields.add(((TraceEvent.OpAction) item).base_uclass_uname);
                fields.add(((TraceEvent.OpAction) item).operation_uname);
                if (succ = (5 == fields.size())) {
                    // For example, an OpAction typed ACT fails here and leaves succ false, so the
                    // ACT block below gets its turn.
                    succ = UTIL.equals(fields.get(0), new REQ());
                }
            }

            if (succ) {
                res = drawRequest(((TraceEvent.OpAction) item), curObj);
            }
        }
        // Each later block runs only while every earlier block has failed; it resets succ before
        // testing its own case.
        if (!succ) {
            {
                succ = true;

                if (succ = (item instanceof TraceEvent.OpAction)) {
                    Vector fields = new Vector<>();
                    fields.add(((TraceEvent.OpAction) item).oa_utype);
                    fields.add(((TraceEvent.OpAction) item).instance_uid);
                    fields.add(((TraceEvent.OpAction) item).class_uname);
                    fields.add(((TraceEvent.OpAction) item).base_uclass_uname);
                    fields.add(((TraceEvent.OpAction) item).operation_uname);
                    if (succ = (5 == fields.size())) {
                        succ = UTIL.equals(fields.get(0), new ACT());
                    }
                }

                if (succ) {
                    res = drawActivate(((TraceEvent.OpAction) item), curObj);
                }
            }
        }

        if (!succ) {
            {
                succ = true;

                if (succ = (item instanceof TraceEvent.OpAction)) {
                    Vector fields = new Vector<>();
                    fields.add(((TraceEvent.OpAction) item).oa_utype);
                    fields.add(((TraceEvent.OpAction) item).instance_uid);
                    fields.add(((TraceEvent.OpAction) item).class_uname);
                    fields.add(((TraceEvent.OpAction) item).base_uclass_uname);
                    fields.add(((TraceEvent.OpAction) item).operation_uname);
                    if (succ = (5 == fields.size())) {
                        succ = UTIL.equals(fields.get(0), new FIN());
                    }
                }

                if (succ) {
                    res = drawFinish(((TraceEvent.OpAction) item), curObj);
                }
            }
        }

        if (!succ) {
            {
                succ = true;

                if (succ = (item instanceof TraceEvent.ThreadAction)) {
                    Vector fields = new Vector<>();
                    fields.add(((TraceEvent.ThreadAction) item).ta_utype);
                    fields.add(((TraceEvent.ThreadAction) item).thread_uid);
                    fields.add(((TraceEvent.ThreadAction) item).instance_uid);
                    fields.add(((TraceEvent.ThreadAction) item).class_uname);
                    if (succ = (4 == fields.size())) {
                        succ = UTIL.equals(fields.get(0), new SWAPIN());
                    }
                }

                if (succ) {
                    res = drawSwapIn(((TraceEvent.ThreadAction) item), curObj);
                }
            }
        }

        if (!succ) {
            {
                succ = true;

                if (succ = (item instanceof TraceEvent.ThreadAction)) {
                    Vector fields = new Vector<>();
                    fields.add(((TraceEvent.ThreadAction) item).ta_utype);
                    fields.add(((TraceEvent.ThreadAction) item).thread_uid);
                    fields.add(((TraceEvent.ThreadAction) item).instance_uid);
                    fields.add(((TraceEvent.ThreadAction) item).class_uname);
                    if (succ = (4 == fields.size())) {
                        succ = UTIL.equals(fields.get(0), new DELAYEDSWAPIN());
                    }
                }

                if (succ) {
                    // DELAYEDSWAPIN is drawn by the same method as SWAPIN.
                    res = drawSwapIn(((TraceEvent.ThreadAction) item), curObj);
                }
            }
        }

        if (!succ) {
            {
                succ = true;

                if (succ = (item instanceof TraceEvent.ThreadAction)) {
                    Vector fields = new Vector<>();
                    fields.add(((TraceEvent.ThreadAction) item).ta_utype);
                    fields.add(((TraceEvent.ThreadAction) item).thread_uid);
                    fields.add(((TraceEvent.ThreadAction) item).instance_uid);
                    fields.add(((TraceEvent.ThreadAction) item).class_uname);
                    if (succ = (4 == fields.size())) {
                        succ = UTIL.equals(fields.get(0), new SWAPOUT());
                    }
                }

                if (succ) {
                    res = drawSwapOut(((TraceEvent.ThreadAction) item), curObj);
                }
            }
        }

        // Reached when item is null, another itemType, or a record carrying a quote of the other
        // kind, such as an OpAction typed SWAPIN.
        if (!succ) {
            UTIL.RunTime("Run-Time Error:No \'others\' branch in CasesExpr");

        }

        // res is whatever the chosen drawer returned, or null if none ran.
        return res;
    }

    /**
     * Draws this event's own record. The returned Integer is what the chosen drawer returns, which
     * for each drawer here equals curObj.
     */
    public Integer draw(Integer curObj) throws CGException{
        return drawTraceEvent(this.item, curObj);
    }

}
