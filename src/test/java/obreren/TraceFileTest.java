/*
 * Exercises the trace model and the chart drawing on the sample.log resource, which EvdaNex
 * parses. It covers the parse output and errors, TraceFile's queries, the bookkeeping dumps and
 * the pixels that PaintBox and PaintVice produce. Pixel checks render onto a white BufferedImage
 * and test colours at coordinates taken from the chart layout, with header columns 200 px apart
 * starting at x 20. Console output is captured by swapping System.out around a single call.
 */
package obreren;

import static org.junit.jupiter.api.Assertions.*;

import dk.ifad.toolbox.VDM.CGException;
import dk.ifad.toolbox.VDM.Tuple;
import dk.ifad.toolbox.VDM.UTIL;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import evdanex.EvdaNex;
import quotes.REQ;
import quotes.SWAPIN;

/**
 * The model on sample.log: a call chain, a self-call, a base-class call, thread swaps.
 */
class TraceFileTest {
	@TempDir Path tmp;

	static File sample() throws Exception {
		// getResource resolves the name relative to this class's package, so sample.log sits
		// beside the tests in obreren.
		return new File(TraceFileTest.class.getResource("sample.log").toURI());
	}

	static TraceFile load() throws Exception {
		return new EvdaNex(sample().getPath()).parse();
	}

	/**
	 * Builds the (name, number) tuples that getClassList and getThreads hold; Tuple compares field
	 * by field, so these equal the real ones.
	 */
	static Tuple pair(Object a, Object b) {
		Tuple t = new Tuple(2);
		t.SetField(1, a);
		t.SetField(2, b);
		return t;
	}

	/**
	 * System.out is restored in finally, so a failing call does not leave it redirected. Autoflush
	 * pushes each println into buf.
	 */
	static String out(Executable r) throws Throwable {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try { r.execute(); } finally { System.setOut(old); }
		return buf.toString();
	}

	static String item(TraceFile tf, int line) throws CGException {
		// Line numbers start at 1.
		return tf.getFile().get(line - 1).toString();
	}

	@Test
	void parseSkipsUnknownWordsAndNamesNilClassVdmTools() throws Throwable {
		TraceFile[] tf = new TraceFile[1];
		// The one-element array lets the lambda hand its result out.
		String printed = out(() -> tf[0] = load());
		assertTrue(printed.contains("Start parse"));
		assertTrue(printed.contains("bogus: expected 'act', 'fin', ..."));
		assertTrue(printed.contains("Parsing completed"));
		assertEquals(19, tf[0].getNoLines().intValue());
		assertEquals("mk_TraceFile`TraceItem(mk_TraceEvent`ThreadAction(<SWAPIN>,1,0,\"VdmTools\"),0,0)", item(tf[0], 1));
		assertEquals("mk_TraceFile`TraceItem(mk_TraceEvent`OpAction(<REQ>,3,\"Actuator\",\"Device\",\"reset\"),9,0)", item(tf[0], 10));
		assertEquals("mk_TraceFile`TraceItem(mk_TraceEvent`ThreadAction(<SWAPOUT>,1,0,\"VdmTools\"),14,0)", item(tf[0], 14));
		assertEquals("mk_TraceFile`TraceItem(mk_TraceEvent`ThreadAction(<DELAYEDSWAPIN>,2,2,\"Controller\"),15,3)", item(tf[0], 15));
	}

	@Test
	void objectIdPastIntRangeFailsTheParse() throws Exception {
		Path bad = tmp.resolve("bad.log");
		Files.writeString(bad, "act -> Op: S`r Obj: 99999999999 Class: S @ 2\n");
		// 99999999999 is larger than Integer.MAX_VALUE (2147483647), so the number cannot become
		// an int.
		assertThrows(NumberFormatException.class, () -> new EvdaNex(bad.toString()).parse());
	}

	@Test
	void traceQueries() throws Exception {
		TraceFile tf = load();
		assertEquals(Set.of("VdmTools", "Controller", "Sensor", "Device", "Actuator"), tf.getClasses());
		assertEquals(Set.of(pair("VdmTools", 0), pair("Controller", 2)), tf.getClassList(1, 3));
		assertEquals(4, tf.getClassList(0, 100).size());
		// A range running past the end is accepted, while a reversed range gives an empty set.
		assertTrue(tf.getClassList(5, 2).isEmpty());

		// Keyed by thread id, each value is a (class, number) pair.
		HashMap threads = tf.getThreads();
		assertEquals(pair("VdmTools", 0), threads.get(1));
		assertEquals(pair("Controller", 2), threads.get(2));

		Vector sub = tf.getFileSubset(2, 3);
		assertEquals(List.of(tf.getFile().get(1), tf.getFile().get(2)), sub);
		sub.clear();
		// Clearing the subset leaves the trace at 19 lines, so getFileSubset returns a Vector of
		// its own.
		assertEquals(19, tf.getNoLines().intValue());

		for (Iterator it = tf.getFile().iterator(); it.hasNext(); )
			assertEquals(7, ((TraceFile.TraceItem) it.next()).event.draw(7).intValue());
		assertThrows(CGException.class, () -> new TraceEvent().draw(7));
	}

	@Test
	void findCurrentThreadSearchesBackThenForward() throws Exception {
		TraceFile tf = load();
		assertEquals(1, tf.findCurrentThread(10).intValue());
		assertEquals(2, tf.findCurrentThread(17).intValue());
		assertEquals(1, tf.findCurrentThread(0).intValue());

		TraceFile later = new TraceFile();
		later.addOpAction(new REQ(), 1, "A", "A", "f", 0);
		assertNull(later.findCurrentThread(1));
		later.addThreadAction(new SWAPIN(), 5, 0, "A", 1, 0);
		assertEquals(5, later.findCurrentThread(1).intValue());
	}

	@Test
	void dumpsPrintTheBookkeeping() throws Throwable {
		assertEquals("{0=mk_TraceObjects`objAdm(\"VdmTools\",0,0)}", out(() -> new TraceObjects().dump()).trim());
		String threads = out(() -> new TraceThreads().dump());
		assertTrue(threads.contains("Current thread = 1"));
		assertTrue(threads.contains("{1=mk_TraceThreads`thrAdm(\"VdmTools\",<SUSPENDED>,[0])}"));
	}

	static BufferedImage render(PaintBox pb) throws CGException {
		Tuple box = pb.findBoundingBox();
		// The image is sized exactly to the bounding box, margin included.
		BufferedImage img = new BufferedImage((Integer) box.GetField(1), (Integer) box.GetField(2), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// A new TYPE_INT_RGB image starts black, which would hide black items, so it is filled
		// white first.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		pb.Render(g);
		return img;
	}

	@Test
	void drawChartsBoxesCallsAndDashedReturns() throws Exception {
		TraceFile tf = load();
		tf.draw(1, 19);
		BufferedImage img = render(tf.pb);
		// header boxes in their thread's colour: VdmTools thread 1, Controller thread 2, Sensor none
		assertEquals(PaintBox.palette[1].getRGB(), img.getRGB(20, 40));
		assertEquals(PaintBox.palette[2].getRGB(), img.getRGB(220, 40));
		assertEquals(Color.BLACK.getRGB(), img.getRGB(420, 40));
		// line 3 calls Controller from column 0: rows start at 80, 21 apart
		assertEquals(Color.BLACK.getRGB(), img.getRGB(200, 122));
		// line 9 returns from Sensor to Controller: dashed, in colour 9
		int ret = 0;
		for (int x = 310; x < 490; x++)
			if (img.getRGB(x, 248) == PaintBox.palette[9].getRGB()) ret++;
		assertTrue(ret > 40 && ret < 140, "dashed return pixels: " + ret);

		HashSet texts = new HashSet();
		// Shape items add null to the set, and containsAll does not ask for it.
		for (Object o : tf.pb.items) texts.add(((PaintBox.Item) o).text);
		assertTrue(texts.containsAll(List.of("VdmTools (0)", "Controller (2)", "Sensor (1)", "Actuator (3)",
			"run()", "read()", "check()", "Device`reset()", "R", "15")), texts.toString());
	}

	@Test
	void textIsPlacedAndBoundedByTheBox() throws Exception {
		PaintBox pb = new PaintBox();
		pb.addLine(10, 10, 100, 10);
		pb.addRightText(200, 30, "Right");
		pb.addCenteredText(100, 300, 60, "Mid");
		pb.addText(290, 90, "the rightmost label");
		BufferedImage img = render(pb);
		int textWidth = img.createGraphics().getFontMetrics(PaintBox.font).stringWidth("the rightmost label");
		// The rightmost text starts at x 290, so the image must reach at least to its end.
		assertTrue(img.getWidth() >= 290 + textWidth, "width " + img.getWidth());
		assertTrue(img.getHeight() > 90);
		int[] right = inked(img, 15, 32);
		// Right-aligned at 200: the last dark column may not pass 200, and it lies within 6 px of
		// it.
		assertTrue(right[1] <= 200 && right[1] > 194, "right text ends at " + right[1]);
		int[] mid = inked(img, 45, 62);
		// Text centred between 100 and 300 must have its middle within 3 px of 200.
		assertEquals(200, (mid[0] + mid[1]) / 2, 3);
	}

	// First and last column with a dark pixel in rows y1..y2
	static int[] inked(BufferedImage img, int y1, int y2) {
		int[] res = {Integer.MAX_VALUE, -1};
		for (int y = y1; y <= y2; y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xff) < 128) {
					res[0] = Math.min(res[0], x);
					res[1] = Math.max(res[1], x);
				}
		return res;
	}

	@Test
	void fileOutWritesTheChartAsJpeg() throws Exception {
		TraceFile tf = load();
		PaintVice pv = new PaintVice(1, 11, tf);
		File jpg = tmp.resolve("chart.jpg").toFile();
		pv.fileOut(jpg.getPath());
		BufferedImage img = ImageIO.read(jpg);
		// The size is checked against tf.pb, so this relies on PaintVice drawing into the
		// TraceFile it is given.
		Tuple box = tf.pb.findBoundingBox();
		assertEquals(box.GetField(1), img.getWidth());
		assertEquals(box.GetField(2), img.getHeight());
		Color c = new Color(img.getRGB(20, 40));
		// JPEG shifts colours a little, so blue is checked as clearly dominant rather than as
		// exactly palette[1].
		assertTrue(c.getBlue() > c.getRed() + 80, c.toString());
		// OR-ing 3 into each channel accepts values from 252 to 255 as white (252 | 3 = 255).
		assertEquals(Color.WHITE.getRGB(), img.getRGB(5, 5) | 0x030303);
	}

	@Test
	void plainRenderDrawsABoxPerClassAndLifelines() throws Exception {
		PaintVice pv = new PaintVice(1, 5, load());
		BufferedImage img = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1000, 1000);
		g.setColor(Color.BLACK);
		pv.Render(g);
		for (int k = 0; k < 3; k++)
			assertEquals(Color.BLACK.getRGB(), img.getRGB(20 + 200 * k, 50));
		assertEquals(Color.WHITE.getRGB(), img.getRGB(620, 50));
		// after the swap-in the lifelines are red: dashed in its row, solid in the next
		int dashed = 0;
		// In the swap-in's row a dashed line leaves only some pixels red, and in the next row
		// every pixel is red.
		for (int y = 77; y < 90; y++)
			if (img.getRGB(300, y) == Color.RED.getRGB()) dashed++;
		assertTrue(dashed > 3 && dashed < 12, "dashed " + dashed);
		for (int y = 93; y < 105; y++)
			assertEquals(Color.RED.getRGB(), img.getRGB(300, y));
	}
}
