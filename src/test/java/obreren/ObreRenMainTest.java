/*
 * Drives the main window end to end. Every UI action runs on the event dispatch thread through
 * invokeAndWait. File dialogs are modal and block that call, so a helper thread that answers them
 * is started before each click that opens one. Results are read through package-visible fields of
 * ObreRenMain and DisplayVice, such as the status bar, the table model, the menu items and
 * paintVice. After each test every window is disposed, so frames and charts do not carry over into
 * the next test.
 */
package obreren;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window under a display (xvfb-run): start, load, select, Draw MSC, closing a chart.
 */
class ObreRenMainTest {
	@TempDir Path tmp;
	ObreRenMain main;

	@AfterEach
	void close() throws Exception {
		// This disposes every window in the JVM, including charts and any dialog left open.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	/**
	 * invokeAndWait rethrows an exception from r wrapped in InvocationTargetException, so a failed
	 * assertion inside r still fails the test.
	 */
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	// Answers the next file dialog with dir and file, or cancels it when file is null.
	static void answerFileDialog(String dir, String file) {
		// Polls every 100 ms for about 10 s at most. If no dialog shows in that time, the thread
		// simply ends.
		new Thread(() -> {
			try {
				for (int i = 0; i < 100; i++) {
					Thread.sleep(100);
					for (Window w : Window.getWindows())
						if (w instanceof FileDialog && w.isShowing()) {
							Thread.sleep(300);
							FileDialog fd = (FileDialog) w;
							if (file != null) {
								fd.setDirectory(dir);
								fd.setFile(file);
							}
							// Hiding the modal dialog makes its setVisible(true) return in the
							// code under test, which then reads the file name. That name is null
							// when file is null, which is how a cancel looks.
							fd.setVisible(false);
							return;
						}
				}
			}
			catch (InterruptedException e) {
			}
		}).start();
	}

	void load(File log) throws Exception {
		// The trailing separator lets the directory and the name be joined into a full path by
		// plain concatenation.
		answerFileDialog(log.getParent() + File.separator, log.getName());
		onEdt(() -> main.jLoadMenuItem.doClick());
	}

	/**
	 * Only windows still showing count, so a disposed chart drops out of the list.
	 */
	static List<DisplayVice> charts() {
		List<DisplayVice> res = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w instanceof DisplayVice && w.isShowing()) res.add((DisplayVice) w);
		return res;
	}

	@Test
	void startOpensTheMainWindow() throws Exception {
		// main returns nothing, so the frame it shows is then found among all frames.
		onEdt(() -> ObreRenMain.main(new String[0]));
		onEdt(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof ObreRenMain && f.isShowing()) main = (ObreRenMain) f;
		});
		assertNotNull(main);
		assertEquals("ObreRen", main.getTitle());
		assertEquals("File", main.getJMenuBar().getMenu(0).getText());
		Component[] items = main.jMenuFile.getMenuComponents();
		assertEquals(List.of("Load", "Draw MSC", "Exit"), List.of(((javax.swing.JMenuItem) items[0]).getText(),
			((javax.swing.JMenuItem) items[1]).getText(), ((javax.swing.JMenuItem) items[2]).getText()));
		// Draw MSC stays disabled until lines are selected.
		assertFalse(main.jDrawMenuItem.isEnabled());
		assertEquals(3, main.jViceTable.getColumnCount());
		assertEquals("Mode", main.jViceTable.getColumnName(0));
		assertEquals("Time", main.jViceTable.getColumnName(1));
		assertEquals("Delay", main.jViceTable.getColumnName(2));
		assertEquals(0, main.jViceTable.getRowCount());
		assertTrue(main.statusBar.isShowing());
	}

	@Test
	void loadSelectAndDrawCharts() throws Exception {
		onEdt(() -> { main = new ObreRenMain(); main.setVisible(true); });
		load(TraceFileTest.sample());
		assertEquals("19 lines read", main.statusBar.getText());
		assertEquals(19, main.dtmod.getRowCount());
		assertEquals("mk_TraceEvent`OpAction(<ACT>,2,\"Controller\",\"Controller\",\"run\")", main.dtmod.getValueAt(2, 0));
		assertEquals(15, main.dtmod.getValueAt(14, 1));
		assertEquals(3, main.dtmod.getValueAt(14, 2));

		onEdt(() -> main.jViceTable.setRowSelectionInterval(1, 3));
		assertEquals("Selected lines 2 to 4", main.statusBar.getText());
		assertTrue(main.jDrawMenuItem.isEnabled());
		onEdt(() -> main.jDrawMenuItem.doClick());
		assertEquals(1, charts().size());
		DisplayVice first = charts().get(0);
		assertEquals("ObreRen - lines 2 to 4", first.getTitle());
		assertTrue(first.paintVice.getPreferredSize().width > 500);

		onEdt(() -> main.jViceTable.setRowSelectionInterval(9, 12));
		onEdt(() -> main.jDrawMenuItem.doClick());
		assertEquals(2, charts().size());
		// closing a chart window disposes only it
		onEdt(() -> first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING)));
		assertEquals(1, charts().size());
		assertEquals("ObreRen - lines 10 to 13", charts().get(0).getTitle());
		assertTrue(main.isShowing());
	}

	@Test
	void loadCancelAndParseErrors() throws Exception {
		onEdt(() -> { main = new ObreRenMain(); main.setVisible(true); });
		answerFileDialog(null, null);
		onEdt(() -> main.jLoadMenuItem.doClick());
		assertEquals("No file was opened!", main.statusBar.getText());

		// A good file is loaded first, so the table has rows for the failed load to clear.
		load(TraceFileTest.sample());
		Path bad = tmp.resolve("bad.log");
		// The object id does not fit in an int, so the parse throws NumberFormatException, as
		// TraceFileTest checks.
		Files.writeString(bad, "act -> Op: S`r Obj: 99999999999 Class: S @ 2\n");
		load(bad.toFile());
		assertEquals("Errors found during file read", main.statusBar.getText());
		assertEquals(0, main.dtmod.getRowCount());
	}
}
