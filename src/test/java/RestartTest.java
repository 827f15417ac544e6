/*
 * Has two frames play a restart-capable network game with a handicap and sudden death, checks the
 * catalog lines and the H2 table that log each move and a clock, then closes both frames and
 * starts two new ones that restart the game from the catalog. The catalog bytes are saved before
 * each test and written back after it, and the tables named after the catalog lines the test added
 * are dropped. Each dialog answer is registered before the menu choice that opens its dialog.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A restart-capable network game is logged, catalogued, and restarted by two new copies. */
@Timeout(90)
class RestartTest {
  static final File CATALOG = new File("FILES/restart.catalog");
  /**
   * AUTO_SERVER lets the test open the same H2 database while the program holds it.
   */
  static final String URL = "jdbc:h2:./FILES/restart;AUTO_SERVER=TRUE";
  static final File HANDICAP = new File("board-handicap.data");
  byte[] catalog;
  int port;
  MainFrame client, server;

  @BeforeEach
  void start() throws Exception {
    // Kept so the catalog can be written back after the test.
    catalog = Files.readAllBytes(CATALOG.toPath());
    ServerSocket s = new ServerSocket(0);
    port = s.getLocalPort();
    s.close();
    frames();
  }

  void frames() throws Exception {
    server = Ui.start();
    client = Ui.start();
    for (MainFrame f : new MainFrame[] {client, server})
      Ui.onEdt(() -> { ((Timer) Ui.get(f, "ticker")).stop(); return null; });
  }

  void closeFrames() throws Exception {
    Ui.closeBoth(client, server);
  }

  @AfterEach
  void close() throws Exception {
    closeFrames();
    HANDICAP.delete();
    // Counted before the restore: a catalog of 3 lines that grew to 5 gives n = 6, and after the
    // restore RESTART4 to RESTART6 are dropped.
    int n = catalogLines() + 1;
    Files.write(CATALOG.toPath(), catalog);
    try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
      for (int i = catalogLines() + 1; i <= n; i++)
        c.createStatement().executeUpdate("DROP TABLE IF EXISTS RESTART" + i);
    }
  }

  static int catalogLines() throws Exception {
    return Files.readAllLines(CATALOG.toPath()).size();
  }

  void port(javax.swing.JDialog d) {
    ((JTextField) Ui.find(d.getContentPane(), JTextField.class, "9959")).setText("" + port);
  }

  void play(MainFrame f, int x, int y, int tx, int ty) throws Exception {
    MainFrame other = f == client ? server : client;
    // The mover's board must change at once; the other board is then polled until the two
    // positions match.
    String before = Ui.board(f).forsyth();
    Ui.click(f, x, y);
    Ui.click(f, tx, ty);
    assertNotEquals(before, Ui.board(f).forsyth());
    Ui.waitFor(() -> Ui.board(other).forsyth().equals(Ui.board(f).forsyth()), 20000);
  }

  /** a new copy restarts the catalog's line that starts with this text */
  void restart(MainFrame f, String line) throws Exception {
    // Selects each entry that starts with the prefix, so the last match stays selected.
    Ui.answer("Select game to restart", "OK", d -> {
      JList<?> list = (JList<?>) Ui.find(d.getContentPane(), JList.class, null);
      for (int i = 0; i < list.getModel().getSize(); i++)
        if (((String) list.getModel().getElementAt(i)).startsWith(line)) list.setSelectedIndex(i);
    });
    Ui.answer("Password", "OK", null);
    Ui.choose(f, "Restart game...");
  }

  /** the game's terms, as the client offers them: it plays White, a handicap, sudden death */
  void clientTerms() throws Exception {
    List<String> setup = Files.readAllLines(new File("board.data").toPath());
    // The handicap setup is the standard board.data with the first WLance on its first line
    // replaced by #.
    setup.set(0, setup.get(0).replaceFirst("WLance", "#"));   // White gives a Lance
    Files.write(HANDICAP.toPath(), setup);
    Ui.choose(client, "I play Black");
    SaveTest.chooseFile(HANDICAP);
    Ui.choose(client, "New handicap game...");
    Ui.answer("Finished", d -> ((JCheckBox) Ui.find(d.getContentPane(), JCheckBox.class, "Sudden Death?")).setSelected(true));
    Ui.choose(client, "Time...");
  }

  @Test
  void aLoggedGameRestartsWhereItStoppedOnItsOwnTerms() throws Exception {
    // The new game is logged in table RESTART n, where n is one more than the catalog's line
    // count.
    int n = catalogLines() + 1;
    clientTerms();
    Ui.choose(server, "Restart capable");
    Ui.answer("OK", this::port);
    Ui.choose(server, "Wait for opponent...");
    Ui.answer("ACCEPT");
    Ui.answer("Database parameters", "OK", null);
    // Both catalog dialogs are answered with OK.
    Ui.answer("Save in Restart Catalog", "OK", null);
    Ui.answer("Save in Restart Catalog", "OK", null);
    Ui.answer("Connection Settings", "OK", this::port);
    Ui.choose(client, "Connect to opponent...");
    Ui.waitFor(() -> (Boolean) Ui.get(client, "network") && (Boolean) Ui.get(server, "network"), 20000);
    Ui.waitFor(() -> catalogLines() == n + 1, 20000);
    List<String> lines = Files.readAllLines(CATALOG.toPath());
    // The old catalog has n - 1 lines, so the two new lines sit at indexes n - 1 and n.
    String both = lines.get(n - 1) + "\n" + lines.get(n);
    String terms = " " + port + " Handicap is board-handicap.data Sudden Death is in force Times are not reset for quick moves I am ";
    assertTrue(both.contains(n + " <server>" + terms + "Black"), both);
    assertTrue(both.contains(n + " localhost" + terms + "White"), both);

    play(client, 4, 3, 4, 4);   // White first
    play(server, 4, 8, 4, 7);
    play(client, 4, 4, 4, 5);
    play(server, 4, 7, 4, 6);
    play(client, 4, 5, 4, 6);   // a pawn takes a pawn
    String position = Ui.board(client).forsyth();
    long white = Ui.onEdt(() -> ((long[]) Ui.get(client, "clock"))[0]);
    try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
      ResultSet rs = c.createStatement().executeQuery("SELECT * FROM RESTART" + n);
      String[] moves = {"1 P 5d - 5e", "2 P 5i - 5h", "2 P 5e - 5f", "3 P 5h - 5g", "3 P 5f x 5g"};
      for (String m : moves) {
        assertTrue(rs.next(), m);
        assertEquals(m, rs.getString(1).trim());
      }
      // The cursor rests on the fifth row, whose second column must hold the value of clock entry
      // 0 after the last move.
      assertEquals(white, rs.getLong(2));
      assertFalse(rs.next());
    }
    closeFrames();

    frames();
    // Each new frame picks its own side's catalog line by the prefix written at the first start.
    restart(server, n + " <server>");
    restart(client, n + " localhost");
    Ui.waitFor(() -> (Boolean) Ui.get(client, "network") && (Boolean) Ui.get(server, "network"), 20000);
    assertEquals(position, Ui.board(server).forsyth());
    assertEquals(position, Ui.board(client).forsyth());
    assertEquals(white, (long) Ui.onEdt(() -> ((long[]) Ui.get(server, "clock"))[0]));
    for (MainFrame f : new MainFrame[] {client, server})
      assertTrue(((TimeParameters) Ui.get(f, "timeParms")).getSuddenDeath());
    play(server, 2, 8, 2, 7);   // and play goes on, the server as Black, logged in the same table
    try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
      Ui.waitFor(() -> {
        // A sixth row appears once the server's move is logged in the same table.
        ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM RESTART" + n);
        rs.next();
        return rs.getInt(1) == 6;
      }, 10000);
    }
  }

  @Test
  void aWrongDatabaseSettingLeavesTheGamePlayable() throws Exception {
    Ui.choose(server, "Restart capable");
    Ui.answer("OK", this::port);
    Ui.choose(server, "Wait for opponent...");
    Ui.answer("ACCEPT");
    // An unknown driver class replaces the default, so the database cannot be opened.
    Ui.answer("Database parameters", "OK",
              d -> ((JTextField) Ui.find(d.getContentPane(), JTextField.class, "org.h2.Driver")).setText("no.such.Driver"));
    Ui.answer("Database", "OK", null);
    Ui.answer("Connection Settings", "OK", this::port);
    Ui.choose(client, "Connect to opponent...");
    Ui.waitFor(() -> (Boolean) Ui.get(client, "network") && (Boolean) Ui.get(server, "network"), 20000);
    // The catalog must be byte for byte as it was, and play must still go on.
    assertArrayEquals(catalog, Files.readAllBytes(CATALOG.toPath()));
    play(client, 4, 8, 4, 7);
  }
}

