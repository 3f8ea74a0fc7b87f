/*
 * Stores a trace of operation and thread events as an ordered list of TraceItems, answers queries
 * over it and renders a chosen range as a sequence-diagram-like picture in a PaintBox. The add
 * methods append to the list, so call order defines trace order. Every public index is 1-based,
 * with entry k stored at Vector index k-1. draw makes four passes. It registers all threads in a
 * TraceThreads and all objects in a TraceObjects, collects the object columns seen in the range,
 * and draws their header boxes. It then replays every event to track the current thread and
 * object, and draws arrows and rows only for entries inside the range.
 */
package obreren;

import dk.ifad.toolbox.VDM.CGException;
import dk.ifad.toolbox.VDM.Record;
import dk.ifad.toolbox.VDM.Tuple;
import dk.ifad.toolbox.VDM.UTIL;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import quotes.ACT;
import quotes.DELAYEDSWAPIN;
import quotes.FIN;
import quotes.REQ;
import quotes.RUNNING;
import quotes.SUSPENDED;
import quotes.SWAPIN;
import quotes.SWAPOUT;
import quotes.WAITING;

public class TraceFile
{
  /**
   * One trace entry: the event plus its time and delay. It has value semantics, so entries can be
   * compared and kept in hash collections.
   */
  public static class TraceItem implements Record {
    public TraceEvent event;
    public Integer time;
    public Integer delay;
  
    public TraceItem () {}
  
    public TraceItem (TraceEvent _event, Integer _time, Integer _delay)
    {
        event = _event;
        time = _time;
        delay = _delay;
    }
  
    /**
     * The event is copied through UTIL.clone, while the immutable Integer time and delay are
     * shared.
     */
    public Object clone () {
      return new TraceItem((TraceEvent)UTIL.clone(event), time, delay);
    }
  
    public String toString () {
      return "mk_TraceFile`TraceItem" + "(" + UTIL.toString(event) + "," +
                                               UTIL.toString(time)  + "," +
                                               UTIL.toString(delay)   + ")";
    }
  
    /**
     * Two items are equal only when obj is a TraceItem and all three fields match under
     * UTIL.equals.
     */
    public boolean equals(Object obj) {
      if (!(obj instanceof TraceItem))
          return false;
      else {
          TraceItem temp = (TraceItem)obj;
          if (UTIL.equals(event, temp.event)
                  && UTIL.equals(time, temp.time)
                  && UTIL.equals(delay, temp.delay))
              return true;
      }
  
      return false;
    }
  
    /**
     * Sums the three field hashes, with null counting as 0. Swapped values collide; for example,
     * time 3 with delay 5 hashes the same as time 5 with delay 3, which equals allows.
     */
    public int hashCode() {
        int code = (event == null ? 0 : event.hashCode());
        code += (time == null ? 0 : time.hashCode());
        code += (delay == null ? 0 : delay.hashCode());
        return code;
    }
    
  }
  
static UTIL.VDMCompare vdmComp = new UTIL.VDMCompare();


  /**
   * The trace itself, in append order; only addTraceEvent adds to it. getFile hands out this same
   * Vector, so a caller's edits change the trace.
   */
  private Vector file = null;
  /**
   * The drawing target written by draw, drawCall and drawReturn; it is public so callers can read
   * the rendered figures.
   */
  public PaintBox pb = null;

  /**
   * Any exception while creating the list or the PaintBox is printed and swallowed, so
   * construction never fails but can leave file or pb null.
   */
  public TraceFile() throws CGException {
    try {
      file = new Vector();
      pb = new PaintBox();
    }
    catch (Exception e) {
      e.printStackTrace(System.out);
      System.out.println(e.getMessage());
    }
  }


  /**
   * Operation events carry no delay, so this overload records 0.
   */
  private void addTraceEvent(TraceEvent traceEvent, Integer time)  throws CGException {
    addTraceEvent(traceEvent, time, new Integer(0));
  }

  /**
   * Appends at the end, so an item's 1-based position is the number of items added before it plus
   * one.
   */
  private void addTraceEvent(TraceEvent traceEvent, Integer time, Integer delay)  throws CGException {
    TraceItem item = null;

    item = new TraceItem(traceEvent, time, delay);

    file.add(item);
  }

  /**
   * Builds an operation-style TraceEvent (instance, class, base class, operation) stamped with the
   * given time.
   */
  public void addOpAction(Object utype, Integer instanceUid, String className, String baseClassName, String operationName, Integer time)  throws CGException {
    addTraceEvent(new TraceEvent(utype, instanceUid, className, baseClassName, operationName), time);
  }

  /**
   * Builds a thread-style TraceEvent (thread, instance, class) and keeps both the time and the
   * delay.
   */
  public void addThreadAction(Object utype, Integer threadUid, Integer instanceUid, String className, Integer time, Integer delay)  throws CGException {
    addTraceEvent(new TraceEvent(utype, threadUid, instanceUid, className), time, delay);
  }
    
//-------------- file stuff
  public Integer getNoLines() throws CGException
  {
    // The size is also the highest valid index for findCurrentThread and draw.
    return new Integer(file.size());
  }


  /**
   * Gathers the class-name set of each entry and returns their union; an empty trace gives an
   * empty set. The indices are visited in HashSet order, which does not matter for a union.
   */
  public HashSet getClasses() throws CGException
  {
    HashSet result = new HashSet();
    HashSet sets = new HashSet();
    HashSet setOfSets = new HashSet();
    {
      boolean ok = true;
      HashSet indices = new HashSet();
      HashSet range = new HashSet();

      // Builds the index set 1..size; with no entries the loop does not run and no index is
      // visited.
      int max = file.size();
      for (int n = 1; n <= max; n++)
        range.add(new Integer(n));
      indices = range;

      Integer index = null;
      for (Iterator it = indices.iterator(); it.hasNext(); )
      {
        Integer elem = UTIL.NumberToInt(it.next());
        {
          ok = true;
          index = elem;
        }

        if (ok)
        {
          HashSet classNames = new HashSet();
          TraceEvent event = null;
          TraceItem rec = null;
          if (1 <= index.intValue() && index.intValue() <= file.size())
          rec = (TraceItem) file.get(index.intValue() - 1);

          else
          UTIL.RunTime("Run-Time Error:Illegal index");

          event = rec.event;
          // getClassName yields a set of names, which is why the union step below casts each
          // element to HashSet.
          classNames = event.getClassName();

          setOfSets.add(classNames);
        }
      }
    }

    // Equal name sets were added to setOfSets only once, which does not change the union.
    sets = setOfSets;
    {
      HashSet union = new HashSet();
      for (Iterator setIt= sets.iterator(); setIt.hasNext(); )
      {
        HashSet s = (HashSet) setIt.next();
        union.addAll(s);
      }
      result = union;
    }

    return result;
  }

  /**
   * Returns the distinct class ids of the entries in the inclusive range ps..pe, clamped to the
   * trace. For example, with 4 entries, ps=0 and pe=10 give from=0 and to=4, so all four are used.
   * ps=6 and pe=10 give from=5 and to=4, so the result is empty.
   */
  public HashSet getClassList(Integer ps, Integer pe) throws CGException
  {
    Vector sfile = null;
    int from = (int) Math.max(ps.doubleValue() - 1, 0);
	int to = (int) Math.min(pe.doubleValue(), file.size());
    // Because to never exceeds size, from can pass size only when from > to. That case yields an
    // empty Vector before subList could be given bad bounds; a negative pe is caught the same way.
    if (from > to)
      sfile = new Vector();
    else
      sfile = new Vector(file.subList(from, to));
    HashSet result = new HashSet();
    {
      HashSet classIds = new HashSet();
      {
        boolean ok = true;
        HashSet indices = new HashSet();
        HashSet range = new HashSet();

        int max = sfile.size();
        for (int n = 1; n <= max; n++)
          range.add(new Integer(n));
        indices = range;

        Integer index = null;
        for (Iterator it = indices.iterator(); it.hasNext(); )
        {
          Integer elem = UTIL.NumberToInt(it.next());
          {
            ok = true;
            index = elem;
          }

          if (ok)
          {
            Tuple classId = new Tuple(2);
            TraceEvent event = null;
            TraceItem rec = null;
            if (1 <= index.intValue() && index.intValue() <= sfile.size())
            rec = (TraceItem) sfile.get(index.intValue() - 1);

            else
            UTIL.RunTime("Run-Time Error:Illegal index");

            event = rec.event;
            // Each entry contributes its two-field class id Tuple, and duplicates collapse in the
            // set.
            classId = event.getClassId();
            classIds.add(classId);
          }
        }
      }

      result = classIds;
    }

    return result;
  }

  /**
   * Maps each thread id to a Tuple of (class name, instance id) taken from thread actions.
   * Operation actions are skipped, and a later action for the same thread overwrites the earlier
   * one, so the last one wins.
   */
  public HashMap getThreads() throws CGException
  {
    HashMap res = new HashMap();
    TraceItem item = null;
    for (Iterator itemIt = file.iterator(); itemIt.hasNext(); )
    {
      item = (TraceItem) itemIt.next();
      TraceEvent.itemType temp = null;
      {
        TraceEvent event = null;
        event = item.event;
        temp = event.item;
      }

      boolean ok = true;
      Integer iid = null;
      Integer tid = null;
      String clnm = null;
      {
        ok = true;
        if (temp instanceof TraceEvent.ThreadAction)
        {
          Vector fields = new Vector();
          fields.add(((TraceEvent.ThreadAction) temp).ta_utype);
          fields.add(((TraceEvent.ThreadAction) temp).thread_uid);
          fields.add(((TraceEvent.ThreadAction) temp).instance_uid);
          fields.add(((TraceEvent.ThreadAction) temp).class_uname);

          // The four fields were just added, so this check passes whenever the item is a thread
          // action.
          ok = 4 == fields.size();
          if (ok)
          {
            {
              tid = UTIL.NumberToInt(fields.get(1));
              iid = UTIL.NumberToInt(fields.get(2));
              clnm = UTIL.ConvertToString(fields.get(3));
            }
          }
        }

        else
          ok = false;
      }

      if (ok)
      {
        // Tuple fields are 1-based: field 1 holds the class name and field 2 the instance id.
        Tuple mr = new Tuple(2);
        {
          mr = new Tuple(2);
          mr.SetField(1, clnm);
          mr.SetField(2, iid);
          res.put(tid, mr);
        }
      }
    }

    return res;
  }

  /**
   * Finds the thread in effect at entry ps. It scans backward from ps to 1 and returns the thread
   * id of the first thread action found; if there is none, it scans forward from ps+1 to the end.
   * It returns null only if the trace has no thread action. Example: entry 1 is a thread action
   * for thread 3 and entries 2 and 3 are operations, so ps=3 checks 3, 2 and 1 and returns 3.
   */
  public Integer findCurrentThread(Integer ps) throws CGException
  {
    Integer res = null;
    // search backwards from ps for the nearest thread action
    {
      int step = -1;
      if (step == 0) {UTIL.RunTime("Run-Time Error:Step length in indexed for loop was 0");}
      // With ps=0 this backward loop does not run and the search is purely forward. A ps above
      // getNoLines reaches the illegal-index branch on its first step.
      for (int i = ps.intValue(); (step < 0) ? i >= 1 : i <= 1; i += step)
      {
        Integer idx = new Integer(i);
        TraceEvent.itemType temp = null;
        TraceEvent event = null;
        TraceItem rec = null;
        if (1 <= idx.intValue() && idx.intValue() <= file.size())
        rec = (TraceItem) file.get(idx.intValue() - 1);

        else
        UTIL.RunTime("Run-Time Error:Illegal index");

        event = rec.event;
        temp = event.item;
        boolean ok = true;
        Integer tid = null;
        {
          ok = true;
          if (temp instanceof TraceEvent.ThreadAction)
          {
            Vector fields = new Vector();
            fields.add(((TraceEvent.ThreadAction) temp).ta_utype);
            fields.add(((TraceEvent.ThreadAction) temp).thread_uid);
            fields.add(((TraceEvent.ThreadAction) temp).instance_uid);
            fields.add(((TraceEvent.ThreadAction) temp).class_uname);

            ok = 4 == fields.size();
            if (ok)
            {
              {
                tid = UTIL.NumberToInt(fields.get(1));
              }
            }
          }

          else
            ok = false;
        }

        if (ok)
        return tid;
      }
    }

    // then forwards from ps + 1 to the end of the file
    {
      int forwardStep = 1;
      if (forwardStep == 0) {UTIL.RunTime("Run-Time Error:Step length in indexed for loop was 0");}
      // The scan starts at ps+1 because entry ps was already examined by the backward pass.
      for (int i = ps.intValue() + 1; (forwardStep < 0) ? i >= file.size() : i <= file.size(); i += forwardStep)
      {
        Integer idx = new Integer(i);
        TraceEvent.itemType temp = null;
        TraceEvent event = null;
        TraceItem rec = null;
        if (1 <= idx.intValue() && idx.intValue() <= file.size())
        rec = (TraceItem) file.get(idx.intValue() - 1);

        else
        UTIL.RunTime("Run-Time Error:Illegal index");

        event = rec.event;
        temp = event.item;
        boolean ok = true;
        Integer tid = null;
        {
          ok = true;
          if (temp instanceof TraceEvent.ThreadAction)
          {
            Vector fields = new Vector();
            fields.add(((TraceEvent.ThreadAction) temp).ta_utype);
            fields.add(((TraceEvent.ThreadAction) temp).thread_uid);
            fields.add(((TraceEvent.ThreadAction) temp).instance_uid);
            fields.add(((TraceEvent.ThreadAction) temp).class_uname);

            ok = 4 == fields.size();
            if (ok)
            {
              {
                tid = UTIL.NumberToInt(fields.get(1));
              }
            }
          }

          else
            ok = false;
        }

        if (ok)
        return tid;
      }
    }

    return res;
  }

  /**
   * Returns a copy of entries ps..pe inclusive, clamped the same way as getClassList. For example,
   * ps=2 and pe=3 copy subList(1,3), which holds entries 2 and 3.
   */
  public Vector getFileSubset(Integer ps, Integer pe) throws CGException
  {
    Vector result = null;
    {
    int from = (int) Math.max(ps.doubleValue() - 1, 0);
	int to = (int) Math.min(pe.doubleValue(), file.size());
        if (from > to)
          result = new Vector();
        else
          result = new Vector(file.subList(from, to));
    }

    return result;
  }

  /**
   * Returns the live list, not a copy.
   */
  public Vector getFile() throws CGException
  {
    return file;
  }

  /**
   * Draws a call at height dy between the lifelines of column positions ooid and noid. Lifeline x
   * is position*200+100, and nothing is drawn if either position is null. A call from a column to
   * itself pushes a call level and draws a stub to the left whose length grows by 10 per level.
   * For example, position 1 at level 2 gives dx=300 and ddx=70, so a line from 300 to 230 with its
   * label right-aligned at x=275.
   */
  public void drawCall(Integer ooid,Integer noid,String cstr,Integer dy,TraceObjects tro)  throws CGException {
    Boolean cond;
    
    // The assignment inside the if sets cond from ooid, and noid is tested only when that passed,
    // so cond ends true only when both positions are non-null.
    if (cond = new Boolean(!UTIL.equals(ooid, null)))
    cond = new Boolean(!UTIL.equals(noid, null));
    if (cond.booleanValue())
    {
      if (ooid.intValue() == noid.intValue())
      {
        // The level is pushed before peekCall, so the stub length reflects the new depth;
        // drawReturn reads the same depth before popping.
        tro.pushCall();
        Integer dx = new Integer(ooid.intValue() * 200 + 100);
        Integer ddx = null;
        {
          Integer scaled = null;
          {
            Integer callLevel = null;
            callLevel = tro.peekCall();
            scaled = new Integer(callLevel.intValue() * 10);
          }

          ddx = new Integer(50 + scaled.intValue());
        }

        pb.setNormal();
        pb.setWidth(new Integer(1));
        pb.setColor(new Integer(0));
        pb.addLine(dx, dy, new Integer(dx.intValue() - ddx.intValue()), dy);
        pb.addRightText(new Integer(dx.intValue() - 25), new Integer(dy.intValue() - 3), cstr);
      }

      else
      {
        // A call between different columns is a solid black arrow from caller to callee, with the
        // label centred between them 3 pixels above the line.
        pb.setNormal();
        pb.setWidth(new Integer(1));
        pb.setColor(new Integer(0));
        {
          Integer x1 = new Integer(ooid.intValue() * 200 + 100);
          Integer x2 = new Integer(noid.intValue() * 200 + 100);
          pb.addArrow(x1, dy, x2, dy);
          pb.addCenteredText(x1, x2, new Integer(dy.intValue() - 3), cstr);
        }
      }
    }
  }

  /**
   * Draws the return matching drawCall at height dy, again only when both positions are non-null.
   * A return to the same column draws an arrow from the stub end back to the lifeline, using the
   * current depth so it mirrors the call, then pops that level. A return between different columns
   * is a dashed arrow in colour 9 from callee back to caller.
   */
  public void drawReturn(Integer ooid,Integer noid,Integer dy,TraceObjects tro)  throws CGException {
    Boolean cond;
    
    if (cond = new Boolean(!UTIL.equals(ooid, null)))
    cond = new Boolean(!UTIL.equals(noid, null));
    if (cond.booleanValue())
    {
      if (ooid.intValue() == noid.intValue())
      {
        {
          Integer dx = new Integer(ooid.intValue() * 200 + 100);
          Integer ddx = null;
          {
            Integer scaled = null;
            {
              Integer callLevel = null;
              callLevel = tro.peekCall();
              scaled = new Integer(callLevel.intValue() * 10);
            }

            ddx = new Integer(50 + scaled.intValue());
          }

          pb.setNormal();
          pb.setWidth(new Integer(1));
          pb.setColor(new Integer(0));
          pb.addArrow(new Integer(dx.intValue() - ddx.intValue()), dy, dx, dy);
          // Popping after the arrow is drawn keeps the depth used here equal to the one pushed by
          // the matching self-call in drawCall.
          tro.popCall();
        }
      }

      else
      {
        pb.setDashed();
        pb.setWidth(new Integer(1));
        pb.setColor(new Integer(9));
        pb.addArrow(new Integer(ooid.intValue() * 200 + 100), dy, new Integer(noid.intValue() * 200 + 100), dy);
      }
    }
  }

  /**
   * Renders entries ps..pe. Thread and object registries are built from the whole trace, so names
   * and colours exist for every object. Columns are only the objects appearing in the range plus
   * object 0.
   */
  public void draw(Integer ps, Integer pe) throws CGException
  {
    // Fresh trackers on every call, so thread stacks, current object and call levels never carry
    // over from an earlier draw.
    TraceThreads trt = new TraceThreads();
    TraceObjects tro = new TraceObjects();
    Vector oids = null;
    {
      // Object id 0 is seeded first, so it always owns column 0 with its lifeline at x=100.
      oids = new Vector();
      oids.add(new Integer(0));
    }

    pb.clear();
    // init runs after clear, so the trackers start on an empty PaintBox.
    tro.init(pb);
    TraceItem threadItem = null;
    // First pass, over the whole trace: registers every thread with its instance and class.
    for (Iterator threadIt = file.iterator(); threadIt.hasNext(); )
    {
      threadItem = (TraceItem) threadIt.next();
      TraceEvent.itemType temp = null;
      {
        TraceEvent event = null;
        event = threadItem.event;
        temp = event.item;
      }

      boolean ok = true;
      Integer oid = null;
      Integer tid = null;
      String clnm = null;
      {
        ok = true;
        if (temp instanceof TraceEvent.ThreadAction)
        {
          Vector fields = new Vector();
          fields.add(((TraceEvent.ThreadAction) temp).ta_utype);
          fields.add(((TraceEvent.ThreadAction) temp).thread_uid);
          fields.add(((TraceEvent.ThreadAction) temp).instance_uid);
          fields.add(((TraceEvent.ThreadAction) temp).class_uname);

          ok = 4 == fields.size();
          if (ok)
          {
            {
              tid = UTIL.NumberToInt(fields.get(1));
              oid = UTIL.NumberToInt(fields.get(2));
              clnm = UTIL.ConvertToString(fields.get(3));
            }
          }
        }

        else
          ok = false;
      }

      if (ok)
      trt.addThread(tid, oid, clnm);
    }

    TraceItem opItem = null;
    // Second pass, over the whole trace: registers every object named by an operation action, so
    // getClassName, getExtClassName and getPosition can answer for any object.
    for (Iterator opIt = file.iterator(); opIt.hasNext(); )
    {
      opItem = (TraceItem) opIt.next();
      TraceEvent.itemType temp = null;
      {
        TraceEvent event = null;
        event = opItem.event;
        temp = event.item;
      }

      boolean ok = true;
      Integer oid = null;
      String clnm = null;
      {
        ok = true;
        if (temp instanceof TraceEvent.OpAction)
        {
          Vector fields = new Vector();
          fields.add(((TraceEvent.OpAction) temp).oa_utype);
          fields.add(((TraceEvent.OpAction) temp).instance_uid);
          fields.add(((TraceEvent.OpAction) temp).class_uname);
          fields.add(((TraceEvent.OpAction) temp).base_uclass_uname);
          fields.add(((TraceEvent.OpAction) temp).operation_uname);

          ok = 5 == fields.size();
          if (ok)
          {
            {
              oid = UTIL.NumberToInt(fields.get(1));
              clnm = UTIL.ConvertToString(fields.get(2));
            }
          }
        }

        else
          ok = false;
      }

      if (ok)
      tro.addObject(oid, clnm);
    }

    // Third pass, over the range only: collects object ids in order of first appearance, and these
    // become the columns. Every index in ps..pe must lie in 1..getNoLines, or the illegal-index
    // branch is reached.
    for (int i = ps.intValue(); i <= pe.intValue(); i++)
    {
      Integer idx = new Integer(i);
      TraceEvent.itemType temp = null;
      TraceEvent event = null;
      TraceItem rec = null;
      if (1 <= idx.intValue() && idx.intValue() <= file.size())
      rec = (TraceItem) file.get(idx.intValue() - 1);

      else
      UTIL.RunTime("Run-Time Error:Illegal index");

      event = rec.event;
      temp = event.item;
      boolean ok = true;
      Integer oid = null;
      {
        ok = true;
        if (temp instanceof TraceEvent.OpAction)
        {
          Vector fields = new Vector();
          fields.add(((TraceEvent.OpAction) temp).oa_utype);
          fields.add(((TraceEvent.OpAction) temp).instance_uid);
          fields.add(((TraceEvent.OpAction) temp).class_uname);
          fields.add(((TraceEvent.OpAction) temp).base_uclass_uname);
          fields.add(((TraceEvent.OpAction) temp).operation_uname);

          ok = 5 == fields.size();
          if (ok)
          {
            {
              oid = UTIL.NumberToInt(fields.get(1));
            }
          }
        }

        else
          ok = false;
      }

      if (ok)
      {
        Boolean notSeen = null;
        {
          // The seen set is rebuilt from oids for each entry, keeping oids free of duplicates. For
          // example, operations on objects 3, 0, 5 and 3 give the columns [0,3,5].
          HashSet seen = new HashSet();
          {
            HashSet set = new HashSet();
            for (Enumeration en = oids.elements(); en.hasMoreElements(); )
            set.add(en.nextElement());
            seen = set;
          }

          notSeen = new Boolean(!seen.contains(oid));
        }

        if (notSeen.booleanValue())
        {
          oids.add(oid);
        }
      }
    }

    // Header loop: column k gets a box from x 200k+20 to 200k+180 and y 20 to 60, centred on the
    // lifeline at 200k+100 that drawCall uses. For example, column 2 spans 420 to 580.
    Integer dx = new Integer(0);
    for (int i = 1; i <= oids.size(); i++)
    {
      Integer idx = new Integer(i);
      String clnm = null;
      {
        Integer par = null;
        if (1 <= idx.intValue() && idx.intValue() <= oids.size())
        par = UTIL.NumberToInt(oids.get(idx.intValue() - 1));

        else
        UTIL.RunTime("Run-Time Error:Illegal index");

        clnm = tro.getClassName(par);
      }

      {
        Integer thrid = null;
        // The box takes the colour of the thread whose class matches this object's class. Without
        // such a thread the colour is left as it was, which for later columns is the 0 set below.
        thrid = trt.getThreadId(clnm);
        if (!UTIL.equals(thrid, null))
          pb.setColor(thrid);
      }

      pb.setWidth(new Integer(2));
      pb.addRect(new Integer(20 + dx.intValue()), new Integer(20), new Integer(180 + dx.intValue()), new Integer(60));
      pb.setWidth(new Integer(1));
      pb.setColor(new Integer(0));
      {
        String extName = null;
        {
          Integer extPar = null;
          if (1 <= idx.intValue() && idx.intValue() <= oids.size())
          extPar = UTIL.NumberToInt(oids.get(idx.intValue() - 1));

          else
          UTIL.RunTime("Run-Time Error:Illegal index");

          // The label uses the extended class name, centred in the box at y=45.
          extName = tro.getExtClassName(extPar);
        }

        pb.addCenteredText(new Integer(20 + dx.intValue()), new Integer(180 + dx.intValue()), new Integer(45), extName);
      }

      {
        Integer posPar = null;
        if (1 <= idx.intValue() && idx.intValue() <= oids.size())
        posPar = UTIL.NumberToInt(oids.get(idx.intValue() - 1));

        else
        UTIL.RunTime("Run-Time Error:Illegal index");

        // Records the 0-based column of the object so getPosition can turn an object into an x
        // coordinate during replay.
        tro.setPosition(posPar, new Integer(idx.intValue() - 1));
      }

      dx = UTIL.NumberToInt(UTIL.clone(new Integer(dx.intValue() + 200)));
    }

    // Rows start at y=80, below the header boxes. The left flag holds whether the latest call or
    // return pointed leftward and is passed to tro.draw.
    Integer dy = new Integer(80);
    Boolean left = new Boolean(false);
    // Fourth pass replays the entire trace from entry 1, so the stacks and current object at ps
    // reflect all earlier events. Arrows are drawn and dy advances only for entries within ps..pe.
    for (int i = 1; i <= file.size(); i++)
    {
      Integer idx = new Integer(i);
      TraceEvent.itemType temp = null;
      TraceEvent event = null;
      TraceItem rec = null;
      if (1 <= idx.intValue() && idx.intValue() <= file.size())
      rec = (TraceItem) file.get(idx.intValue() - 1);

      else
      UTIL.RunTime("Run-Time Error:Illegal index");

      event = rec.event;
      temp = event.item;
      boolean ok = true;
      Object oat = null;
      Integer oid = null;
      String bcnm = null;
      String clnm = null;
      String opnm = null;
      {
        ok = true;
        if (temp instanceof TraceEvent.OpAction)
        {
          Vector fields = new Vector();
          fields.add(((TraceEvent.OpAction) temp).oa_utype);
          fields.add(((TraceEvent.OpAction) temp).instance_uid);
          fields.add(((TraceEvent.OpAction) temp).class_uname);
          fields.add(((TraceEvent.OpAction) temp).base_uclass_uname);
          fields.add(((TraceEvent.OpAction) temp).operation_uname);

          ok = 5 == fields.size();
          if (ok)
          {
            {
              oat = fields.get(0);
              oid = UTIL.NumberToInt(fields.get(1));
              clnm = UTIL.ConvertToString(fields.get(2));
              bcnm = UTIL.ConvertToString(fields.get(3));
              opnm = UTIL.ConvertToString(fields.get(4));
            }
          }
        }

        else
          ok = false;
      }

      if (ok)
      {
        // Every operation action marks the thread RUNNING, and a request then downgrades it to
        // WAITING.
        trt.setStatus(new RUNNING());
        {
          boolean isReq = true;
          isReq = true;
          // A REQ entry only records a request: no arrow is drawn and left is reset to false.
          if (!UTIL.equals(oat, new REQ()))
            isReq = false;
          if (isReq)
          {
            trt.setStatus(new WAITING());
            left = (Boolean) UTIL.clone(new Boolean(false));
          }

          else
          {
            isReq = true;
            if (!UTIL.equals(oat, new ACT()))
              isReq = false;
            if (isReq)
            {
              {
                // For ACT, the caller is the current object. The label is "op()" when the class
                // equals the base class, and otherwise "Base`op()"; for example, class A with base
                // B and operation run gives "B`run()".
                Integer poid = null;
                poid = tro.getCurObject();
                String pnm = null;
                if (UTIL.equals(clnm, bcnm))
                {
                  pnm = opnm.concat("()");
                }

                else
                {
                  pnm = bcnm.concat("`").concat(opnm).concat("()");
                }

                {
                  Integer odx = null;
                  odx = tro.getPosition(poid);
                  Integer ndx = null;
                  ndx = tro.getPosition(oid);
                  Boolean condPos = null;
                  if (condPos = new Boolean(!UTIL.equals(odx, null)))
                  condPos = new Boolean(!UTIL.equals(ndx, null));
                  if (condPos.booleanValue())
                  {
                    // left is true only when the callee's column lies to the left of the caller's;
                    // missing positions count as rightward.
                    if (ndx.intValue() < odx.intValue())
                      left = (Boolean) UTIL.clone(new Boolean(true));

                    else
                      left = (Boolean) UTIL.clone(new Boolean(false));
                  }

                  else
                    left = (Boolean) UTIL.clone(new Boolean(false));

                  Boolean inRange = null;
                  if (inRange = new Boolean(idx.intValue() >= ps.intValue()))
                  inRange = new Boolean(idx.intValue() <= pe.intValue());
                  if (inRange.booleanValue())
                    drawCall(odx, ndx, pnm, dy, tro);

                  // The caller is pushed before the callee becomes current, so the matching FIN
                  // can pop it back. This happens even outside the range, keeping the stack
                  // consistent for later rows.
                  Integer parObj = null;
                  parObj = tro.getCurObject();
                  trt.pushObj(parObj);
                  tro.setCurObject(oid);
                }
              }
            }

            else
            {
              isReq = true;
              if (!UTIL.equals(oat, new FIN()))
                isReq = false;
              if (isReq)
              {
                {
                  // For FIN, the return goes from the current object to the caller popped from the
                  // thread stack, and that caller becomes current again.
                  Integer ooid = null;
                  ooid = tro.getCurObject();
                  Integer noid = null;
                  noid = trt.popObj();
                  Integer odx = null;
                  odx = tro.getPosition(ooid);
                  Integer ndx = null;
                  ndx = tro.getPosition(noid);
                  Boolean condPos = null;
                  if (condPos = new Boolean(!UTIL.equals(odx, null)))
                  condPos = new Boolean(!UTIL.equals(ndx, null));
                  if (condPos.booleanValue())
                  {
                    if (ndx.intValue() < odx.intValue())
                      left = (Boolean) UTIL.clone(new Boolean(true));

                    else
                      left = (Boolean) UTIL.clone(new Boolean(false));
                  }

                  else
                    left = (Boolean) UTIL.clone(new Boolean(false));

                  Boolean inRange = null;
                  if (inRange = new Boolean(idx.intValue() >= ps.intValue()))
                  inRange = new Boolean(idx.intValue() <= pe.intValue());
                  if (inRange.booleanValue())
                    drawReturn(odx, ndx, dy, tro);

                  tro.setCurObject(noid);
                }
              }
            }
          }
        }
      }

      else
      {
        // Entries that are not operation actions are checked for thread actions.
        Object tat = null;
        Integer tid = null;
        {
          ok = true;
          if (temp instanceof TraceEvent.ThreadAction)
          {
            Vector fields = new Vector();
            fields.add(((TraceEvent.ThreadAction) temp).ta_utype);
            fields.add(((TraceEvent.ThreadAction) temp).thread_uid);
            fields.add(((TraceEvent.ThreadAction) temp).instance_uid);
            fields.add(((TraceEvent.ThreadAction) temp).class_uname);

            ok = 4 == fields.size();
            if (ok)
            {
              {
                tat = fields.get(0);
                tid = UTIL.NumberToInt(fields.get(1));
              }
            }
          }

          else
            ok = false;
        }

        if (ok)
        {
          {
            boolean isSwapIn = true;
            isSwapIn = true;
            if (!UTIL.equals(tat, new SWAPIN()))
              isSwapIn = false;
            if (!isSwapIn)
            {
              isSwapIn = true;
              if (!UTIL.equals(tat, new DELAYEDSWAPIN()))
                isSwapIn = false;
            }
            // SWAPIN and DELAYEDSWAPIN both switch the current thread first, then pop the object
            // saved at its swap-out and make it current again.
            if (isSwapIn)
            {
              trt.setCurThread(tid);
              Integer parObj = null;
              parObj = trt.popObj();
              tro.setCurObject(parObj);
            }

            else
            {
              isSwapIn = true;
              if (!UTIL.equals(tat, new SWAPOUT()))
                isSwapIn = false;
              // SWAPOUT saves the current object so a later swap-in can restore it.
              if (isSwapIn)
              {
                Integer parObj = null;
                parObj = tro.getCurObject();
                trt.pushObj(parObj);
              }
            }
            // Every thread action, including a swap-in, leaves the thread status SUSPENDED.
            trt.setStatus(new SUSPENDED());
          }
        }
      }

      Integer dt = null;
      TraceItem timeRec = null;
      if (1 <= idx.intValue() && idx.intValue() <= file.size())
      timeRec = (TraceItem) file.get(idx.intValue() - 1);

      else
      UTIL.RunTime("Run-Time Error:Illegal index");

      // The row is stamped with this entry's recorded time.
      dt = timeRec.time;
      Boolean inRange = null;
      if (inRange = new Boolean(idx.intValue() >= ps.intValue()))
      inRange = new Boolean(idx.intValue() <= pe.intValue());
      // For an entry in range, each column is drawn at x 100, 300, 500 and so on with the time and
      // direction flag, then dy moves down 21. For example, a range of three entries uses rows at
      // y 80, 101 and 122.
      if (inRange.booleanValue())
      {
        Integer xPos = new Integer(100);
        Integer drawOid = null;
        for (Iterator oidIt = oids.iterator(); oidIt.hasNext(); )
        {
          drawOid = UTIL.NumberToInt(oidIt.next());
          tro.draw(drawOid, xPos, dy, trt, dt, left);
          xPos = UTIL.NumberToInt(UTIL.clone(new Integer(xPos.intValue() + 200)));
        }

        dy = UTIL.NumberToInt(UTIL.clone(new Integer(dy.intValue() + 21)));
      }
    }
  }
}
