/*
 * Starts two frames, the server waiting and the client connecting on a free loopback port, and
 * checks that moves, rejection, resignation and a closed window reach the other side. Each dialog
 * answer is registered before the menu choice that opens its dialog, in the order the dialogs
 * appear. A move counts as seen once the receiving side's last move changes, and the two boards
 * are then compared by their Forsyth strings.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;

import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Two copies of the program, one waiting and one connecting over loopback. */
@Timeout(60)
class NetworkTest {
  MainFrame client, server;
  int port;

  @BeforeEach
  void start() throws Exception {
    // Port 0 lets the system pick a free port; the socket is closed at once so the server frame
    // can bind it.
    ServerSocket s = new ServerSocket(0);
    port = s.getLocalPort();
    s.close();
    server = Ui.start();
    client = Ui.start();
    // Both tickers are stopped so the clocks cannot change between the reads that the clock check
    // compares.
    for (MainFrame f : new MainFrame[] {client, server})
      Ui.onEdt(() -> { ((Timer) Ui.get(f, "ticker")).stop(); return null; });
  }

  @AfterEach
  void close() throws Exception {
    Ui.closeBoth(client, server);
  }

  /**
   * Replaces the default port 9959 in the connection dialog's text field with the free port.
   */
  void port(javax.swing.JDialog d) {
    ((JTextField) Ui.find(d.getContentPane(), JTextField.class, "9959")).setText("" + port);
  }

  /** the server waits, the client connects, and the server answers the terms with this button */
  void connect(String answer) throws Exception {
    Ui.answer("OK", this::port);
    Ui.choose(server, "Wait for opponent...");
    Ui.answer(answer);
    Ui.answer("OK", this::port);
    Ui.choose(client, "Connect to opponent...");
  }

  boolean network(MainFrame f) throws Exception {
    return Ui.onEdt(() -> Ui.get(f, "network"));
  }

  String position(MainFrame f) throws Exception {
    return Ui.onEdt(() -> Ui.board(f).forsyth());
  }

  /** a move on one side, seen made on the other */
  void play(MainFrame f, int x, int y, int tx, int ty) throws Exception {
    MainFrame other = f == client ? server : client;
    // Encodes the other side's last move as its number times two, plus one for White, so move 1 by
    // Black gives 2 and move 1 by White gives 3; any change means a new move arrived.
    int before = Ui.onEdt(() -> ((Move) Ui.get(other, "lastMove")).getNumber() * 2
                                + (((Move) Ui.get(other, "lastMove")).isBlack() ? 0 : 1));
    Ui.click(f, x, y);
    Ui.click(f, tx, ty);
    Ui.waitFor(() -> ((Move) Ui.get(other, "lastMove")).getNumber() * 2
                     + (((Move) Ui.get(other, "lastMove")).isBlack() ? 0 : 1) != before, 20000);
    assertEquals(position(f), position(other));
  }

  @Test
  void aGameOfSeveralMovesStaysTheSameOnBothBoards() throws Exception {
    connect("ACCEPT");
    Ui.waitFor(() -> (Boolean) Ui.get(client, "network") && (Boolean) Ui.get(server, "network"), 20000);
    assertEquals("Black to move. Network game: you play Black.", Ui.status(client));
    assertEquals("Black to move. Network game: you play White.", Ui.status(server));
    // Both boards get the same position so each move stays legal on either side.
    for (MainFrame f : new MainFrame[] {client, server})
      Ui.onEdt(() -> { Board b = Ui.board(f); Ui.kingsOnly(b); Ui.put(b, 5, 6, "Lion", true);
        Ui.put(b, 5, 5, "Pawn", false); Ui.put(b, 5, 4, "Gold General", false);
        Ui.put(b, 0, 3, "Pawn", false); Ui.put(b, 0, 9, "Rook", true);
        Ui.put(b, 11, 1, "Gold General", false); Ui.put(b, 4, 2, "Free King", true); return null; });

    Ui.click(server, 0, 3);     // not White's turn
    assertEquals("wP", "w" + Ui.board(server).getPiece(0, 3).getAbbrev());
    // Answers the Lion's question whether to go on after its first capture.
    Ui.answer("Yes");
    Ui.click(client, 5, 6);
    Ui.click(client, 5, 5);
    play(client, 5, 4, 5, 4);   // the lion's second capture ends the double move
    assertTrue(Ui.status(server).contains("1 Ln 6g x 6f x 6e"), Ui.status(server));
    play(server, 0, 3, 0, 4);
    play(client, 0, 9, 0, 4);   // a capture
    // White's King steps from 6a to 6b, where Black's Free King on 5c takes it next.
    play(server, 5, 0, 5, 1);
    long clock = Ui.onEdt(() -> ((long[]) Ui.get(client, "clock"))[1]);
    // The second clock entry must be equal on both sides after the exchange of moves.
    assertEquals(clock, (long) Ui.onEdt(() -> ((long[]) Ui.get(server, "clock"))[1]));
    Ui.answer("OK");            // the client's exchange is told of the server's close
    play(client, 4, 2, 5, 1);   // takes the King: the last move arrives, then both leave network mode
    Ui.waitFor(() -> !network(client) && !network(server), 20000);
  }

  @Test
  void aRejectedGameLeavesBothFree() throws Exception {
    connect("REJECT");
    // After a rejection both frames are out of network mode, so the client's pawn move is made
    // locally and it is White's turn.
    Ui.waitFor(() -> Ui.status(client).endsWith("The opponent rejected the game."), 20000);
    assertFalse(network(client));
    assertFalse(network(server));
    Ui.click(client, 4, 8);
    Ui.click(client, 4, 7);
    assertTrue(Ui.status(client).startsWith("White to move."));
  }

  @Test
  void aResignationEndsTheGameOnTheOtherSide() throws Exception {
    connect("ACCEPT");
    Ui.waitFor(() -> (Boolean) Ui.get(client, "network") && (Boolean) Ui.get(server, "network"), 20000);
    Ui.answer("OK");            // the server is told
    Ui.choose(client, "Resign");
    assertEquals("Game over. Black resigns.", Ui.status(client));
    Ui.waitFor(() -> Ui.status(server).equals("Game over. White wins: the opponent resigned or lost on time."), 20000);
    Ui.waitFor(() -> !network(client) && !network(server), 20000);
    Ui.choose(server, "New game");
    Ui.click(server, 4, 8);     // a local game: White's player moves Black too
    Ui.click(server, 4, 7);
    assertTrue(Ui.status(server).startsWith("White to move."), Ui.status(server));
  }

  @Test
  void aClosedWindowEndsTheGameOnTheOtherSide() throws Exception {
    connect("ACCEPT");
    Ui.waitFor(() -> (Boolean) Ui.get(client, "network") && (Boolean) Ui.get(server, "network"), 20000);
    Ui.close(client);
    // Answers the OK dialog that follows the closed connection.
    Ui.answer("OK");
    Ui.waitFor(() -> Ui.status(server).equals("Game over. The connection is lost."), 20000);
  }
}
