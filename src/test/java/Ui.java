import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Drives MainFrame as a user would: clicks on squares, menu items and dialog buttons. */
class Ui {
  /** starts the program as Chu.main does and returns its window */
  static MainFrame start() throws Exception {
    List<Frame> before = Arrays.asList(Frame.getFrames());
    onEdt(() -> { Chu.main(new String[0]); return null; });
    for (Frame f : Frame.getFrames())
      if (f instanceof MainFrame && !before.contains(f))
        return (MainFrame) f;
    throw new AssertionError("no MainFrame");
  }

  static <T> T onEdt(Callable<T> c) throws Exception {
    if (SwingUtilities.isEventDispatchThread()) return c.call();
    AtomicReference<T> r = new AtomicReference<>();
    AtomicReference<Exception> e = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      try { r.set(c.call()); } catch (Exception x) { e.set(x); }
    });
    if (e.get() != null) throw e.get();
    return r.get();
  }

  @SuppressWarnings("unchecked")
  static <T> T get(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(o);
  }

  static Board board(MainFrame f) throws Exception {
    return onEdt(() -> get(f, "board"));
  }

  /** the status line and, after a space, its message line */
  static String status(MainFrame f) throws Exception {
    return onEdt(() -> {
      String message = ((JLabel) get(f, "statusMessage")).getText();
      return ((JLabel) get(f, "status")).getText() + (message.isEmpty() ? "" : " " + message);
    });
  }

  /** a mouse press in the middle of square (x, y), as the board is drawn now */
  static void click(MainFrame f, int x, int y) throws Exception {
    onEdt(() -> {
      JPanel panel = (JPanel) f.getContentPane().getComponent(0);
      boolean flipped = menu(f, "Flip board").isSelected();
      float factor = Math.min(panel.getWidth() / 444f, panel.getHeight() / 442f);
      Point p = new Coordinates(x, y, flipped, factor).target();
      int half = (int) (35 * factor / 2);
      panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                         0, p.x + half, p.y + half, 1, false, MouseEvent.BUTTON1));
      return null;
    });
  }

  static AbstractButton menu(MainFrame f, String text) {
    for (Component m : f.getJMenuBar().getComponents())
      for (Component i : ((JMenu) m).getMenuComponents())
        if (i instanceof AbstractButton && ((AbstractButton) i).getText().equals(text))
          return (AbstractButton) i;
    throw new AssertionError("no menu item " + text);
  }

  /** chooses a menu item; a dialog it opens must be answered first */
  static void choose(MainFrame f, String text) throws Exception {
    onEdt(() -> { menu(f, text).doClick(); return null; });
  }

  static Component find(Container c, Class<?> type, String text) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && (text == null || text.equals(k instanceof AbstractButton
          ? ((AbstractButton) k).getText() : k instanceof JLabel ? ((JLabel) k).getText()
          : ((javax.swing.text.JTextComponent) k).getText())))
        return k;
      if (k instanceof Container) {
        Component r = find((Container) k, type, text);
        if (r != null) return r;
      }
    }
    return null;
  }

  /** the next dialog showing a button with this text gets it pressed, first doing setup */
  static Thread answer(String button, java.util.function.Consumer<JDialog> setup) {
    return answer(null, button, setup);
  }

  /** the same, for a dialog with this title only */
  static Thread answer(String title, String button, java.util.function.Consumer<JDialog> setup) {
    Thread t = new Thread(() -> {
      long end = System.currentTimeMillis() + 20000;
      while (System.currentTimeMillis() < end) {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle()))) {
            AbstractButton b = (AbstractButton) find(((JDialog) w).getContentPane(), AbstractButton.class, button);
            if (b != null && answered.add(w)) {
              SwingUtilities.invokeLater(() -> {
                if (setup != null) setup.accept((JDialog) w);
                b.doClick();
              });
              return;
            }
          }
        }
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    });
    t.setDaemon(true);
    t.start();
    answering.add(t);
    return t;
  }

  static java.util.Set<Window> answered = java.util.Collections.synchronizedSet(
    java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));

  static List<Thread> answering = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** no dialog of a later test is answered by this one's threads */
  static void stopAnswering() {
    for (Thread t : answering) t.interrupt();
    answering.clear();
  }

  /** on a thread of its own, the next showing dialog that matches gets the action, on the event thread */
  static void onDialog(java.util.function.Predicate<JDialog> match, java.util.function.Consumer<JDialog> action) {
    new Thread(() -> {
      try {
        waitFor(() -> {
          for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && match.test((JDialog) w)) {
              action.accept((JDialog) w);
              return true;
            }
          return false;
        }, 20000);
      } catch (Exception e) {}
    }).start();
  }

  static Thread answer(String button) {
    return answer(button, null);
  }

  /** waits until the condition holds on the event thread */
  static void waitFor(Callable<Boolean> c, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (!onEdt(c)) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(50);
    }
  }

  static void close(JFrame f) throws Exception {
    stopAnswering();
    onEdt(() -> { f.dispose(); return null; });
  }

  /** closes two connected windows; the Transmitters tell of the lost connection in dialogs of their own */
  static void closeBoth(JFrame a, JFrame b) throws Exception {
    close(a);
    close(b);
    long end = System.currentTimeMillis() + 1500;
    while (System.currentTimeMillis() < end) {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          onEdt(() -> { w.dispose(); return null; });
      Thread.sleep(100);
    }
  }

  static PieceRepresentation piece(Board b, String name, boolean black) {
    return new PieceRepresentation((Piece) b.getPieces().accessPieces().get(name), black);
  }

  /** empties the board but for the two Kings, on their usual squares */
  static void kingsOnly(Board b) {
    for (int y = 0; y < 12; y++)
      for (int x = 0; x < 12; x++) {
        PieceRepresentation pr = b.getPiece(x, y);
        if (pr != null && !pr.getAbbrev().equals("K"))
          b.clear(new Coordinates(new Point(x, y)));
      }
  }

  static void put(Board b, int x, int y, String name, boolean black) {
    PieceRepresentation pr = piece(b, name, black);
    b.set(new Coordinates(new Point(x, y)), pr);
    b.adjustCPsAfterRestoration(pr);
  }
}
