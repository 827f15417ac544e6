/*
 * Drives one frame through menu choices and board clicks, then reads the frame's private fields
 * and the engine thread it starts to check the computer's replies and the settings each engine
 * receives. Each dialog answer is registered before the menu choice that opens its dialog. Each
 * person's move is made on the event thread, and the test then polls until the engine field is
 * cleared and White has replied.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The computer plays, with either engine, and the Players menu's settings reach it. */
@Timeout(120)
class EngineTest extends OneWindowTest {
  Move lastMove() throws Exception {
    return Ui.onEdt(() -> Ui.get(f, "lastMove"));
  }

  /**
   * The reply is complete once the frame has dropped its engine thread and the last move is
   * White's, the side the computer plays in these tests; the wait gives up after 60 seconds.
   */
  void waitForReply() throws Exception {
    Ui.waitFor(() -> Ui.get(f, "engine") == null && ((Move) Ui.get(f, "lastMove")).isBlack() == false, 60000);
  }

  /** a person's move 5i-5h, and the engine thread it starts */
  Thread pawnMove() throws Exception {
    // Squares are (x, y) from 0, shown as column x+1 and row letter a+y, so (4, 8) is 5i; the
    // engine field is read in the same event-thread task as the clicks, before the search can
    // finish and clear it.
    return Ui.onEdt(() -> { Ui.click(f, 4, 8); Ui.click(f, 4, 7); return Ui.get(f, "engine"); });
  }

  /**
   * Returns null when no visible dialog has exactly this title.
   */
  static JDialog showing(String title) {
    for (java.awt.Window w : java.awt.Window.getWindows())
      if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals(title))
        return (JDialog) w;
    return null;
  }

  @Test
  void nativeEngineAnswersWithStatisticsContinuationAndLog() throws Exception {
    File log = new File("chu.log");
    // Deleted first so the one-line check below counts only this search's log.
    log.delete();
    Ui.choose(f, "Show statistics");
    Ui.choose(f, "Show principal continuation");
    Ui.choose(f, "Log search");
    Ui.answer("Finished", d -> ((JSlider) Ui.find(d.getContentPane(), JSlider.class, null)).setValue(4));
    Ui.choose(f, "Memory...");
    Ui.choose(f, "Computer plays White");
    assertTrue(pawnMove() instanceof Computer);
    waitForReply();
    assertTrue(Ui.status(f).startsWith("Black to move. Last move: 1 "), Ui.status(f));
    assertTrue(Ui.status(f).contains("Continuation: 1 "), Ui.status(f));
    JDialog stats = Ui.onEdt(() -> showing("Show Statistics"));
    assertNotNull(stats);
    // mb 4 and mr 1: 1.5 * 8 * 1 = 12 MB
    assertNotNull(Ui.find(stats.getContentPane(), JLabel.class,
      "There are 0 entries in the transposition table, out of a possible 12, 0.0%"));
    assertEquals(1, Files.readAllLines(log.toPath()).size());
    Ui.onEdt(() -> { stats.dispose(); return null; });
    log.delete();
  }

  @Test
  void nativeEnginePlaysOnAtTheExpectedNumberOfMoves() throws Exception {
    File game = File.createTempFile("move150", ".data");
    game.deleteOnExit();
    Ui.onEdt(() -> { f.saveGame(game); return null; });
    java.util.List<String> lines = Files.readAllLines(game.toPath());
    lines.set(8, "W 150");      // White's move 150: Search parameters' Expected moves
    Files.write(game.toPath(), lines);
    Ui.choose(f, "Computer plays White");
    // Opening the saved game with the computer as White starts its search, so the test waits only
    // for the engine field to clear.
    Ui.onEdt(() -> { f.openGame(game); return null; });
    Ui.waitFor(() -> Ui.get(f, "engine") == null, 60000);
    assertTrue(Ui.status(f).startsWith("Black to move. Last move: 150 "), Ui.status(f));
  }

  @Test
  void javaEngineAnswersWithItsResult() throws Exception {
    Ui.choose(f, "Use Java engine");
    Ui.choose(f, "Show statistics");
    Ui.choose(f, "Computer plays White");
    assertTrue(pawnMove() instanceof Computer1);
    waitForReply();
    String s = Ui.status(f);
    assertTrue(s.startsWith("Black to move. Last move: 1 ") && s.contains("Best score"), s);
    JLabel message = Ui.get(f, "statusMessage");
    assertTrue(message.getPreferredSize().width <= message.getWidth(), s);   // read in full
  }

  @Test
  void theComputerPlaysItself() throws Exception {
    Ui.choose(f, "Use Java engine");
    Ui.choose(f, "Computer plays White");
    Ui.choose(f, "Computer plays Black");
    Ui.waitFor(() -> ((Move) Ui.get(f, "lastMove")).getNumber() >= 3, 90000);
    Ui.choose(f, "Computer plays Black");
    Ui.choose(f, "Computer plays White");
    // Expects 90 pieces with a delta of 4, so anything from 86 to 94 may remain after at least
    // three moves; both computer players are switched off first so no further search changes the
    // count.
    assertEquals(44 + 46, Ui.board(f).getPiecesOnBoard(true) + Ui.board(f).getPiecesOnBoard(false), 2 + 2);
  }

  @Test
  void theSettingsReachTheEngines() throws Exception {
    for (String s : new String[] {"Computer plays White", "Always promote", "Mating mode",
         "Suppress repetition checking", "Detailed log", "Log statistics", "Show statistics"})
      Ui.choose(f, s);
    Ui.answer("Finished", d -> ((JSlider) Ui.find(d.getContentPane(), JSlider.class, null)).setValue(5));
    Ui.choose(f, "Search parameters...");
    Thread c = pawnMove();
    for (String s : new String[] {"alwaysPromote", "matingMode", "suppressRepetitionChecking", "logStats", "statistics"})
      assertEquals(true, Ui.get(c, s), s);
    assertEquals(1, (int) Ui.get(c, "detailed"));
    assertEquals(2, (int) Ui.get(c, "lions"));
    // The Search parameters slider, set to 5, arrives as the search ply.
    assertEquals(5, ((SearchParameters) Ui.get(c, "searchParms")).getPly());
    waitForReply();
    Ui.onEdt(() -> { showing("Show Statistics").dispose(); return null; });

    Ui.choose(f, "Use Java engine");
    Ui.choose(f, "Extra capture search");
    // The 5i pawn has already moved, so Black's next move is 6i to 6h; the same slider value
    // reaches the Java engine as its maximum depth.
    c = Ui.onEdt(() -> { Ui.click(f, 5, 8); Ui.click(f, 5, 7); return Ui.get(f, "engine"); });
    assertEquals(5, (int) Ui.get(c, "maxDepth"));
    assertEquals(true, Ui.get(c, "extraMove"));
  }

  @Test
  void alwaysPromoteAsksNoQuestion() throws Exception {
    // Only the kings, a Black pawn on 5g and a White pawn on 1d remain; the two pawns then
    // alternate moves until Black's pawn enters the zone, with no dialog answer registered.
    Ui.onEdt(() -> { Board b = Ui.board(f); Ui.kingsOnly(b); Ui.put(b, 4, 6, "Pawn", true);
                     Ui.put(b, 0, 3, "Pawn", false); return null; });
    Ui.choose(f, "Always promote");
    Ui.click(f, 4, 6);
    Ui.click(f, 4, 5);
    Ui.click(f, 0, 3);
    Ui.click(f, 0, 4);
    Ui.click(f, 4, 5);
    Ui.click(f, 4, 4);
    Ui.click(f, 0, 4);
    Ui.click(f, 0, 5);
    Ui.click(f, 4, 4);
    Ui.click(f, 4, 3);           // into the zone
    assertEquals("+P", Ui.board(f).getPiece(4, 3).getAbbrev());
  }
}
