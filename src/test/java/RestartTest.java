import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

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
  static final String URL = "jdbc:h2:./FILES/restart;AUTO_SERVER=TRUE";
  byte[] catalog;
  int port;
  MainFrame client, server;

  @BeforeEach
  void start() throws Exception {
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
    String before = Ui.board(f).forsyth();
    Ui.click(f, x, y);
    Ui.click(f, tx, ty);
    assertNotEquals(before, Ui.board(f).forsyth());
    Ui.waitFor(() -> Ui.board(other).forsyth().equals(Ui.board(f).forsyth()), 20000);
  }

  /** a new copy restarts the catalog's line that starts with this text */
  void restart(MainFrame f, String line) throws Exception {
    Ui.answer("Select game to restart", "OK", d -> {
      JList<?> list = (JList<?>) Ui.find(d.getContentPane(), JList.class, null);
      for (int i = 0; i < list.getModel().getSize(); i++)
        if (((String) list.getModel().getElementAt(i)).startsWith(line)) list.setSelectedIndex(i);
    });
    Ui.answer("Password", "OK", null);
    Ui.choose(f, "Restart game...");
  }

  @Test
  void aLoggedGameRestartsWhereItStopped() throws Exception {
    int n = catalogLines() + 1;
    Ui.choose(server, "Restart capable");
    Ui.answer("OK", this::port);
    Ui.choose(server, "Wait for opponent...");
    Ui.answer("ACCEPT");
    Ui.answer("Database parameters", "OK", null);
    Ui.answer("Save in Restart Catalog", "OK", null);
    Ui.answer("Save in Restart Catalog", "OK", null);
    Ui.answer("Connection Settings", "OK", this::port);
    Ui.choose(client, "Connect to opponent...");
    Ui.waitFor(() -> (Boolean) Ui.get(client, "network") && (Boolean) Ui.get(server, "network"), 20000);
    Ui.waitFor(() -> catalogLines() == n + 1, 20000);
    List<String> lines = Files.readAllLines(CATALOG.toPath());
    String both = lines.get(n - 1) + "\n" + lines.get(n);
    assertTrue(both.contains(n + " <server> " + port + " Handicap is none Overtime is used"), both);
    assertTrue(both.contains(n + " localhost " + port + " Handicap is none Overtime is used"), both);

    play(client, 4, 8, 4, 7);
    play(server, 4, 3, 4, 4);
    play(client, 4, 7, 4, 6);
    play(server, 4, 4, 4, 5);
    play(client, 4, 6, 4, 5);   // a pawn takes a pawn
    String position = Ui.board(client).forsyth();
    long black = Ui.onEdt(() -> ((long[]) Ui.get(client, "clock"))[1]);
    try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
      ResultSet rs = c.createStatement().executeQuery("SELECT * FROM RESTART" + n);
      String[] moves = {"1 P 5i - 5h", "1 P 5d - 5e", "2 P 5h - 5g", "2 P 5e - 5f", "3 P 5g x 5f"};
      for (String m : moves) {
        assertTrue(rs.next(), m);
        assertEquals(m, rs.getString(1).trim());
      }
      assertEquals(black, rs.getLong(2));
      assertFalse(rs.next());
    }
    closeFrames();

    frames();
    restart(server, n + " <server>");
    restart(client, n + " localhost");
    Ui.waitFor(() -> (Boolean) Ui.get(client, "network") && (Boolean) Ui.get(server, "network"), 20000);
    assertEquals(position, Ui.board(server).forsyth());
    assertEquals(position, Ui.board(client).forsyth());
    assertEquals(black, (long) Ui.onEdt(() -> ((long[]) Ui.get(server, "clock"))[1]));
    play(server, 2, 3, 2, 4);   // and play goes on, logged in the same table
    try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
      Ui.waitFor(() -> {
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
    Ui.answer("Database parameters", "OK",
              d -> ((JTextField) Ui.find(d.getContentPane(), JTextField.class, "org.h2.Driver")).setText("no.such.Driver"));
    Ui.answer("Database", "OK", null);
    Ui.answer("Connection Settings", "OK", this::port);
    Ui.choose(client, "Connect to opponent...");
    Ui.waitFor(() -> (Boolean) Ui.get(client, "network") && (Boolean) Ui.get(server, "network"), 20000);
    assertArrayEquals(catalog, Files.readAllBytes(CATALOG.toPath()));
    play(client, 4, 8, 4, 7);
  }
}

