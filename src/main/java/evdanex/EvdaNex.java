package evdanex;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import quotes.ACT;
import quotes.DELAYEDSWAPIN;
import quotes.FIN;
import quotes.REQ;
import quotes.SWAPIN;
import quotes.SWAPOUT;

import obreren.TraceFile;

/**
 * Reads a word-separated trace log and fills a TraceFile, one event per recognised keyword.
 * Mismatched field keywords are only printed.
 */
public class EvdaNex {
    public Reader in;		// Input Stream - reads from file
    public boolean eof;		// End Of File flag
    public TraceFile myAst;

    public EvdaNex(String fname)
	throws Exception
    {
	System.out.println("Open file " + fname);
	// Create a reader for a specific UTF-8 input stream
	FileInputStream fis = new FileInputStream(fname);
	InputStreamReader isr = 
	    new InputStreamReader(fis, "UTF-8");
	in = new BufferedReader(isr);
	eof = false;
	myAst = new TraceFile();
    }

    // scan reads a word
    public String scan()
	throws IOException
    {
	// Only space, CR and LF separate words; a tab stays inside a word. Runs of separators are
	// skipped, since an empty word is returned only at end of input.
	int ch;
	String str = "";
	while ((ch = in.read()) > -1) {
	    switch (ch) {
	    case ' ':
	    case '\r':		// CR
	    case '\n':		// LF
		if (str.length() > 0) return str;
		break;
	    default: str = str + (char) ch;
	    }
	}
	// Reached only at end of input; str is then empty or holds the last unterminated word.
	eof = true;
	return str;
    }

    public TraceFile parse()
	throws Exception
    {
	System.out.println("Start parse");
	// The file is closed once parsing ends, whether it completes or throws.
	try {
	String lex = scan();
	while (!eof) {
	    // Each record starts with its keyword; an unknown word is reported and skipped, so parsing
	    // picks up again at the next keyword.
	    if (lex.equals("act") || lex.equals("fin") || lex.equals("req"))
		parseThreadAction(lex);
	    
	    else if (lex.equals("ThreadSwapIn")||lex.equals("ThreadSwapOut"))
		parseThreadSwap(lex);
	    else if (lex.equals("DelayedThreadSwapIn"))
		parseDelayedThreadSwap(lex);
	    else 
		System.out.println(lex + ": expected 'act', 'fin', ...");
	    lex = scan();
	}
	}
	finally {
	    in.close();
	}

	System.out.println("Parsing completed");
	return myAst;
    }

    // parse thread actions 
    // args: <act,fin,req> -> Op: [operation] Obj: [object] Class: [class] @ [timestamp]
    public void parseThreadAction(String thrAct)
	throws Exception
    {
	String[] OpStr;
	Integer ObjId;
	String ClassStr;
	Integer Time;

	// The word is consumed even when it is not '->', so the following field reads stay in step by
	// position.
	String str = scan(); // Expect '->'
	if (!str.equals("->")) System.out.println("Expected '->'");
	OpStr = parseOperation();
	ObjId = parseObject();
	ClassStr = parseClass();
	Time = parseAt();

	if (thrAct.equals("act"))
	    myAst.addOpAction(new ACT(), ObjId, ClassStr, OpStr[0], OpStr[1], Time);
	if (thrAct.equals("req"))
	    myAst.addOpAction(new REQ(), ObjId, ClassStr, OpStr[0], OpStr[1], Time);
	if (thrAct.equals("fin"))
	    myAst.addOpAction(new FIN(), ObjId, ClassStr, OpStr[0], OpStr[1], Time);
    }

    // parse SWAPIN/SWAPOUT
    // args: <ThreadSwapIn,ThreadSwapOut> -> ThreadId: [id] Obj: [object] Class: [class] @ [timestamp]
    public void parseThreadSwap(String thrSwap)
	throws Exception
    {
	Integer ThrId;
	Integer ObjId;
	String ClassStr;
	Integer Time;

	String str = scan(); // Expect '->'
	if (!str.equals("->")) System.out.println("Expected '->'");

	ThrId = parseThreadId();
	ObjId = parseObject();
	ClassStr = parseClass();
	Time = parseAt();

	if (thrSwap.equals("ThreadSwapIn"))
	    myAst.addThreadAction(new SWAPIN(), ThrId, ObjId, ClassStr, Time, new Integer(0));
	if (thrSwap.equals("ThreadSwapOut"))
	    myAst.addThreadAction(new SWAPOUT(), ThrId, ObjId, ClassStr, Time, new Integer(0));
    }

    // parse DelayedSWAPIN
    // args: DelayedThreadSwapIn -> ThreadId: [id] Obj: [object] Class: [class] @ [timestamp] Delayed: [delay]
    public void parseDelayedThreadSwap(String thrSwap)
	throws Exception
    {
	Integer ThrId;
	Integer ObjId;
	String ClassStr;
	Integer Time;
	Integer Delay;

	String str = scan(); // Expect '->'
	if (!str.equals("->")) System.out.println("Expected '->'");

	ThrId = parseThreadId();
	ObjId = parseObject();
	ClassStr = parseClass();
	Time = parseAt();
	Delay = parseDelay();

	myAst.addThreadAction(new DELAYEDSWAPIN(), ThrId, ObjId, ClassStr, Time, Delay);
    }

    // parseOperation reads the operation field
    // args: Op: [op1]`[op2]
    public String[] parseOperation()
	throws IOException
    {
	String str = scan(); // Expect 'Op:'
	if (!str.equals("Op:")) System.out.println("Expected 'Op:'");
	str = scan();
	// Check operation...
	if ((str.indexOf('`')) == -1) {
	    System.out.println("Expected '<class>`<operation>'");
	    str = "`" + str;
	}
	// Splits at every backtick and keeps empty parts, so "A`op" gives {"A","op"} and a word with no
	// backtick, "op", gives {"","op"}; callers read elements 0 and 1 as the two operation parts.
	return str.split("`", -1);
    }

    // parseObject reads the object field
    // args: Obj: [0-9]+ or 'nil'
    public Integer parseObject()
	throws IOException
    {
	String str = scan(); // Expect 'Obj:'
	if (!str.equals("Obj:")) System.out.println("Expected 'Obj:'");
	str = scan();
	// A digit run beyond int range makes parseInt throw NumberFormatException, which propagates
	// out of parse.
	if (str.matches("[0-9]+")) return new Integer(Integer.parseInt(str));
	// nil maps to 0, the same value returned for a malformed field, so the two cannot be told
	// apart afterwards.
	if (str.equals("nil")) return new Integer(0);
	System.out.println("Expected '[0-9]+' or 'nil'");
	return new Integer(0);
    }

    // parseThreadId reads the thread id field
    // args: ThreadId: [0-9]+ 
    public Integer parseThreadId()
	throws IOException
    {
	String str = scan(); // Expect 'ThreadId:'
	if (!str.equals("ThreadId:")) System.out.println("Expected 'ThreadId:'");
	str = scan();
	if (str.matches("[0-9]+")) return new Integer(Integer.parseInt(str));
	System.out.println("Expected '[0-9]+'");
	return new Integer(0);
    }

    // parseClass reads the class field
    // args: Class: [classname]
    public String parseClass()
	throws IOException
    {
	String str = scan(); // Expect 'Class:'
	if (!str.equals("Class:")) System.out.println("Expected 'Class:'");
	str = scan();
	// Both nil and "-" are replaced by one fixed class name.
	if (str.equals("nil") || str.equals("-")) return "VdmTools";
	return str;
    }

    // parseAt reads a timestamp.
    // args: @ [0-9]+
    public Integer parseAt()
	throws IOException
    {
	String str = scan(); // Expect '@' 
	if (!str.equals("@")) System.out.println("Expected '@'");
	str = scan();
	// A missing or non-numeric timestamp is reported and becomes 0.
	if (!str.matches("[0-9]+")) {
	    System.out.println("Expected '[0-9]+'");
	    return new Integer(0);
	}
	return new Integer(Integer.parseInt(str));
    }

    // parseDelay reads the delay field.
    // args: Delayed: [0-9]+
    public Integer parseDelay()
	throws IOException
    {
	String str = scan(); // Expect 'Delayed:' 
	if (!str.equals("Delayed:")) System.out.println("Expected 'Delayed:'");
	str = scan();
	if (!str.matches("[0-9]+")) {
	    System.out.println("Expected '[0-9]+'");
	    return new Integer(0);
	}
	return new Integer(Integer.parseInt(str));
    }
}
